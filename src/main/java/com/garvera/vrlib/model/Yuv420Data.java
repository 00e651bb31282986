package com.garvera.vrlib.model;

import java.nio.ByteBuffer;

/**
 * One YUV420p picture: the Y plane (width*height bytes), then U, then V (a quarter each).
 */
public class Yuv420Data {
    private final int width;
    private final int height;
    private final ByteBuffer yuvBuffer;

    public Yuv420Data(int width, int height, ByteBuffer yuvBuffer) {
        this.width = width;
        this.height = height;
        this.yuvBuffer = yuvBuffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ByteBuffer getYuvBuffer() {
        return yuvBuffer;
    }
}
