/*
 * React Native module, exposed to JavaScript as "VoiceAgent", that speaks text aloud with the
 * iFlytek speech synthesizer. The constructor creates the synthesizer, and mTtsInitListener
 * reports any init failure in a toast. startReport checks the text, reapplies every synthesis
 * parameter through setParam, then starts speaking. mTtsListener sends progress to JavaScript as a
 * "REPORT_EVENT" event whose code is 1 when speech begins, 0 when it finishes cleanly and -1 when
 * it finishes with an error. cancelReport stops any speech in progress.
 */
package com.dravavia.smart.modules.speech;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.bull.iotweb.utlis.GNSmartLog;
import com.bull.iotweb.utlis.ToastTool;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 功能描述：语音播报管理类
 */
public class VoiceModule extends ReactContextBaseJavaModule {

    private final String TAG = "VoiceModule";
    /**
     * Created once in the constructor; every public method returns silently if it is null.
     */
    private SpeechSynthesizer mTts;
    /**
     * Chooses the branch in setParam; nothing shown reassigns it, so the cloud settings are the
     * ones applied.
     */
    private String mEngineType = "cloud";
    private ReactApplicationContext mContext;

    public VoiceModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
    }

    @Override
    public String getName() {
        // Key under which JavaScript finds this module in NativeModules.
        return "VoiceAgent";
    }

    @ReactMethod
    public void startVoiceUI() {

    }

    /**
     * 开始语音播报
     *
     * @param text 播报内容
     */
    @ReactMethod
    public void startReport(String text) {
        // A missing synthesizer gives no toast and no event, so JavaScript is not notified.
        if (mTts == null) {
            return;
        }

        String contentString = text;
        // Null or empty text is rejected before any parameters are set, and no REPORT_EVENT is
        // sent.
        if (contentString == null || contentString.length() == 0) {
            ToastTool.showMessage(mContext, "播报内容不能为空");
            return;
        }

        // 设置参数
        setParam();
        // Parameters are applied just before this call; a nonzero return code is shown in a toast,
        // and later progress arrives asynchronously through mTtsListener.
        int code = mTts.startSpeaking(contentString, mTtsListener);
        if (code != 0) {
            ToastTool.showMessage(mContext, "语音合成失败,错误码: " + code);
        }
    }

    /**
     * 语音合成监听
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            WritableMap map = Arguments.createMap();
            // 开始播报
            map.putInt("code", 1);
            sendTransMisson(mContext, "REPORT_EVENT", map);
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int progress, int beginPos, int endPos, String info) {
        }

        @Override
        public void onSpeakProgress(int progress, int beginPos, int endPos) {
        }

        @Override
        public void onCompleted(SpeechError error) {
            WritableMap map = Arguments.createMap();
            // A null error means playback finished normally (code 0); any error gives code -1 and
            // its description is logged.
            if (error == null) {
                // 播放结束
                map.putInt("code", 0);
            } else if (error != null) {
                map.putInt("code", -1);
                GNSmartLog.d(error.getPlainDescription(true));
            }
            // Sent on both branches, so each completion produces exactly one event.
            sendTransMisson(mContext, "REPORT_EVENT", map);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // 实时音频流输出
            if (21001 == eventType) {
                // Audio-data events arrive because the cloud branch sets tts_data_notify; only the
                // array object is logged, and the audio is not forwarded to JavaScript.
                byte[] buf = obj.getByteArray("buffer");
                Log.e("MscSpeechLog", "buf is =" + buf);
            }
        }
    };

    /**
     * 取消播报
     */
    @ReactMethod
    public void cancelReport() {
        // Stopping triggers no event of its own here.
        if (mTts == null) {
            return;
        }
        // 停止播放
        mTts.stopSpeaking();
    }

    /**
     * 参数设置
     */
    private void setParam() {
        // Clears earlier parameters so that each call starts from the same set of values.
        mTts.setParameter("params", null);
        if (mEngineType.equals("cloud")) {
            mTts.setParameter("engine_type", "cloud");
            mTts.setParameter("tts_data_notify", "1");
            mTts.setParameter("voice_name", "chongchong");
            mTts.setParameter("speed", "50");
            mTts.setParameter("pitch", "50");
            mTts.setParameter("volume", "50");
        } else {
            mTts.setParameter("engine_type", "local");
            mTts.setParameter("voice_name", "xiaoyan");
        }
        mTts.setParameter("stream_type", "3");

        // 播放时请求音频焦点
        mTts.setParameter("request_audio_focus", "true");

        // 合成音频格式及保存路径
        mTts.setParameter("audio_format", "pcm");
        // The synthesized PCM audio is saved to msc/tts.pcm under external storage.
        mTts.setParameter("tts_audio_path",
                Environment.getExternalStorageDirectory() + "/msc/tts.pcm");
    }

    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
            // Zero means the synthesizer initialized; any other code is shown to the user.
            if (code != 0) {
                ToastTool.showMessage(mContext, "初始化失败,错误码：" + code);
            }
        }
    };

    private void sendTransMisson(ReactApplicationContext reactContext,
                                 String eventName, WritableMap params) {
        // JavaScript must subscribe to the event name through the device event emitter to receive
        // these maps.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

}
