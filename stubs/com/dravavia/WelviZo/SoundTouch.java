// Stand-in for the SoundTouch audio library's JNI wrapper (native code, not served): a plain stand-in that
// keeps the samples put in and hands them back unchanged (no pitch or tempo change).
package com.dravavia.WelviZo;

import java.io.ByteArrayOutputStream;

public class SoundTouch {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public void setSampleRate(int sampleRate) {}
    public void setChannels(int channels) {}
    public void setSetting(int id, int value) {}
    public void setRateChange(float change) {}
    public void setTempoChange(float change) {}
    public void setPitchSemiTones(float semiTones) {}

    /** numSamples 16-bit samples from pcm. */
    public synchronized void putSamples(byte[] pcm, int numSamples) {
        pending.write(pcm, 0, numSamples * 2);
    }

    /** Moves up to maxSamples processed samples into pcm and returns how many. */
    public synchronized int receivedSamples(byte[] pcm, int maxSamples) {
        byte[] all = pending.toByteArray();
        int n = Math.min(maxSamples * 2, all.length);
        System.arraycopy(all, 0, pcm, 0, n);
        pending.reset();
        pending.write(all, n, all.length - n);
        return n / 2;
    }

    public synchronized void clear() { pending.reset(); }
}
