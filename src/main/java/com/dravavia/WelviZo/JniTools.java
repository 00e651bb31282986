/*
 * Loads two native libraries and exposes one lazily created instance. initLib sets up a native
 * correction routine sized to the video, and corrRunDistrectYV12 passes a rectangle and a
 * ByteBuffer of YV12 data to native code.
 */
package com.dravavia.WelviZo;

import java.nio.ByteBuffer;

/**
 * JNI调用类
 */
public class JniTools {

    //单例对象
    private static volatile JniTools instance = null;

    static {
        // Runs once, when the class is first loaded; a missing library throws UnsatisfiedLinkError
        // here.
        System.loadLibrary("use-corr");
        System.loadLibrary("anyka-corr");
    }

    private JniTools() {
        super();
    }

    /**
     * 实例化对象，双重判断保证实例的唯一性，volatile有可见性和防止指令重排的功能
     *
     * @return singleton of type JniTools
     */
    public static JniTools getInstance() {
        if (instance == null) {
            synchronized (JniTools.class) {
                if (instance == null) {
                    instance = new JniTools();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the same width and height for every frame size and for the region at origin 0,0, with
     * angle 0 and a radius of half the width, e.g. 1280 wide gives 640. Each size is cast to
     * short, and the native return value is dropped.
     */
    public void initLib(int videoWidth, int videoHeight) {
        int radius = videoWidth / 2;
        double angle = 0.0d;
        try {
            corrInitDistrect((short) videoWidth, (short) videoHeight,
                    (short) videoWidth, (short) videoHeight, (short) videoWidth,
                    (short) videoHeight, (short) 0, (short) 0, (short) videoWidth, (short) videoHeight,
                    angle, radius);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public native void corrRunDistrectYV12(int x, int y, int w, int h, ByteBuffer dataBuffer);

    private native int corrInitDistrect(short azero, short azeroc,
                                        short wframe, short hframe,
                                        short owframe, short ohframe,

                                        short orjx, short orjy,
                                        short orjwframe, short orjhframe,

                                        double objfov,
                                        int radius);
}
