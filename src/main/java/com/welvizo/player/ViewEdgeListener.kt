/*
 * Implements the zoomable texture view's edge callbacks by writing each event to the debug log
 * with the edge name and the reported distance, separated by a tab. No state is kept and nothing
 * is changed in the view.
 */
package com.welvizo.player

import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView
import com.welvizo.Log

/**
 * Logs when a zoomed picture is dragged against an edge of the view.
 */
class ViewEdgeListener : ZoomableTextureView.OnViewEdgeListener {
    private val TAG = "ViewEdgeListener"

    /**
     * This callback carries neither view nor distance, so only the fact of first contact is
     * logged.
     */
    override fun onViewEdgeFirstTouched() {
        Log.d(TAG, "first edge")
    }

    override fun onBottomEdge(view: ZoomableTextureView?, distance: Float) {
        Log.d(TAG, "bottom\t$distance")
    }

    override fun onTopEdge(view: ZoomableTextureView?, distance: Float) {
        Log.d(TAG, "top\t$distance")
    }

    override fun onRightEdge(view: ZoomableTextureView?, distance: Float) {
        Log.d(TAG, "right\t$distance")
    }

    override fun onLeftEdge(view: ZoomableTextureView?, distance: Float) {
        Log.d(TAG, "left\t$distance")
    }
}
