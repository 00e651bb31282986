// Stand-in for the Aliyun LinkVisual media SDK (com.aliyun.iotx:linkvisual-media, not served): a vendor camera
// streaming service. Plain stand-in with the members this project calls.
package com.aliyun.iotx.linkvisual.media.video.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.TextureView;

/** A TextureView the user can pinch-zoom; zoomOut brings it back to scale 1. */
public class ZoomableTextureView extends TextureView {
    public interface OnZoomableTextureListener {
        void onScaleChanged(ZoomableTextureView view, float scale);
        boolean onDoubleTap(ZoomableTextureView view, MotionEvent e);
        void onLongPress(ZoomableTextureView view, MotionEvent e);
        boolean onSingleTapConfirmed(ZoomableTextureView view, MotionEvent e);
    }

    public interface OnViewEdgeListener {
        void onViewEdgeFirstTouched();
        void onBottomEdge(ZoomableTextureView view, float distance);
        void onTopEdge(ZoomableTextureView view, float distance);
        void onRightEdge(ZoomableTextureView view, float distance);
        void onLeftEdge(ZoomableTextureView view, float distance);
    }

    private OnZoomableTextureListener zoomListener;
    private OnViewEdgeListener edgeListener;

    public ZoomableTextureView(Context context) { super(context); }

    public void setOnZoomableTextureListener(OnZoomableTextureListener listener) { zoomListener = listener; }

    public void setOnViewEdgeListener(OnViewEdgeListener listener) { edgeListener = listener; }

    public void zoomOut(boolean animate) {
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
        if (zoomListener != null) zoomListener.onScaleChanged(this, 1f);
    }
}
