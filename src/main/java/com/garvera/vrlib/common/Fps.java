/*
 * Counts rendered frames and, every 120 frames, logs the average rate over that span; for example,
 * 120 frames in 2000 ms gives 120*1000/2000 = 60 fps.
 */
package com.garvera.vrlib.common;

public class Fps {

    private int mFrameCount;
    private long mLastTimestamp;

    public void step() {
        if (mFrameCount % 120 == 0) {
            long now = System.currentTimeMillis();
            if(mLastTimestamp!=0){
                float fps = mFrameCount*1000f/(now-mLastTimestamp);
                VRLogger.shared.d("VRfps", "fps:"+fps);
            }
            mFrameCount = 0;
            mLastTimestamp = now;
        }
        mFrameCount ++;
    }
}
