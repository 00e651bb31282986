/*
 * Application entry point that builds the React Native host and starts the app's native services.
 * The host lists the React packages, including the seek bar package, loads the "index" bundle and
 * runs with developer support off. onCreate stores the instance returned by getAppInstance, then
 * starts native library loading, analytics, crash reporting, speech and the IoT SDK, and finally
 * starts the web core asynchronously with a logging callback. The instance also lazily holds a
 * login adapter and keeps the main activity context that MainActivity sets and clears.
 */
package com.dravavia.smart;

import android.content.Context;
import android.util.Log;

import com.airbnb.android.react.lottie.LottiePackage;
import com.aliyun.alink.linksdk.tmp.TmpSdk;
import com.aliyun.alink.linksdk.tmp.api.TmpInitConfig;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.push.PushManager;
import com.bull.android.dialog.DialogPackage;
import com.bull.iotweb.app.Bull;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.callanor.roundSlider.RoundSliderPackage;
import com.callanor.seekbar.GnSeekbarPackage;
import com.dravavia.smart.aep.sdk.ApplicationHelper;
import com.dravavia.smart.aep.sdk.EnvConfigure;
import com.dravavia.smart.aep.sdk.adapter.MyOALoginAdapter;
import com.dravavia.smart.modules.GnPackage;
import com.dravavia.smart.modules.umeng.DplusReactPackage;
import com.dravavia.smart.modules.umeng.RNUMConfigure;
import com.dravavia.smart.webview.WebviewPackage;
import com.henninghall.date_picker.DatePickerPackage;
import com.iflytek.cloud.SpeechUtility;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MainApplication extends AApplication implements ReactApplication {

    /**
     * Assigned in onCreate; static so activities and adapters can reach the application without a
     * context.
     */
    private static MainApplication AppInstance;
    private MyOALoginAdapter mOALoginAdapter;
    private Context mMainContext;
    /**
     * The package list is read when the React instance is created, so a native module is visible
     * to JS only if its package is listed here.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new DatePickerPackage(),
                    new DialogPackage(),
                    new RoundSliderPackage(),
                    new GnSeekbarPackage(),
                    new PickerPackage(),
                    new LottiePackage(),
                    new GnPackage(),
                    new WebviewPackage(),
                    new DplusReactPackage()
            );
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the bundle is loaded from the app's assets rather than
            // from a dev server.
            return false;
        }

    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so any init code below that calls getAppInstance finds it.
        AppInstance = this;
        // Loads React Native's native libraries before any React code runs; false means no
        // exopackage libraries.
        SoLoader.init(this, /* native exopackage */ false);
        Bull.init(getApplicationContext()).configure();
        RNUMConfigure.init(this);
        // 注册App异常崩溃处理器
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        //讯飞语音 开启
        StringBuilder param = new StringBuilder();
        // The speech utility is configured with the app_id string resource.
        param.append("appid=" + getString(R.string.app_id));
        SpeechUtility.createUtility(this,param.toString());
        initSDK();

        //x5内核初始化接口
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);

    }

    public void initSDK() {
        // 阿里云SDK初始化
        PushManager.getInstance().init(this); //初始化Push
        PushManager.getInstance().initHuaweiPush(this);

        String packageName = this.getPackageName();
        String processName = ThreadTools.getProcessName(this, android.os.Process.myPid());
        // Push setup above runs in every process, but the rest only in the main process, whose
        // name equals the package name; other processes return here.
        if (!packageName.equals(processName)) {
            return;
        }
        ALog.setLevel((byte) 1);
        ALog.setLevel((byte) 1);
        EnvConfigure.putEnvArg("KEY_API_CLIENT_API_ENV", "RELEASE");
        // Both sides of each region test are literals, so the CHINA branch is the one taken in
        // every region block below.
        if ("CHINA".equalsIgnoreCase("CHINA")) {
            EnvConfigure.putEnvArg("KEY_API_CLIENT_DEFAULT_HOST", "api.link.aliyun.com");
        } else if ("SINGAPORE".equalsIgnoreCase("CHINA")) {
            EnvConfigure.putEnvArg("KEY_API_CLIENT_DEFAULT_HOST", "api-iot.ap-southeast-1.aliyuncs.com");
        }//APA新加坡站点

        if ("CHINA".equalsIgnoreCase("CHINA")) {
            EnvConfigure.putEnvArg("ENV_KEY_OPEN_ACCOUNT_HOST", null);
        } else if ("SINGAPORE".equalsIgnoreCase("CHINA")) {
            EnvConfigure.putEnvArg("ENV_KEY_OPEN_ACCOUNT_HOST", "sgp-sdk.openaccount.aliyun.com");
        }//APA新加坡站点
        EnvConfigure.putEnvArg("ENV_KEY_MQTT_HOST", null);
        //MQTT 主机与通道的自动选择
        if ("CHINA".equalsIgnoreCase("CHINA")) {
            EnvConfigure.putEnvArg("ENV_KEY_MQTT_AUTO_HOST", "false");
            EnvConfigure.putEnvArg("ENV_KEY_MQTT_SERVER_AUTO_SELECT_CHANNEL", "");
        } else if ("SINGAPORE".equalsIgnoreCase("CHINA")) {
            EnvConfigure.putEnvArg("ENV_KEY_MQTT_AUTO_HOST", "true");
            EnvConfigure.putEnvArg("ENV_KEY_MQTT_SERVER_AUTO_SELECT_CHANNEL", "");
        }
        //mqtt 是否校验根证书
        EnvConfigure.putEnvArg("ENV_KEY_MQTT_CHECK_ROOT_CRT", "true");

        //设置当前使用的语言
        EnvConfigure.putEnvArg("language", "zh-CN");
        // Runs after every putEnvArg call above, with an empty set.
        EnvConfigure.init(this, new HashSet<String>());
        new ApplicationHelper().onCreate(this);

        //TMP SDK 初始化
        TmpSdk.init(AppInstance, new TmpInitConfig(2));
    }

    public static MainApplication getAppInstance() {
        // Throws instead of returning null when called before onCreate has set the instance.
        if (AppInstance == null) {
            throw new NullPointerException("App instance hasn't registered");
        }

        return AppInstance;
    }

    public MyOALoginAdapter getOALoginAdapter() {
        if (mOALoginAdapter == null) {
            // Created on first request and reused after that.
            mOALoginAdapter = new MyOALoginAdapter(AppInstance);
        }

        return mOALoginAdapter;
    }

    /**
     * MainActivity sets this in onCreate and sets it to null in onDestroy, so getmMainContext
     * returns null while no main activity is alive.
     */
    public void setMainContext(Context context){
        mMainContext = context;
    }
    public Context getmMainContext(){ return mMainContext;}
}
