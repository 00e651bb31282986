/*
 * Compiles the sphere's shader pair and caches its attribute and uniform locations, so drawing
 * code can bind buffers and matrices by handle. Create it on the GL thread with
 * initProgramInternal. Call use before uniformYUV or before setting attributes. reCreateProgram
 * builds a fresh program and reads every handle again, because locations belong to a single
 * program.
 */
package com.garvera.vrlib;

import android.content.Context;
import android.opengl.GLES20;

import com.dravavia.WelviZo.render.ShaderUtil;

/**
 * The GLES2 program that draws a YUV420p texture on the 3D object: a_Position and a_TexCoordinate
 * per vertex, u_MVPMatrix from the director, and the Y/U/V samplers on texture units 0/1/2.
 */
public class GLProgram {
    /**
     * Passes the texture coordinate on to the fragment stage and places each vertex with the
     * matrix the director uploads.
     */
    private static final String VERTEX = "uniform mat4 u_MVPMatrix;\n"
            + "attribute vec4 a_Position;\n"
            + "attribute vec2 a_TexCoordinate;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "  v_TexCoordinate = a_TexCoordinate;\n"
            + "  gl_Position = u_MVPMatrix * a_Position;\n"
            + "}\n";
    /**
     * Reads each plane from the .r channel of a single-channel texture and centres U and V by
     * subtracting 0.5 before mixing them into RGB. For example, y=0.5 with u=v=0.5 (0 after
     * centring) gives grey (0.5, 0.5, 0.5).
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "uniform sampler2D sampler_y;\n"
            + "uniform sampler2D sampler_u;\n"
            + "uniform sampler2D sampler_v;\n"
            + "void main() {\n"
            + "  float y = texture2D(sampler_y, v_TexCoordinate).r;\n"
            + "  float u = texture2D(sampler_u, v_TexCoordinate).r - 0.5;\n"
            + "  float v = texture2D(sampler_v, v_TexCoordinate).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.770 * u, 1.0);\n"
            + "}\n";

    private int program;
    private int positionHandle, texCoordinateHandle, mvpMatrixHandle;
    private int samplerY, samplerU, samplerV;

    public static GLProgram initProgramInternal(Context context) {
        GLProgram program = new GLProgram();
        program.reCreateProgram(context);
        return program;
    }

    /**
     * A handle is -1 when its name is missing from the linked program. GL ignores uniform calls
     * made at location -1.
     */
    public void reCreateProgram(Context context) {
        program = ShaderUtil.createProgram(VERTEX, FRAGMENT);
        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordinateHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        samplerY = GLES20.glGetUniformLocation(program, "sampler_y");
        samplerU = GLES20.glGetUniformLocation(program, "sampler_u");
        samplerV = GLES20.glGetUniformLocation(program, "sampler_v");
    }

    public int getProgram() {
        return program;
    }

    public int getPositionHandle() {
        return positionHandle;
    }

    public int getTexCoordinateHandle() {
        return texCoordinateHandle;
    }

    public int getMVPMatrixHandle() {
        return mvpMatrixHandle;
    }

    public void use() {
        GLES20.glUseProgram(program);
    }

    public void uniformYUV() {
        // Points each sampler at the unit where Yuv420pTexture uploads that plane: Y to 0, U to 1,
        // V to 2. The program must already be in use.
        GLES20.glUniform1i(samplerY, 0);
        GLES20.glUniform1i(samplerU, 1);
        GLES20.glUniform1i(samplerV, 2);
    }

    public void deleteProgram() {
        GLES20.glDeleteProgram(program);
        // Set to zero so that a later use() binds no program instead of a deleted name.
        program = 0;
    }
}
