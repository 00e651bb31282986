package com.lantaza.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lantaza.databinding.HomeRoomDeviceFragmentBinding
import com.lantaza.view.HomeConfig
import com.lantaza.view.adapter.RoomsDeviceAdapter
import com.lantaza.view.bean.HomeDeviceChange
import com.lantaza.view.bean.LantaZaDeviceBean
import com.lantaza.view.dao.HomeViewEventListener.Event.ON_CLICK_DEVICE_ITEM_EVENT
import com.lantaza.view.dao.HomeViewEventListener.Event.ON_CLICK_PROPERTY_ITEM_EVENT
import com.lantaza.view.util.ObjectHelper
import com.lantaza.view.viewmodel.HomeViewModel

/**
 * One page of the home pager: the devices of the room at [position] of allDeviceList, two to a row.
 * A tile tap reports the device, a tap on its switch reports the device's property click, a long
 * press enters select mode; pushed single-device changes update the tiles.
 */
class RoomFragment() : Fragment() {
    /** The page index is kept in the arguments, so a fragment the system re-creates keeps its room. */
    constructor(position: Int) : this() {
        arguments = bundleOf("position" to position)
    }

    private val position get() = requireArguments().getInt("position")
    private lateinit var binding: HomeRoomDeviceFragmentBinding
    private val adapter = RoomsDeviceAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = HomeRoomDeviceFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = (requireActivity() as ComponentActivity).viewModels<HomeViewModel>().value

        binding.deviceList.layoutManager = GridLayoutManager(requireActivity(), 2)
        binding.deviceList.adapter = adapter
        adapter.setClickListener(object : RoomsDeviceAdapter.OnClickListener {
            override fun click(id: RoomsDeviceAdapter.ClickId, data: LantaZaDeviceBean) {
                when (id) {
                    RoomsDeviceAdapter.ClickId.ROOT -> viewModel.event(ON_CLICK_DEVICE_ITEM_EVENT, ObjectHelper.getWriteMap(data))
                    RoomsDeviceAdapter.ClickId.STATUS -> viewModel.event(ON_CLICK_PROPERTY_ITEM_EVENT, ObjectHelper.getWriteMap(data))
                    RoomsDeviceAdapter.ClickId.ROOT_LONG -> viewModel.showBottomMenu.value = true
                }
            }
        })

        viewModel.roomDevice.observe(viewLifecycleOwner) {
            val roomId = viewModel.allDeviceList.value?.getOrNull(position)?.roomIdNonNull ?: ""
            adapter.resetData(viewModel.getRoomLiveDataByRoomId(roomId))
        }
        viewModel.showBottomMenu.observe(viewLifecycleOwner) {
            adapter.setSelectModel(it == true)
        }
        LiveEventBus.get(HomeConfig.Event.UPDATE_SINGLE_DEVICE, HomeDeviceChange::class.java)
            .observe(viewLifecycleOwner) { adapter.update(it) }
    }
}
