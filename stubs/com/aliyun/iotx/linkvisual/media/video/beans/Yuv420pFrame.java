// Stand-in for the Aliyun LinkVisual media SDK (com.aliyun.iotx:linkvisual-media, not served): a vendor camera
// streaming service. Plain stand-in with the members this project calls.
package com.aliyun.iotx.linkvisual.media.video.beans;

import java.nio.ByteBuffer;

/** A decoded YUV420p picture; its buffer belongs to the player and is valid only while the frame is locked. */
public class Yuv420pFrame {
    public int width;
    public int height;
    private ByteBuffer directBuffer;

    public Yuv420pFrame(int width, int height, ByteBuffer directBuffer) {
        this.width = width;
        this.height = height;
        this.directBuffer = directBuffer;
    }

    public ByteBuffer getDirectBuffer() { return directBuffer; }

    /** Called by the player on unlock: the buffer goes back to the decoder. */
    public void recycle() { directBuffer = null; }
}
