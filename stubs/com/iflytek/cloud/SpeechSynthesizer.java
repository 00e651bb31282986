// Stand-in for iFlytek MSC speech (com.iflytek.cloud, not served; a speech cloud with native code).
// The speech cloud is not reached: speaking a text begins, reports its progress and completes on
// the main thread. Without SpeechUtility (an app id) init reports 21001 and startSpeaking refuses.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final int ERROR_NOT_INIT = 21001;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private SynthesizerListener speaking;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer s = new SpeechSynthesizer();
        if (listener != null) listener.onInit(SpeechUtility.getUtility() == null ? ERROR_NOT_INIT : 0);
        return s;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) params.remove(key); else params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        if (SpeechUtility.getUtility() == null) return ERROR_NOT_INIT;
        speaking = listener;
        main.post(() -> {
            if (speaking != listener) return;
            listener.onSpeakBegin();
            listener.onSpeakProgress(100, 0, text.length());
            speaking = null;
            listener.onCompleted(null);
        });
        return 0;
    }

    public void stopSpeaking() {
        SynthesizerListener l = speaking;
        speaking = null;
        if (l != null) l.onCompleted(new SpeechError(20017, "speaking stopped"));
    }

    public boolean isSpeaking() {
        return speaking != null;
    }
}
