/*
 * Renders video on the GL thread by pulling one frame from a provider per draw call and handing it
 * to a YUV420Texture in the layout set by the play mode. The texture is built on the first surface
 * creation and reused afterwards, while its initYUV runs on every new surface. The view sets the
 * provider and play mode and asks for left/right swaps, and each draw logs how long the fetch and
 * the drawing took.
 */
package com.dravavia.WelviZo.render

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.Log
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame
import com.dravavia.WelviZo.utils.PlayMode
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GNRender(context: Context) : GLSurfaceView.Renderer {

    companion object {
        const val TAG = "MultiPlayer"
    }

    interface IYuvFrameProvider {
        fun getYuvFrame(): Yuv420pFrame?
    }

    private val context: Context = context
    private var yuv420Texture: YUV420Texture? = null
    private var playMode = PlayMode.Origin

    private var yuvFrameProvider: IYuvFrameProvider? = null

    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        // Keeps the same texture object across surface recreation; only initYUV is repeated.
        if (yuv420Texture == null) {
            yuv420Texture = YUV420Texture(context)
        }
        yuv420Texture?.initYUV()
        Log.e(TAG, "onSurfaceCreated")
    }

    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10) {
        val start = System.currentTimeMillis()
        // A null provider or a null frame still reaches the draw call, as null.
        val yuv420pFrame: Yuv420pFrame? = yuvFrameProvider?.getYuvFrame()
        val decodeTime = System.currentTimeMillis()
        // Any other play mode draws nothing for this frame.
        when (playMode) {
            PlayMode.UpAndDown -> yuv420Texture?.drawUpAndDownScreen(yuv420pFrame)
            PlayMode.LeftAndRight -> yuv420Texture?.drawLeftAndRightScreen(yuv420pFrame)
            PlayMode.Origin -> yuv420Texture?.draw(yuv420pFrame)
            else -> {}
        }
        val drawTime = System.currentTimeMillis()
        // "cost" is the time spent in the provider call, and "draw cost" is the time spent
        // drawing.
        Log.e(TAG, "$this: cost: ${decodeTime - start}, draw cost: ${drawTime - decodeTime}")
    }

    fun setYuvFrameProvider(yuvFrameProvider: IYuvFrameProvider?) {
        this.yuvFrameProvider = yuvFrameProvider
    }

    fun setPlayMode(mode: PlayMode) {
        playMode = mode
    }

    fun changeScreen() {
        // Does nothing until onSurfaceCreated has built the texture.
        yuv420Texture?.changeLeftAndRightScreen()
    }
}
