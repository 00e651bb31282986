/*
 * Data-binding adapters that turn XML attributes into view changes: icon-font text, visibility,
 * Glide image loads and, for a status container, building or reusing a child view that matches the
 * device's status type. Binding code may call an adapter again for the same view whenever its
 * value changes. Each adapter therefore overwrites what it sets rather than adding to it.
 */
package com.lantaza.view.util

import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.databinding.BindingAdapter

import cn.com.dravavia.utils.log.GNSmartLog

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.lantaza.R
import com.lantaza.databinding.RoomDeviceItemStatusPowerBinding
import com.lantaza.view.bean.LantaZaDeviceBean
import com.lantaza.view.bean.HomeDeviceBean

object ViewHelper {
    private const val TAG = "ViewHelper"

    /**
     * Loaded on first access from the application's assets, so every TextView bound through isIcon
     * shares one Typeface.
     */
    private val iconfont: Typeface by lazy {
        Typeface.createFromAsset(
            Utils.getApp().assets,
            "font/iconfont.ttf"
        )
    }

    @BindingAdapter("android:isIcon")
    @JvmStatic
    fun isIcon(view: TextView, text: String) {
        view.typeface = iconfont
        view.text = text
    }

    @BindingAdapter("android:isFakeBoldText")
    @JvmStatic
    fun isFakeBoldText(view: TextView, isFake: Boolean) {
        view.paint.isFakeBoldText = isFake
    }

    @BindingAdapter("android:setDeviceStatus")
    @JvmStatic
    fun setDeviceStatus(view: TextView, bean: LantaZaDeviceBean) {
        view.setTextColor(bean.getColor())
    }

    @BindingAdapter("android:url")
    @JvmStatic // 当设置url这个属性的时候也就是调用到这个方法，参数一为view、参数二为属性值
    fun setUrl(view: ImageView, url: String?) {
        // A null or blank url leaves the current image unchanged instead of clearing it.
        if (url.isNullOrBlank()) return
        val builder = Glide.with(view).load(url)
        val drawable = view.drawable
        // The image already shown becomes the placeholder, so the view does not go blank while the
        // new url loads. A recycled bitmap is skipped because drawing one throws.
        if (drawable is BitmapDrawable && !drawable.bitmap.isRecycled) {
            builder.placeholder(drawable)
        }
        builder.fitCenter().into(view)
    }

    @BindingAdapter("android:isShow")
    @JvmStatic
    fun isShow(view: View, visibility: Boolean) {
        Log.d(TAG, "isShow: $view $visibility")
        if (visibility) {
            view.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
            view.visibility = View.GONE

        }
    }

    @BindingAdapter("android:intText")
    @JvmStatic
    fun intText(view: TextView, text: Int?) {
        Log.d(TAG, "intText: $view $text")
        view.text = text?.toString() ?: "0"
    }
    @BindingAdapter("android:setVisibilityWithAnimation")
    @JvmStatic
    fun setVisibilityWithAnimation(view: View, visibility: Boolean) {
        // Visibility changes immediately, with the same mapping as isShow: true shows the view and
        // false makes it GONE.
        if(visibility){
            view.visibility = View.VISIBLE
        }else{
            view.visibility = View.GONE
        }
    }


    /**
     * 状态，对应状态类型{@link HomeDeviceBean.StatusType}
     *
     * @param parent 直接附属父view容器
     * @param bean   设备bean
     */
    @BindingAdapter("android:attrStatus")
    @JvmStatic
    fun attrStatus(parent: ViewGroup, bean: HomeDeviceBean) {

        // Copies the parent's own layout params with the margins cleared; the copy becomes the
        // layout params of any new switch or text child created below.
        val params = LinearLayoutCompat.LayoutParams(parent.layoutParams)
        params.setMargins(0, 0, 0, 0)

        GNSmartLog.d(TAG, "attrStatus==>$bean")
        when (bean.getStatusType()) {
            // Hides the whole container and returns before the last line, so it is not made
            // visible again.
            HomeDeviceBean.StatusType.NO_VIEW -> {
                parent.visibility = View.GONE
                return
            }

            HomeDeviceBean.StatusType.SWITCH -> {
                // 单一图片的样式

                // 判断是否已添加到view
                var view = parent.findViewById<AppCompatImageView?>(
                    R.id.home_room_switch_view
                )
                // An existing switch image is reused across rebinds. Only when it is missing are
                // other children, such as a power or text view, removed before the new image is
                // added.
                if (null == view) {
                    GNSmartLog.d(TAG, "attrStatus==>构建新view")
                    parent.removeAllViews()
                    view = AppCompatImageView(parent.context).apply {
                        id = R.id.home_room_switch_view
                        parent.addView(this)
                        layoutParams = params
                    }
                }

                // A value of 0 shows the off icon; any other value, for example 1 or 50, shows the
                // on icon.
                when (bean.getIntPropertyValue()) {
                    0 -> {
                        Glide.with(view).load(R.drawable.home_power_switch_off).into(view)
                    }
                    else -> {
                        Glide.with(view).load(R.drawable.home_power_switch_on).into(view)
                    }
                }



                view.setPadding(0, 0, 0, 0)
            }

            // Unlike the other cases, this one discards and re-inflates the progress layout on
            // every bind rather than looking for an existing one.
            HomeDeviceBean.StatusType.POWER -> {
                // 清除掉其余子UI
                parent.removeAllViews()
                // 进度指示
                val binding = RoomDeviceItemStatusPowerBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                binding.root.id = R.id.home_room_progress_view
                parent.addView(binding.root)

                // Text and progress use the same integer, so a value of 75 shows "75%" and sets
                // the progress to 75.
                binding.powerText.text = "${bean.getIntPropertyValue()}%"
                binding.power.progress = bean.getIntPropertyValue()

            }

            HomeDeviceBean.StatusType.TEXT_FINALLY -> {
                // 判断是否已添加到view
                var view = parent.findViewById<AppCompatTextView?>(
                    R.id.home_room_text_view
                )
                // Same reuse rule as the switch case: a text view already present is kept,
                // otherwise the container is cleared first.
                if (null == view) {
                    GNSmartLog.d(TAG, "attrStatus==>构建新view")
                    parent.removeAllViews()
                    view = AppCompatTextView(parent.context).apply {
                        id = R.id.home_room_text_view
                    }
                    view.layoutParams = params
                    parent.addView(view)
                }
                view.setPadding(0, 0, 0, 0)
                view.text = bean.getPropertyValue()
                view.setTextColor(ColorUtils.getColor(R.color.minor))
                view.gravity = Gravity.CENTER
            }

            else -> {

            }
        }
        // Reached by every status type except NO_VIEW, including unhandled types, whose existing
        // children are left as they were.
        parent.visibility = View.VISIBLE
    }

    /**
     * 设备item的背景
     *
     */
    @BindingAdapter("android:devicesItemBg")
    @JvmStatic
    fun devicesItemBg(view: View, bean: LantaZaDeviceBean) {
        view.background = ResourceUtils.getDrawable(R.drawable.home_device_item_bg_online)
    }

    @BindingAdapter("android:setNotify")
    @JvmStatic
    fun setNotify(view: ImageView, has: Boolean) {
        Glide.with(view).load(
            if (has) R.drawable.home_notify_on else R.drawable.home_notify
        ).into(view)
    }

    @BindingAdapter("android:setSelect")
    @JvmStatic
    fun setSelect(view: ImageView, select: Boolean) {
        Glide.with(view).load(
            if (select) R.drawable.home_check_box_select else R.drawable.home_check_box_unselect
        ).into(view)
    }

    @BindingAdapter("android:setPowerSwitch")
    @JvmStatic
    fun setPowerSwitch(view: ImageView, value: Int?) {
        // A null value hides the switch and skips the image load; any non-null value makes it
        // visible first.
        if (null == value) {
            view.visibility = View.GONE
            return
        } else {
            view.visibility = View.VISIBLE
        }

        Glide.with(view).load(
            when (value) {
                // Only exactly 1 shows the on icon. A value of 2 gives off here, but the SWITCH
                // case of attrStatus shows on for 2.
                1 -> R.drawable.home_power_switch_on
                else -> R.drawable.home_power_switch_off
            }
        ).into(view)
    }

}
