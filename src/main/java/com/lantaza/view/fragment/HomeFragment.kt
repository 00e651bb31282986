/*
 * Shows the home screen: a ViewPager2 with one page per room, paged by a tab strip, and a
 * horizontal scene list, all fed by LiveData in the activity-scoped HomeViewModel. Taps on
 * buttons, tabs and scenes become named events sent through viewModel.event with bridge maps built
 * by ObjectHelper. When showBottomMenu turns true the screen enters a selection mode. Two overlay
 * bars, created lazily in the window decor view, slide in at the top and bottom, while pager
 * swiping, tab clicks and the add, room-menu and scene buttons are blocked. Page changes write
 * currentRoomId, which toTop later sends together with the selected devices. The overlays are
 * removed in onDestroy.
 */
package com.lantaza.view.fragment

import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.com.dravavia.utils.log.GNSmartLog
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.VibrateUtils
import com.facebook.react.bridge.Arguments
import com.lantaza.R
import com.lantaza.databinding.FragmentHomeBinding
import com.lantaza.databinding.HomeBottomMenuBinding
import com.lantaza.databinding.HomeTopMenuBinding
import com.lantaza.view.adapter.HomeSceneAdapter
import com.lantaza.view.bean.HomeRoomBean
import com.lantaza.view.dao.HomeViewEventListener.Event.ON_CLICK_ADD_EVENT
import com.lantaza.view.dao.HomeViewEventListener.Event.ON_CLICK_MY_FAMILY_EVENT
import com.lantaza.view.dao.HomeViewEventListener.Event.ON_CLICK_MY_MESSAGE_EVENT
import com.lantaza.view.dao.HomeViewEventListener.Event.ON_CLICK_ON_TOP_EVENT
import com.lantaza.view.dao.HomeViewEventListener.Event.ON_CLICK_SCENE_ITEM_EVENT
import com.lantaza.view.dao.HomeViewEventListener.Event.ON_CLICK_SCENE_MORE_EVENT
import com.lantaza.view.dialog.HomeDialogHelper
import com.lantaza.view.util.ObjectHelper
import com.lantaza.view.viewmodel.HomeViewModel
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.google.android.material.tabs.TabLayoutMediator
import com.lxj.xpopup.util.XPopupUtils
import com.scwang.smart.refresh.header.MaterialHeader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeFragment : Fragment() {
    /**
     * Assigned in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentHomeBinding
    private val TAG = "HomeFragment"

    /**
     * Built on first access in onViewCreated. It uses childFragmentManager and the fragment's own
     * lifecycle, not the view lifecycle, so page fragments are owned by this fragment.
     */
    private val adapter: HomeFragmentAdapter by lazy {
        HomeFragmentAdapter(childFragmentManager, lifecycle)
    }

    /**
     * Each read resolves the HomeViewModel scoped to the host activity, so every fragment of that
     * activity shares one instance. The cast fails unless the host is a ComponentActivity.
     */
    private val viewModel: HomeViewModel
        get() {
            return (requireActivity() as ComponentActivity).viewModels<HomeViewModel>().value
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        binding.viewpagerView.adapter = adapter

        // Read once into a local so the listeners below all capture the same instance instead of
        // resolving it again on each tap.
        val viewModel = viewModel


        Log.d(TAG, "onViewCreated: $viewModel,${viewModel.homeFamily.value?.name}")

        // Lets the data-binding layout observe LiveData only while the view exists.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel

        // Creates one tab per pager page, titled with the room name at the same index. The title
        // is empty while allDeviceList is null or shorter than the page count. A custom TextView
        // replaces the default label so setTab can restyle it.
        TabLayoutMediator(binding.tablayout, binding.viewpagerView) { tab, position ->
            val view = TextView(requireActivity())

            val text = viewModel.allDeviceList.value?.getOrNull(position)?.roomName ?: ""

            view.text = text

            view.gravity = Gravity.CENTER

            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            view.setTextColor(ColorUtils.getColor(R.color.minor))

            tab.customView = view
        }.attach()

        // With the indicator hidden, only text color and bold mark the selected tab.
        binding.tablayout.setSelectedTabIndicatorHeight(0)
        binding.tablayout.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                setTab(tab)
            }

            override fun onTabUnselected(tab: Tab) {
                setTab(tab)
            }

            override fun onTabReselected(tab: Tab) {
                setTab(tab)
            }

            // Styles from tab.isSelected rather than from which callback fired, so one method
            // serves all three. The size is 14sp in both branches. A tab with no custom view gets
            // a fresh, empty TextView.
            private fun setTab(tab: Tab) {
                val view = ((tab.customView ?: TextView(requireActivity())) as TextView)

                if (tab.isSelected) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    view.setTextColor(ColorUtils.getColor(R.color.text))
                } else {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    view.setTextColor(ColorUtils.getColor(R.color.minor))
                }

                view.paint.isFakeBoldText = tab.isSelected

                tab.customView = view
            }
        })

        // Keeps currentRoomId matched to the visible page. An index past the end of allDeviceList
        // gives an empty string.
        binding.viewpagerView.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewModel.currentRoomId.value =
                    viewModel.allDeviceList.value?.getOrNull(position)?.roomIdNonNull ?: ""
            }
        })

        binding.sceneList.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        // The click code picks the action: 0 sends the scene id as a scene-item event, 1 sends the
        // whole scene as a more event, and any other code does nothing. Both vibrate for 50 ms.
        // All clicks are ignored while the bottom menu is shown.
        binding.sceneList.adapter =
            HomeSceneAdapter(requireActivity() as LifecycleOwner).apply {
                setOnClickListener { view, data ->
                    if (viewModel.showBottomMenu.value == true) {
                        return@setOnClickListener
                    }
                    when (view) {
                        0 -> {
                            VibrateUtils.vibrate(50)
                            viewModel.event(
                                ON_CLICK_SCENE_ITEM_EVENT,
                                ObjectHelper.getWriteMap(data.id)
                            )
                        }

                        1 -> {
                            VibrateUtils.vibrate(50)
                            viewModel.event(
                                ON_CLICK_SCENE_MORE_EVENT,
                                ObjectHelper.getWriteMap(data)
                            )
                        }
                    }
                }
            }

        // Each item gets 3.5dp on both sides, so adjacent scenes end up 7dp apart (3.5 + 3.5).
        val space = SizeUtils.dp2px(3.5f)
        val lineDecoration =
            object : DividerItemDecoration(requireActivity(), HORIZONTAL) {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // For a horizontal divider the superclass sets the right offset to the
                    // drawable's width. The two lines below then replace both horizontal offsets
                    // with space.
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.left = space
                    outRect.right = space
                }
            }
        lineDecoration.setDrawable(ResourceUtils.getDrawable(R.drawable.home_empty_line))
        binding.sceneList.addItemDecoration(lineDecoration)

        // Rebuilds the pager from the room list on every change, keeping only name and id. A null
        // list leaves zero pages.
        viewModel.allDeviceList.observe(viewLifecycleOwner) {
            adapter.reSize(it.orEmpty().map { bean ->
                HomeRoomBean(bean.roomName, bean.roomIdNonNull)
            }.toMutableList())
        }

        // Assumes the adapter is still the HomeSceneAdapter set above, otherwise the cast throws.
        viewModel.sceneList.observe(viewLifecycleOwner) {
            (binding.sceneList.adapter as HomeSceneAdapter).setData(it)
        }

        binding.addDevice.setOnClickListener {
            if (viewModel.showBottomMenu.value == true) {
                return@setOnClickListener
            }

            // Popup index 0 sends 1 and index 1 sends 2, so the event argument is one-based.
            HomeDialogHelper.showMenuPopup(
                requireActivity(),
                binding.addDevice,
                arrayOf("添加设备", "添加灯组")
            ) { pos, _ ->
                viewModel.event(ON_CLICK_ADD_EVENT, ObjectHelper.getWriteMap(pos + 1))
            }
        }

        binding.addDeviceBt.setOnClickListener {
            if (viewModel.showBottomMenu.value == true) {
                return@setOnClickListener
            }
            // Sends the same value as the first popup entry.
            viewModel.event(ON_CLICK_ADD_EVENT, ObjectHelper.getWriteMap(1))

        }

        binding.menu.setOnClickListener {
            if (viewModel.showBottomMenu.value == true) {
                return@setOnClickListener
            }
            // Lists each room as its name and device count, for example "Kitchen 3". Choosing
            // index i scrolls the pager to page i, and onPageSelected then updates currentRoomId.
            // A null room list gives an empty menu.
            HomeDialogHelper.showMenuPopup(requireActivity(), binding.menu,
                viewModel.allDeviceList.value?.map {
                    it.roomName + " " + it.deviceList.size
                }.orEmpty().toTypedArray(),
                { position, _ ->
                    binding.viewpagerView.setCurrentItem(position, true)
                })
        }

        // Unlike the add buttons, this one stays active while the bottom menu is shown. With no
        // family loaded it sends an empty id.
        binding.homeTitle.setOnClickListener {
            viewModel.event(
                ON_CLICK_MY_FAMILY_EVENT, ObjectHelper.getWriteMap(
                    viewModel.homeFamily.value?.id ?: ""
                )
            )
        }

        binding.homeTitleImg.setOnClickListener {
            viewModel.event(
                ON_CLICK_MY_FAMILY_EVENT, ObjectHelper.getWriteMap(
                    viewModel.homeFamily.value?.id ?: ""
                )
            )
        }

        binding.notify.setOnClickListener {
            // The message event carries a null payload.
            viewModel.event(ON_CLICK_MY_MESSAGE_EVENT, ObjectHelper.getWriteMap(null))
        }

        binding.refreshLayout.setRefreshHeader(MaterialHeader(requireActivity()))

        // refreshData runs on the IO dispatcher and receives the refresh layout. The coroutine
        // belongs to the fragment's lifecycleScope, so it is cancelled when the fragment is
        // destroyed.
        binding.refreshLayout.setOnRefreshListener {
            lifecycleScope.launch(Dispatchers.IO) {
                viewModel.refreshData(it)
            }
        }

        // Runs on every change, both show and hide, and also on the value current when observation
        // starts. The selection is therefore cleared each time. A hide still reads bottomView and
        // topView, which creates the overlays if they don't exist yet.
        viewModel.showBottomMenu.observe(viewLifecycleOwner) {
            GNSmartLog.d(TAG, "showBottomMenu --> $it")

            viewModel.clearSelect()

            setBottomView(it)


            binding.viewpagerView.isUserInputEnabled = !it


            // Lock tab switching while the bottom menu is shown
            binding.tablayout.let { tabLayout ->
                val tabStrip = tabLayout.getChildAt(0) as LinearLayout
                // Treats the TabLayout's first child as the strip holding one view per tab, and
                // blocks clicks on each one.
                tabStrip.isEnabled = !it

                for (i in 0 until tabStrip.childCount) {
                    tabStrip.getChildAt(i).isClickable = !it
                }
            }

        }


    }

    /**
     * Sends the selected devices and the current room id (empty if unset) as a move-to-top event,
     * then asks for the menu to close.
     */
    private fun toTop() {
        val array = ObjectHelper.toWriteArray(viewModel.getSelectDevice())

        viewModel.event(
            ON_CLICK_ON_TOP_EVENT,
            Arguments.createMap().apply {
                putString("roomId", viewModel.currentRoomId.value ?: "")
                putArray("deviceList", array)
            })

        dismissMenu()
    }

    /**
     * Holds its own copy of the room list; createFragment passes only the page index to
     * RoomFragment, not the room id.
     */
    inner class HomeFragmentAdapter(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle
    ) : FragmentStateAdapter(fragmentManager, lifecycle) {
        private val rooms: MutableList<HomeRoomBean> = mutableListOf()

        /**
         * Copies the entries so later changes to the caller's list don't affect the pager. Any
         * call redraws every page.
         */
        fun reSize(rooms: MutableList<HomeRoomBean>) {
            this.rooms.clear()
            this.rooms.addAll(rooms)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return rooms.size
        }

        override fun createFragment(position: Int): Fragment {
            return RoomFragment(position)
        }
    }

    /**
     * Kept as a Lazy object so onDestroy can check isInitialized without creating the view. On
     * first use it inflates a 90dp full-width bar at the bottom, raised by the navigation bar
     * height. It then adds the bar to the activity's decor view so it sits over the whole window,
     * not just this fragment.
     */
    private val bottomViewLazy = lazy {
        val content =
            ((requireActivity().findViewById<View>(android.R.id.content))) as ViewGroup
        val binding = HomeBottomMenuBinding.inflate(LayoutInflater.from(context), null, false)

        val navigation = BarUtils.getNavBarHeight()
        val params = FrameLayout.LayoutParams(-1, SizeUtils.dp2px(90f))
        params.width = -1
        params.height = SizeUtils.dp2px(90f)
        params.bottomMargin = navigation
        params.gravity = Gravity.BOTTOM
        binding.root.layoutParams = params

        // Resolves the activity from the content view's context to reach its window.
        val decorView = XPopupUtils.context2Activity(content).window.decorView as ViewGroup

        if ((binding.root.parent) != null) {
            (binding.root.parent as ViewGroup).removeView(binding.root)
        }
        // A tap on the bar sends the selected devices to the top via toTop.
        decorView.addView(binding.root, binding.root.layoutParams)

        binding.root.setOnClickListener {
            toTop()
        }
        //需要返回View
        binding.root
    }
    /**
     * The first read creates the overlay and attaches it to the window.
     */
    private val bottomView by bottomViewLazy

    /**
     * Same as the bottom bar, but 80dp tall, pinned to the top with no margin, and a tap closes
     * the menu.
     */
    private val topViewLazy = lazy {
        val content =
            ((requireActivity().findViewById<View>(android.R.id.content))) as ViewGroup
        val binding = HomeTopMenuBinding.inflate(LayoutInflater.from(context), null, false)

        val params = FrameLayout.LayoutParams(-1, SizeUtils.dp2px(80f))
        params.width = -1
        params.height = SizeUtils.dp2px(80f)
        params.gravity = Gravity.TOP
        binding.root.layoutParams = params

        val decorView = XPopupUtils.context2Activity(content).window.decorView as ViewGroup

        if ((binding.root.parent) != null) {
            (binding.root.parent as ViewGroup).removeView(binding.root)
        }
        decorView.addView(binding.root, binding.root.layoutParams)

        binding.root.setOnClickListener {
            dismissMenu()
        }
        //需要返回View
        binding.root
    }
    private val topView by topViewLazy

    /**
     * Removes only the overlays that were actually created. This is tied to fragment destruction,
     * so the bars stay attached while the view alone is recreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (bottomViewLazy.isInitialized()) (bottomView.parent as? ViewGroup)?.removeView(bottomView)
        if (topViewLazy.isInitialized()) (topView.parent as? ViewGroup)?.removeView(topView)
    }

    /**
     * postValue makes this callable from any thread; the observer runs later on the main thread.
     */
    private fun dismissMenu() {
        viewModel.showBottomMenu.postValue(false)
    }

    /**
     * Slides the bars by their own height over 200 ms. To show, the bottom bar moves from 1 to 0
     * and the top bar from -1 to 0. To hide, the bottom bar gets layAnimTop (0 to 1) and the top
     * bar gets layAnim (0 to -1).
     */
    private fun setBottomView(show: Boolean) {
        if (show) {
            val layAnim: TranslateAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1f,
                Animation.RELATIVE_TO_SELF,
                0f
            )
            layAnim.duration = 200

            val layAnimTop: TranslateAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                -1f,
                Animation.RELATIVE_TO_SELF,
                0f
            )
            layAnimTop.duration = 200

            // Raises both bars above the other decor view children before they appear.
            bottomView.bringToFront()
            topView.bringToFront()

            bottomView.startAnimation(layAnim)
            topView.startAnimation(layAnimTop)
            bottomView.visibility = VISIBLE
            topView.visibility = VISIBLE
        } else {
            val layAnim: TranslateAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                -1f
            )
            layAnim.duration = 200

            val layAnimTop: TranslateAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1f
            )
            layAnimTop.duration = 200

            // The top bar is set to GONE when its slide starts.
            layAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    topView.visibility = GONE
                }

                override fun onAnimationEnd(animation: Animation?) {

                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })

            // The bottom bar is set to GONE only once its slide finishes.
            layAnimTop.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation?) {
                    bottomView.visibility = GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationStart(animation: Animation?) {
                }
            })

            bottomView.startAnimation(layAnimTop)
            topView.startAnimation(layAnim)
        }
    }
}
