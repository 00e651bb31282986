/*
 * A FrameLayout that places a HomeFragment into the activity view with a given id and keeps itself
 * sized by hand. createFragment commits the fragment once and starts a Choreographer loop. On each
 * frame the loop measures and lays this view out at the configured size and dispatches
 * global-layout listeners. Any size still 0 at frame time becomes the screen size. Attach and
 * detach stop and restart the loop.
 */
package com.lantaza.view.view

import android.content.Context
import android.util.AttributeSet
import android.view.Choreographer
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.lantaza.Log
import com.lantaza.view.fragment.HomeFragment

import java.util.concurrent.atomic.AtomicBoolean

open class BullFrameLayout : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    private val TAG = "BullFrameLayout"

    /**
     * 标志View，只创建一次Fragment
     */
    private var isInit: AtomicBoolean = AtomicBoolean(false)

    private var propWidth = 0
    private var propHeight = 0

    /**
     * One fragment instance per layout, created on first access.
     */
    private val myFragment by lazy { HomeFragment() }

    private var frameCallback: Choreographer.FrameCallback? = null


    /**
     * 配置
     * @param index 配置index；0=width；1=height；
     * @param value 配置值
     */
    fun setStyle(index: Int, value: Int) {
        // Indexes other than 0 and 1 are ignored.
        if (index == 0) {
            propWidth = value
        }
        if (index == 1) {
            propHeight = value
        }
    }

    fun setViewWidth(value: Int) {
        propWidth = value
    }
    fun setViewHeight(value: Int) {
        propHeight = value
    }

    fun createFragment(reactNativeViewId: Int) {
        Log.d(TAG, "createFragment -->$isInit;reactId=$reactNativeViewId")
        if (this.isInit.get()) return
        // The frame callback is posted before the checks below, so a call that returns early still
        // starts it; later calls leave the running one in place.
        setupLayout()
        val act = ActivityUtils.getActivityByContext(context)?:return
        val activity = act as FragmentActivity
        Log.d(TAG, "当前界面:${activity.javaClass.simpleName}")
        // Looked up in the whole activity, not under this layout; until that view exists, each
        // call returns before committing.
        val view = activity.findViewById<View>(reactNativeViewId)
        Log.d(TAG, "createFragment: view === $view")
        if (null == view) return
        activity.supportFragmentManager
            .beginTransaction()
            .replace(reactNativeViewId, myFragment, reactNativeViewId.toString())
            .commit()
        // Set only after the commit, so a call that returned early because the activity or target
        // view was missing can try again later.
        isInit.set(true)

    }

    /**
     * Measures and lays out this view at the configured size, falling back to the
     * screen size for any dimension that is still 0.
     */
    private fun manuallyLayoutChildren() {
        // Zero sizes are replaced and stored. On a 1080 by 2340 screen, an unset layout stays 1080
        // by 2340 on later frames too.
        if (this.propHeight == 0) this.propHeight = ScreenUtils.getScreenHeight()
        if (this.propWidth == 0) this.propWidth = ScreenUtils.getScreenWidth()

        // EXACTLY specs give this view the configured size regardless of what its parent would
        // allow.
        measure(
            MeasureSpec.makeMeasureSpec(propWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(propHeight, MeasureSpec.EXACTLY)
        )
        layout(0, 0, propWidth, propHeight)
    }

    private fun setupLayout() {
        // 每一帧都手动重新布局
        if (frameCallback != null) return

        // The guard above keeps a single callback. Because it reposts itself each frame, it keeps
        // running until onDetachedFromWindow removes it.
        Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                manuallyLayoutChildren()
                // 处理视图树中的 OnGlobalLayoutListener
                viewTreeObserver.dispatchOnGlobalLayout()

                // 重新注册帧回调以确保回调继续
                Choreographer.getInstance().postFrameCallback(this)
            }
        }.also { frameCallback = it })

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The callback exists only after createFragment. Removing it before posting keeps a
        // reattach from queueing it twice.
        frameCallback?.let {
            Choreographer.getInstance().removeFrameCallback(it)
            Choreographer.getInstance().postFrameCallback(it)
        }
    }

    override fun onDetachedFromWindow() {
        // Removing the pending callback ends the loop while detached, since each run only
        // schedules the next.
        frameCallback?.let { Choreographer.getInstance().removeFrameCallback(it) }
        super.onDetachedFromWindow()
    }
}
