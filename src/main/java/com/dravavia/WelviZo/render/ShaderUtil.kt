/*
 * Compiles a vertex and a fragment GLSL source and links them into one GLES2 program. Any failure
 * gives handle 0 after the driver's info log is written. createProgram calls loadShader once per
 * stage and links only when both handles are nonzero; readRawTxt supplies source text from a raw
 * resource. Every GL call here needs a thread with a current GL context.
 */
package com.dravavia.WelviZo.render

import android.content.Context
import android.opengl.GLES20
import android.util.Log

/**
 * Loads GLSL text from res/raw and links it into a GLES2 program.
 */
object ShaderUtil {
    private const val TAG = "ShaderUtil"

    @JvmStatic
    fun readRawTxt(context: Context, rawId: Int): String {
        // Reads the whole resource as one string; use closes the stream even when reading throws.
        return context.resources.openRawResource(rawId).bufferedReader().use { it.readText() }
    }

    /**
     * Returns the program handle, or 0 when a shader does not compile or the program does not link.
     */
    @JvmStatic
    fun createProgram(vertexSource: String, fragmentSource: String): Int {
        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource)
        val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
        // GL ignores a delete of handle 0, so both shaders are deleted without checking which one
        // failed.
        if (vertexShader == 0 || fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)
            return 0
        }
        val program = GLES20.glCreateProgram()
        if (program == 0) return 0
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program))
            GLES20.glDeleteProgram(program)
            return 0
        }
        return program
    }

    private fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        if (shader == 0) return 0
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader))
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }
}
