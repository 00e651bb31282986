/*
 * Shows video frames in a view backed by an OpenGL ES 2.0 context and a GNRender, which this class
 * creates and forwards the frame provider and play mode to. It keeps its own copy of the play mode
 * so touch handling knows when a lift in the bottom-right quarter should swap the left and right
 * screens.
 */
package com.dravavia.WelviZo.render

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import com.dravavia.WelviZo.utils.PlayMode

class GNGLSurfaceView : GLSurfaceView {

    private val gnRender : GNRender

    private var mPlayMode = PlayMode.Origin

    constructor(context: Context) :this(context, null)

    constructor(context: Context, attrs: AttributeSet?):super(context, attrs) {
        // GLSurfaceView needs the client version set before setRenderer is called.
        setEGLContextClientVersion(2)
        gnRender = GNRender(context)
        setRenderer(gnRender)
        // The render mode can be set only after setRenderer; frames are then drawn only on
        // requestRender or surface changes.
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    fun setYuvFrameProvider(yuvFrameProvider: GNRender.IYuvFrameProvider?){
        gnRender.setYuvFrameProvider(yuvFrameProvider)
    }

    fun setPlayMode(drawMode: PlayMode) {
        gnRender.setPlayMode(drawMode)
        mPlayMode = drawMode
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            if((mPlayMode == PlayMode.LeftAndRight) and (event.action == MotionEvent.ACTION_UP)) {
                if (handleScreenChange(event.x, event.y, width, height)) {
                    gnRender.changeScreen()
                }
            }
        }?: return false
        // Consuming every event, ACTION_DOWN included, keeps the later ACTION_UP coming to this
        // view.
        return true
    }

    // A tap in the bottom-right quarter switches the left/right screens
    private fun handleScreenChange(x: Float, y:Float, width: Int, height:Int):Boolean{
        // On a 1080x1920 view, a lift at (600, 1000) passes, since 600 >= 540 and 1000 >= 960.
        if ((x >= width*0.5f) and (y >= height*0.5f)) {
            Log.d("GLSurfaceViewTouch", "Touch in right bottom quarter!")
            return true
        }
        return false
    }
}
