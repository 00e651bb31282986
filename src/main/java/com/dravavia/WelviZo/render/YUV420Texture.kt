/*
 * Renders planar YUV 4:2:0 video frames with OpenGL ES 2.0. Each frame's Y, U and V planes go into
 * three single-channel textures, and textured quads are drawn that a shader program samples. The
 * constructor copies the companion's coordinate tables into direct float buffers. initYUV then
 * builds the program, looks up its attribute and uniform locations and creates the textures, and
 * it must run on the GL thread before any draw call. Each public draw method checks the frame,
 * calls drawTexture to clear the screen and upload the planes, then draws one full-screen quad or
 * two quads through drawScreen.
 */
package com.dravavia.WelviZo.render

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLES20.glDisableVertexAttribArray
import android.opengl.GLES20.glEnableVertexAttribArray
import android.opengl.GLES20.glUseProgram
import android.opengl.GLES20.glVertexAttribPointer
import android.util.Log
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame
import com.welvizo.R
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * The Context is held only to read the shader sources from raw resources in initYUV.
 */
class YUV420Texture(private val context: Context) {

    /**
     * Linked program handle; it stays 0 until initYUV gets a positive value from createProgram.
     */
    private var program = 0
    private val vertexCount: Int
    private val vertexStride: Int
    private var yuvDrawAction: YuvDrawAction? = null
    /**
     * Three texture names in Y, U, V order, bound to texture units 0, 1 and 2; only a successful
     * initYUV assigns them, so drawing before that throws on the unset lateinit property.
     */
    private lateinit var textureId_yuv: IntArray
    private var avPosition = 0
    private var afPosition = 0
    private var sampler_y = 0
    private var sampler_u = 0
    private var sampler_v = 0
    private val vertexBuffer: FloatBuffer
    private val upVertexBuffer: FloatBuffer
    private val downVertexBuffer: FloatBuffer
    private val leftVertexBuffer: FloatBuffer
    private val rightVertexBuffer: FloatBuffer
    private val textureBuffer: FloatBuffer
    private val upTextureBuffer: FloatBuffer
    private val downTextureBuffer: FloatBuffer
    private val leftTextureBuffer: FloatBuffer
    private val rightTextureBuffer: FloatBuffer
    private val upTextureRotate90Buffer: FloatBuffer
    private val downTextureRotate90Buffer: FloatBuffer
    private val textureRotate180Buffer: FloatBuffer
    private val leftTextureRotate180Buffer: FloatBuffer
    private val rightTextureRotate180Buffer: FloatBuffer
    /**
     * Geometry and texture coordinates used by draw; init sets them to the full-screen quad and
     * the 180-degree table, and no method here reassigns them.
     */
    private var currentVertexBuffer: FloatBuffer
    private var currentTextureBuffer: FloatBuffer
    /**
     * When true, drawLeftAndRightScreen swaps which texture slice goes to the large quad and which
     * to the small one.
     */
    private var leftAndRightScreenChanged = false

    fun initYUV() {
        val VERTEX_SOURCE: String =
            ShaderUtil.readRawTxt(context, R.raw.vertex_shader)

        val FRAGMENT_SOURCE: String =
            ShaderUtil.readRawTxt(context, R.raw.fragment_shader)

        // A result that is not positive counts as failure: locations stay 0 and no textures are
        // created.
        program = ShaderUtil.createProgram(VERTEX_SOURCE, FRAGMENT_SOURCE)
        if (program > 0) {
            avPosition = GLES20.glGetAttribLocation(program, "av_Position")
            afPosition = GLES20.glGetAttribLocation(program, "af_Position")
            sampler_y = GLES20.glGetUniformLocation(program, "sampler_y")
            sampler_u = GLES20.glGetUniformLocation(program, "sampler_u")
            sampler_v = GLES20.glGetUniformLocation(program, "sampler_v")
            textureId_yuv = IntArray(3)
            GLES20.glGenTextures(3, textureId_yuv, 0)
            for (i in 0..2) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId_yuv[i])
                // No mipmaps are generated, so a non-mipmap minification filter is needed for the
                // textures to be complete; clamping keeps linear filtering at the edges from
                // pulling in texels from the opposite side.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            }
        }
    }

    fun draw(mFrameData: Yuv420pFrame?) {
        // A null frame, a size that is not positive or a missing direct buffer skips the call
        // entirely, including the clear in drawTexture.
        if (null != mFrameData && mFrameData.width > 0 && mFrameData.height > 0 && mFrameData.getDirectBuffer() != null) {
            Log.e(TAG, "draw")
            glUseProgram(program)
            glEnableVertexAttribArray(avPosition)
            // Both attributes read 3 floats per vertex with a 12-byte stride straight from
            // client-side buffers, which must therefore stay positioned at 0.
            glVertexAttribPointer(avPosition, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                vertexStride, currentVertexBuffer)
            glEnableVertexAttribArray(afPosition)
            glVertexAttribPointer(afPosition, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                vertexStride, currentTextureBuffer)

            // Runs after the program is bound and before the draw; it also clears the color
            // buffer.
            drawTexture(mFrameData)

            // Sampler uniforms take texture unit numbers, not texture names: 0, 1 and 2 match the
            // GL_TEXTURE0 to GL_TEXTURE2 bindings made in drawTexture.
            GLES20.glUniform1i(sampler_y, 0)
            GLES20.glUniform1i(sampler_u, 1)
            GLES20.glUniform1i(sampler_v, 2)
            // A 4-vertex triangle fan makes two triangles that cover the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount)
            glDisableVertexAttribArray(afPosition)
            glDisableVertexAttribArray(avPosition)
        }
    }

    /**
     * Draws the frame as two stacked quads: the upper spans clip y from -0.4 to 1 and the lower
     * from -1 to -0.42, so the strip between them shows only the clear color. Their texture tables
     * turn the picture a quarter turn, with the top taking s from 0 to 0.7 and the bottom s from
     * 0.7 to 1.
     */
    fun drawUpAndDownScreen(mFrameData: Yuv420pFrame?) {
        if (null != mFrameData && mFrameData.width > 0 && mFrameData.height > 0 && mFrameData.getDirectBuffer() != null) {
            Log.e(TAG, "drawUpAndDownScreen")
            glUseProgram(program)
            glEnableVertexAttribArray(avPosition)
            glEnableVertexAttribArray(avPosition)

            // Clears and uploads once per frame; drawScreen never clears, so both halves remain.
            drawTexture(mFrameData)
            // up
            drawScreen(upVertexBuffer, upTextureRotate90Buffer)
            // down
            drawScreen(downVertexBuffer, downTextureRotate90Buffer)
            glDisableVertexAttribArray(afPosition)
            glDisableVertexAttribArray(avPosition)
        }
    }


    /**
     * Draws a full-screen quad first, then a smaller quad at clip x 0.25 to 1, y -1 to -0.25,
     * which paints over the bottom-right corner because it is drawn second.
     */
    fun drawLeftAndRightScreen(mFrameData: Yuv420pFrame?) {
        if (null != mFrameData && mFrameData.width > 0 && mFrameData.height > 0 && mFrameData.getDirectBuffer() != null) {
            Log.e(TAG, "drawLeftAndRightScreen")
            glUseProgram(program)
            glEnableVertexAttribArray(avPosition)
            glEnableVertexAttribArray(avPosition)

            drawTexture(mFrameData)

            // 左右两屏
            if (!leftAndRightScreenChanged) {
                drawScreen(leftVertexBuffer, leftTextureRotate180Buffer)
                drawScreen(rightVertexBuffer, rightTextureRotate180Buffer)
            } else {
                drawScreen(leftVertexBuffer, rightTextureRotate180Buffer)
                drawScreen(rightVertexBuffer, leftTextureRotate180Buffer)
            }
            glDisableVertexAttribArray(afPosition)
            glDisableVertexAttribArray(avPosition)
        }
    }

    /**
     * The caller must already have bound the program, enabled the position attribute and uploaded
     * the textures; this only points both attributes at the given buffers and draws one quad.
     */
    private fun drawScreen(vertexBuffer: FloatBuffer, textureBuffer: FloatBuffer) {
        glVertexAttribPointer(avPosition, COORDS_PER_VERTEX,
            GLES20.GL_FLOAT, false,
            vertexStride, vertexBuffer)
        glEnableVertexAttribArray(afPosition)
        glVertexAttribPointer(afPosition, COORDS_PER_VERTEX,
            GLES20.GL_FLOAT, false,
            vertexStride, textureBuffer)

        GLES20.glUniform1i(sampler_y, 0)
        GLES20.glUniform1i(sampler_u, 1)
        GLES20.glUniform1i(sampler_v, 2)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount)
    }

    /**
     * Reads the buffer as I420: a full-size Y plane, then a quarter-size U plane, then a
     * quarter-size V plane, one byte per sample. For 640x480, Y is 307200 bytes at offset 0, U
     * starts at 307200 and V at 307200*5/4 = 384000, each 320x240 = 76800 bytes.
     */
    private fun drawTexture(mFrameData: Yuv420pFrame) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // glTexImage2D reads pixels from the buffer's current position, so each upload first moves
        // the position to that plane's offset.
        mFrameData.directBuffer.position(0)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId_yuv[0])
        // GL_LUMINANCE with unsigned bytes takes one byte per texel, which matches one plane
        // sample.
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D,
            0, GLES20.GL_LUMINANCE,
            mFrameData.width,
            mFrameData.height,
            0, GLES20.GL_LUMINANCE,
            GLES20.GL_UNSIGNED_BYTE,
            mFrameData.directBuffer
        )

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId_yuv[1])
        // Integer division rounds the chroma size down when width or height is odd.
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D,
            0, GLES20.GL_LUMINANCE,
            mFrameData.width / 2,
            mFrameData.height / 2,
            0, GLES20.GL_LUMINANCE,
            GLES20.GL_UNSIGNED_BYTE,
            mFrameData.directBuffer.position(mFrameData.width * mFrameData.height)
        )

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId_yuv[2])
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D,
            0, GLES20.GL_LUMINANCE,
            mFrameData.width / 2,
            mFrameData.height / 2,
            0, GLES20.GL_LUMINANCE,
            GLES20.GL_UNSIGNED_BYTE,
            mFrameData.directBuffer
                .position(mFrameData.width * mFrameData.height * 5 / 4)
        )

        // Sets position back to 0 and limit to capacity, leaving the buffer at its start for the
        // next reader; the bytes themselves are kept.
        mFrameData.directBuffer.clear()
    }

    /**
     * Only drawLeftAndRightScreen reads this flag, so the change shows on its next call.
     */
    fun changeLeftAndRightScreen() {
        leftAndRightScreenChanged = !leftAndRightScreenChanged
    }

    fun setYuvDrawAction(yuvDrawAction: YuvDrawAction?) {
        this.yuvDrawAction = yuvDrawAction
    }

    interface YuvDrawAction {
        fun onAction(mFrameData: Yuv420pFrame?)
    }

    companion object {
        /**
         * Public mutable tables read once by init; each instance copies them into its own buffers,
         * so later edits affect only instances built afterwards. Vertex tables list x, y, z with z
         * 0, in the order bottom-left, bottom-right, top-right, top-left.
         */
        var vertexData = floatArrayOf(
            -1f, -1f, 0f,
            1f, -1f, 0f,
            1f, 1f, 0f,
            -1f, 1f, 0f
        )

        var upVertexData = floatArrayOf(
            -1f, -0.4f, 0f,
            1f, -0.4f, 0f,
            1f, 1f, 0f,
            -1f, 1f, 0f
        )

        var downVertexData = floatArrayOf(
            -1f, -1f, 0f,
            1f, -1f, 0f,
            1f, -0.42f, 0f,
            -1f, -0.42f, 0f
        )

        var leftVertexData = floatArrayOf(
            -1f, -1f, 0f,
            1f, -1f, 0f,
            1f, 1f, 0f,
            -1f, 1f, 0f
        )

        var rightVertexData = floatArrayOf(
            0.25f, -1f, 0f,
            1f, -1f, 0f,
            1f, -0.25f, 0f,
            0.25f, -0.25f, 0f
        )

        /**
         * Texture tables hold s, t and an unused 0 for the matching screen corner.
         */
        var textureData = floatArrayOf(
            0f, 1f, 0f,
            1f, 1f, 0f,
            1f, 0f, 0f,
            0f, 0f, 0f
        )

        var upTextureData = floatArrayOf(
            0f, 0.5f, 0f,
            1f, 0.5f, 0f,
            1f, 0f, 0f,
            0f, 0f, 0f
        )

        var downTextureData = floatArrayOf(
            0f, 1f, 0f,
            1f, 1f, 0f,
            1f, 0.5f, 0f,
            0f, 0.5f, 0f
        )

        var leftTextureData = floatArrayOf(
            0f, 1f, 0f,
            0.7f, 1f, 0f,
            0.7f, 0f, 0f,
            0f, 0f, 0f
        )

        var rightTextureData = floatArrayOf(
            0.7f, 1f, 0f,
            1f, 1f, 0f,
            1f, 0f, 0f,
            0.7f, 0f, 0f
        )

        /**
         * Bottom-left gets (0.7, 1) and bottom-right (0.7, 0), so moving right on screen moves
         * along t and moving up moves along s, turning the picture a quarter turn.
         */
        var upTextureDataRotate90 = floatArrayOf(
            0.7f, 1f, 0f,
            0.7f, 0f, 0f,
            0f, 0f, 0f,
            0f, 1f, 0f
        )

        var downTextureDataRotate90 = floatArrayOf(
            1f, 1f, 0f,
            1f, 0f, 0f,
            0.7f, 0f, 0f,
            0.7f, 1f, 0f
        )

        /**
         * Compared with textureData, both s and t are mirrored, for example bottom-left gets (1,
         * 0) instead of (0, 1), which turns the picture by 180 degrees.
         */
        var textureData180 = floatArrayOf(
            1f, 0f, 0f,
            0f, 0f, 0f,
            0f, 1f, 0f,
            1f, 1f, 0f
        )

        /**
         * The same 180-degree mapping limited to s from 1 down to 0.3; rightTextureData180 covers
         * the remaining 0.3 down to 0.
         */
        var leftTextureData180 = floatArrayOf(
            1f, 0f, 0f,
            0.3f, 0f, 0f,
            0.3f, 1f, 0f,
            1f, 1f, 0f
        )

        var rightTextureData180 = floatArrayOf(
            0.3f, 0f, 0f,
            0f, 0f, 0f,
            0f, 1f, 0f,
            0.3f, 1f, 0f
        )
        /**
         * Texture coordinates are also read as 3 floats, so every table carries a third component.
         */
        const val COORDS_PER_VERTEX = 3
        const val TAG = "MultiPlayer"
    }

    init {
        //建立坐标
        vertexCount = vertexData.size / COORDS_PER_VERTEX
        vertexStride = COORDS_PER_VERTEX * 4 // 4 bytes per float

        // GL reads client-side arrays from native memory, so each buffer is direct and in native
        // byte order; put leaves the position at the end, hence the reset to 0 after each one.
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(vertexData)
        vertexBuffer.position(0)

        upVertexBuffer = ByteBuffer.allocateDirect(upVertexData.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(upVertexData)
        upVertexBuffer.position(0)

        downVertexBuffer = ByteBuffer.allocateDirect(downVertexData.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(downVertexData)
        downVertexBuffer.position(0)

        leftVertexBuffer = ByteBuffer.allocateDirect(leftVertexData.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(leftVertexData)
        leftVertexBuffer.position(0)

        rightVertexBuffer = ByteBuffer.allocateDirect(rightVertexData.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(rightVertexData)
        rightVertexBuffer.position(0)
        //建立材质
        textureBuffer = ByteBuffer.allocateDirect(textureData.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(textureData)
        textureBuffer.position(0)

        upTextureBuffer = ByteBuffer.allocateDirect(upTextureData.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(upTextureData)
        upTextureBuffer.position(0)

        downTextureBuffer = ByteBuffer.allocateDirect(downTextureData.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(downTextureData)
        downTextureBuffer.position(0)

        leftTextureBuffer = ByteBuffer.allocateDirect(leftTextureData.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(leftTextureData)
        leftTextureBuffer.position(0)

        rightTextureBuffer = ByteBuffer.allocateDirect(rightTextureData.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(rightTextureData)
        rightTextureBuffer.position(0)

        upTextureRotate90Buffer = ByteBuffer.allocateDirect(upTextureDataRotate90.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(upTextureDataRotate90)
        upTextureRotate90Buffer.position(0)

        downTextureRotate90Buffer = ByteBuffer.allocateDirect(downTextureDataRotate90.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(downTextureDataRotate90)
        downTextureRotate90Buffer.position(0)

        textureRotate180Buffer = ByteBuffer.allocateDirect(textureData180.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(textureData180)
        textureRotate180Buffer.position(0)

        leftTextureRotate180Buffer = ByteBuffer.allocateDirect(leftTextureData180.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(leftTextureData180)
        leftTextureRotate180Buffer.position(0)

        rightTextureRotate180Buffer = ByteBuffer.allocateDirect(rightTextureData180.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(rightTextureData180)
        rightTextureRotate180Buffer.position(0)
        currentVertexBuffer = vertexBuffer
        currentTextureBuffer = textureRotate180Buffer
    }
}
