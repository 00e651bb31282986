/*
 * Shows a room's devices as data-bound rows and can switch into a multi-select mode. resetData
 * replaces the list and sends range notifications. update applies one device change and refreshes
 * only rows it altered. In select mode, row taps add or remove devices in mSelectMap and keep each
 * selected device's sortIndex in tap order. Outside select mode, taps and long presses go to the
 * click listener as ClickId values.
 */
package com.lantaza.view.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.com.dravavia.utils.log.GNSmartLog
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.VibrateUtils
import com.lantaza.Log
import com.lantaza.databinding.RoomDeviceItemBinding
import com.lantaza.view.bean.LantaZaDeviceBean
import com.lantaza.view.bean.HomeDeviceChange
import com.lantaza.view.bean.HomeDeviceElement
import kotlin.math.abs
import kotlin.math.min

class RoomsDeviceAdapter : RecyclerView.Adapter<RoomsDeviceAdapter.RoomsDeviceHolder>() {
    private val TAG = "RoomsDeviceAdapter"
    private var clickListener: OnClickListener? = null
    private val data = mutableListOf<LantaZaDeviceBean>()

    /**
     * When true, row taps change selection instead of reaching the listener. Every row is bound
     * with this flag.
     */
    private var selectModel = false

    fun getSelectModel(): Boolean {
        return selectModel
    }

    fun setClickListener(clickListener: OnClickListener) {
        this.clickListener = clickListener
    }

    class RoomsDeviceHolder(val binding: RoomDeviceItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private val TAG = "RoomsDeviceAdapter"
        /**
         * The description is reset to grey device.getDescribe() first. Offline devices, and
         * devices with no element or main property, keep that text.
         */
        fun bind(device: LantaZaDeviceBean) {
            binding.device = device
            binding.description.setTextColor(Color.parseColor("#999999"))
            binding.description.text = device.getDescribe()
            if (!device.isOnline()) return
            device.getHomeDeviceElement() ?: return
            val property = device.getMainProperty() ?: return
            when (device.getHomeDeviceElement()?.viewType) {
                HomeDeviceElement.ViewType.POWER_SWITCH -> {
                    // Shows "开" (on) or "关" (off). When on with a BrightValue, it adds a percent
                    // of valueRange using integer math, e.g. 128 * 100 / 255 = 50, giving "开 50%".
                    val isSwitch = property.getIntValue() ?: return
                    Log.d(TAG, "bind:isSwitch(${isSwitch})")
                    if (isSwitch == 1) {
                        device.getProperty("BrightValue")?.getIntValue()?.let {
                            binding.description.text =
                                "开 ${it * 100 / device.getHomeDeviceElement()!!.valueRange}%"
                        } ?: kotlin.run {
                            binding.description.text = "开"
                        }
                    } else binding.description.text = "关"
                }
                HomeDeviceElement.ViewType.BATTERY -> {
                    // Battery is a fraction of valueRange. With no value it becomes valueRange /
                    // valueRange = 1.0, so no warning. A value of 15 with range 100 gives 0.15 ≤
                    // 0.2 and appends "电量过低" (low battery) in orange after "在线" (online).
                    val battery =
                        ((property.getIntValue()
                            ?: device.getHomeDeviceElement()!!.valueRange) * 1.0) / device.getHomeDeviceElement()!!.valueRange
                    val span = SpanUtils.with(binding.description)
                        .append("在线")
                    if (battery <= 0.2) span.append(" | ").setForegroundColor(Color.parseColor("#FFA522"))
                        .append("电量过低").setForegroundColor(Color.parseColor("#FFA522"))
                    span.create()
                }
                HomeDeviceElement.ViewType.CHARGE_STATUS -> {
                    // The charge status replaces the description in red only when it is not null.
                    device.getChargeStatus()?.let {
                        binding.description.setTextColor(Color.parseColor("#FE3824"))
                        binding.description.text = it
                    }
                }
                else -> {}
            }
        }
    }

    enum class ClickId {
        STATUS, ROOT, ROOT_LONG
    }

    interface OnClickListener {
        fun click(id: ClickId, data: LantaZaDeviceBean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomsDeviceHolder {
        return RoomsDeviceHolder(
            RoomDeviceItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RoomsDeviceHolder, position: Int) {
        holder.bind(data[position])
        holder.binding.selectModel = selectModel

        holder.binding.status.setOnClickListener {
            // Taps on the status view of an offline device are ignored. Otherwise the device
            // vibrates for 50 ms before the listener is called.
            if (data[position].status == LantaZaDeviceBean.Status.OFFLINE) return@setOnClickListener

            VibrateUtils.vibrate(50)
            clickListener?.click(ClickId.STATUS, data[position])
        }
        holder.binding.root.setOnClickListener {
            if (selectModel) {
                val bean = data[position]
                if (bean.isSelect) {
                    mSelectMap.remove(bean.key)
                    // mutableMapOf keeps insertion order, so renumbering follows selection order.
                    // With A=0, B=1, C=2 selected, removing B leaves A=0 and C=1.
                    bean.sortIndex = -1
                    // Renumber the remaining selections in insertion order
                    var index = 0
                    mSelectMap.values.forEach {
                        it.sortIndex = index++
                    }
                } else {
                    // A new selection takes the next free index, which is the count of selections
                    // so far, and is added last.
                    bean.sortIndex = mSelectMap.size
                    mSelectMap[bean.key] = bean
                }
                bean.isSelect = !bean.isSelect
                notifyItemChanged(position)
            } else {
                clickListener?.click(ClickId.ROOT, data[position])
            }
        }
        holder.binding.root.setOnLongClickListener {
            clickListener?.click(ClickId.ROOT_LONG, data[position])
            // Returning true consumes the long press, so a normal click does not also fire.
            true
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Checks every entry with a matching iotId. A row is redrawn only when the bean's update
     * reports a change.
     */
    fun update(change: HomeDeviceChange) {
        val size = data.size
        for (i in 0 until size) {
            if (data[i].iotId == change.iotId) {
                if (data[i].update(change)) {
                    GNSmartLog.d(TAG, "开始刷新--index($i)")
                    notifyItemChanged(i)
                }
            }
        }
    }

    fun resetData(list: List<LantaZaDeviceBean>) {
        val oldSize = data.size
        val changeSize = min(oldSize, list.size)
        data.clear()
        data.addAll(list)
        // Reuses the rows shared by both lists, then inserts or removes the rest. Old size 5 and
        // new size 8 means rows 0–4 change and 3 are inserted at 5. Old 8 and new 5 means rows 0–4
        // change and 3 are removed from 5.
        notifyItemRangeChanged(0, changeSize)
        val newDFI = list.size - oldSize
        if (newDFI > 0) notifyItemRangeInserted(changeSize, newDFI)
        else if (newDFI < 0) notifyItemRangeRemoved(changeSize, abs(newDFI))
    }

    fun setSelectModel(select: Boolean) {
        this.selectModel = select
        // Switching modes empties the selection map and rebinds every row so each picks up the new
        // flag.
        mSelectMap.clear()
        notifyItemRangeChanged(0, data.size)
    }

    /**
     * Keyed by bean.key. Its insertion order is the order used for sortIndex.
     */
    private val mSelectMap = mutableMapOf<Int, LantaZaDeviceBean>()
}
