/*
 * Keeps three single-channel GL textures and refills them from one YUV420p buffer each frame, so
 * the shader can sample each plane on its own unit.
 */
package com.garvera.vrlib.texture;

import android.opengl.GLES20;

import com.garvera.vrlib.model.Yuv420Data;

import java.nio.ByteBuffer;

/**
 * Uploads the three planes of a YUV420p picture to texture units 0 (Y), 1 (U) and 2 (V). Must be
 * used on the GL thread; the textures are made on the first upload.
 */
public class Yuv420pTexture {
    /**
     * Null until the first drawTexture. After that it holds the Y, U and V texture names, indexed
     * by unit.
     */
    private int[] textures;

    public void drawTexture(Yuv420Data data) {
        if (textures == null) {
            textures = new int[3];
            GLES20.glGenTextures(3, textures, 0);
            for (int texture : textures) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            }
        }
        int w = data.getWidth(), h = data.getHeight();
        ByteBuffer buffer = data.getYuvBuffer();
        // U starts at w*h and V starts at w*h*5/4. For example, a 640x480 picture has U at 307200
        // and V at 384000, each plane 320x240.
        upload(0, w, h, buffer.position(0));
        upload(1, w / 2, h / 2, buffer.position(w * h));
        upload(2, w / 2, h / 2, buffer.position(w * h * 5 / 4));
        // Leaves the buffer at position 0 for the next reader.
        buffer.position(0);
    }

    private void upload(int unit, int w, int h, java.nio.Buffer pixels) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        // Alignment is set to 1 because plane rows can be any number of bytes wide, such as an odd
        // half-width. The default 4-byte alignment would misread those rows.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, pixels);
    }
}
