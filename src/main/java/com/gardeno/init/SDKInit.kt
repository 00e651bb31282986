/*
 * Sets up the app's SDKs in two stages through one shared instance. preInit brings up utilities,
 * MMKV storage, the React Native runtime and the push and analytics libraries. init runs only
 * after privacy consent and starts networking, push channels, event bus listeners, the Bluetooth
 * and device SDKs and analytics. After that, most work is driven by GnBus events registered in
 * initEventBus, which react to login, logout, push, upgrade and navigation events and forward
 * module events to React Native. The isInit flag and appUpgrade sit in the companion object and
 * are shared across the process. preInit must run first, because init reads the privacy flag from
 * MMKV, which preInit opens.
 */
package com.gardeno.init

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.widget.Toast
import cn.com.dravavia.utils.GnUtils
import cn.com.dravavia.utils.MMKVHelper
import cn.com.dravavia.utils.eventbus.GNUserEventMessage
import cn.com.dravavia.utils.eventbus.GnBus
import cn.com.dravavia.utils.log.GNSmartLog
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.HonorRegister
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.aliyun.iot.aep.sdk.IoTSmart
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.Utils.OnAppStatusChangedListener
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.flipper.ReactNativeFlipper
import com.facebook.soloader.SoLoader
import com.gn.speech.QuataTraHelper
import com.dalriria.bundle.BundleCtrlWrapper
import com.ixmenix.IxmeNixAgent
import com.ixmenix.utils.SchemeExtend
import com.dravavia.JalbeTro
import com.dravavia.telnotra.GNFeiYanSDK
import com.dravavia.gnmqtt.GNMqttWrapper
import com.dravavia.gnmqtt.business.GNMqttEventListener
import com.dravavia.utils.IxmeNixUtils
import com.gardeno.MainActivity
import com.gardeno.MainApplication
import com.gardeno.R
import com.gardeno.config.MosHomeConstants
import com.gardeno.network.BaseNetwork
import cn.com.dravavia.utils.JsonConvert
import com.gardeno.utils.PostEventToRnUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject
import unnamed.AppUpgrade

/**
 * Can only be built through the lazy instance in the companion object, so every caller shares the
 * same object and the same init flag.
 */
class SDKInit private constructor() {

    /**
     * Setting the flag to false lets a later init call run its whole sequence again, which
     * registers every bus observer a second time.
     */
    fun setInit(init: Boolean) = isInit.set(init)

    fun preInit(app: MainApplication) {
        initUtils()
        initMMKV()
        initRN(app)
        // Created here, so the upgrade checks started later from init have an object to call;
        // without preInit those safe calls do nothing.
        appUpgrade = AppUpgrade()
        //预初始化
        PushServiceFactory.init(
            PushInitConfig.Builder()
                .application(app)
                .appKey(MosHomeConstants.AliConfig.get().appKey)
                .appSecret(
                    MosHomeConstants.AliConfig.get().appSecret
                )
                .build()
        )

        //友盟预初始化
        UMConfigure.preInit(app, MosHomeConstants.AppConfig.get().umengKey, "neo-home")
    }

    fun init(app: MainApplication) {
        preCheck()

        // Returns before isInit is set, so calling init again after the user agrees still runs the
        // full setup.
        if (MMKVHelper.kv.decodeBool(IS_AGREE_PRIVACY, false).not()) {
            return // 隐私协议 未同意
        }

        // The flag is set before any SDK work, so a repeated call during the same process returns
        // early instead of registering duplicate listeners and push channels.
        if (isInit.get()) {
            GNSmartLog.d(TAG, "已经初始化了!")
            return // 已经初始化了
        }

        isInit.set(true)
        IoTSmart.setDebug(false)

        initNetWork()

        initPush(app)

        initEventBus()

        initBluetoothSDK(app)

        // Runs after initEventBus, so the login-success event this may post once React Native
        // loads already has its observer in place.
        initializeAfterRNLoading(app)

        val config = MosHomeConstants.FeiYan.config
        // The device SDK takes its key and secret from the FeiYan config rather than AppConfig.
        GNFeiYanSDK.initSDK(app, config.appKey, config.appSecret, false)

        // Completes the analytics setup that preInit started with the same key and channel name.
        UMConfigure.init(
            app,
            MosHomeConstants.AppConfig.get().umengKey,
            "neo-home",
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )

        // onForeground does nothing; onBackground shows a short toast with the app name each time
        // the app leaves the foreground.
        AppUtils.registerAppStatusChangedListener(object : OnAppStatusChangedListener {
            override fun onForeground(activity: Activity?) {
            }

            override fun onBackground(activity: Activity?) {
                val toast: Toast = Toast.makeText(
                    Utils.getApp(),
                    AppUtils.getAppName() + "进入后台",
                    Toast.LENGTH_SHORT
                )
                toast.setText(AppUtils.getAppName() + "进入后台")
                toast.show()
            }
        })
    }

    /**
     * Must run before anything reads MMKVHelper.kv, such as the privacy check in init or the push
     * switch in bindPush.
     */
    private fun initMMKV() {
        MMKVHelper.init(Utils.getApp())
    }

    /**
     * Configures the network agent with host and environment flags from AppConfig, then sets
     * client credentials taken from string resources.
     */
    private fun initNetWork() {
        IxmeNixAgent.init(
            MosHomeConstants.AppConfig.get().appKey,
            MosHomeConstants.AppConfig.get().appSecret,
            SchemeExtend.HTTPS,
            MosHomeConstants.AppConfig.get().host,
            MosHomeConstants.AppConfig.get().isTest,
            MosHomeConstants.AppConfig.get().isPre,
            StringUtils.getString(R.string.app_source),
            true
        )

        IxmeNixAgent.setClientIDAndSecret(
            StringUtils.getString(R.string.clientId),
            StringUtils.getString(R.string.clientSecret)
        )

    }

    /**
     * The openLog flag is passed for both of the first two option slots, followed by the bugly
     * key.
     */
    private fun initUtils() {
        GnUtils.init(
            Utils.getApp(),
            GnUtils.Option(
                MosHomeConstants.AppConfig.get().openLog,
                MosHomeConstants.AppConfig.get().openLog,
                MosHomeConstants.AppConfig.get().buglyKey
            )
        )
    }

    /**
     * 初始化 Mqtt
     */
    private fun initMqtt() {
        Log.e("jdoe--->", "initMqtt")
        // The listener is installed before startConnect, so every message that arrives is
        // forwarded to React Native under its msgKey.
        GNMqttWrapper.setMqttListener(object : GNMqttEventListener {
            override fun onEvent(msgKey: String, msg: Any?) {
                PostEventToRnUtils.getInstance().postMqttEvent(msgKey, msg)
            }
        })
        // Reads the user id and token at call time. It is only called from the login-success
        // observer, so a session already exists when it runs.
        GNMqttWrapper.startConnect(
            MosHomeConstants.AppConfig.get().mqttBroker,
            StringUtils.getString(R.string.topic_bind),
            StringUtils.getString(R.string.topic_bind_reply),
            StringUtils.getString(R.string.topic_unbind_reply),
            MosHomeConstants.AppConfig.getUserId(),
            MosHomeConstants.AppConfig.getToken()
        )
    }


    /**
     * 初始化蓝牙SDK
     */
    private fun initBluetoothSDK(app: MainApplication) {
        // The mesh and Bluetooth event names and keys set here must match the GN_MESH_EVENT_KEY
        // and GN_BLUETOOTH_EVENT_KEY observers in initEventBus, which pass those events on to
        // React Native.
        JalbeTro.create(app)
            .setBaseUrl("")
            .setConfirmDeviceUrl("/ble/v1/confirmDevice")
            .setConfirmRandomUrl("/ble/v1/confirmRandom")
            .setOtaDifferential("/ota/v1/devices/%s/abupAuthcode")
            .setOpenLog(true)
            .setConfirmDevice("/blemesh/v1/normal/confirmDevice")
            .setConfirmFastDevice("/blemesh/v1/fast/confirmDevice")
            .setConfirmProvisioner("/blemesh/v1/confirmProvisioner")
            .setUnicastAddress("/blemesh/v1/unicast_address")
            .setNetworks("/blemesh/v1/networks")
            .setProvisionerSeq("/blemesh/v1/provisionerSeq")
            .setProvisionerUnicastAddress("/blemesh/v1/provisionerUnicastAddress")
            .setEnv(MosHomeConstants.AppConfig.get().env)
            .setBindDeviceUrl("/device/v1/devices")
            .setUploadDeviceVersion("/ota/v1/devices/%s/version")
            .setDeviceCache("/device/history/v1/devices/%s/%s")
            .setOtaDifferential("/ota/v1/devices/%s/abupAuthcode")
            .setAppConfigUrl("/schema/v1/app-configs")
            .setIvIndexPath("/blemesh/v1/ivIndex")
            .setMeshEventName("gn_mesh_event")
            .setMeshEventKey(GN_MESH_EVENT_KEY)
            .setOtaLog(true)
            .setBleEventName("gn_bluetooth_event")
            .setBleEventKey(GN_BLUETOOTH_EVENT_KEY)
            .finish()
    }

    /**
     * 初始化事件监听
     */
    private fun initEventBus() {
        IxmeNixAgent.init(
            MosHomeConstants.AppConfig.get().appKey,
            MosHomeConstants.AppConfig.get().appSecret,
            SchemeExtend.HTTPS,
            MosHomeConstants.AppConfig.get().host,
            MosHomeConstants.AppConfig.get().isTest,
            MosHomeConstants.AppConfig.get().isPre,
            StringUtils.getString(R.string.app_source),
            true
        )

        GNMqttWrapper.setMqttListener(object : GNMqttEventListener {
            override fun onEvent(msgKey: String, msg: Any?) {
                PostEventToRnUtils.getInstance().postMqttEvent(msgKey, msg)
            }
        })

        IxmeNixAgent.setClientIDAndSecret(
            StringUtils.getString(R.string.clientId),
            StringUtils.getString(R.string.clientSecret)
        )


        //推送
        GnBus.with<String>(PUSH_SWITCH).observeForever {
            // The posted payload is ignored; bindPush rereads the stored switch and either binds
            // or unbinds.
            bindPush()
        }

        //登录成功事件
        GnBus.with<String>("event_login_success").observeForever {
            Log.e(TAG, "receive EVENT_LOGIN :::: initMqtt")
            // On login, MQTT connects with the new credentials and the push account is then bound
            // to the user id.
            initMqtt()
            bindPush()
        }

        //退出登录事件
        GnBus.with<String>("event_logout").observeForever {
            // Debounced for 1000 ms under its own key, so repeated logout posts within a second
            // tear down MQTT, the token and the push binding only once.
            if (DebouncingUtils.isValid("event_logout", 1000)) {
                GNMqttWrapper.disconnect()
                IxmeNixUtils.clearToken()
                unbindPush()
            }
        }

        //上传OSS日志
        GnBus.with<String>("gn_utils_network_request_log_oss").observeForever {
            // A null result is posted as an empty string, so the response listener gets a reply
            // whether the request succeeded or failed.
            BaseNetwork.createAssumeRoleTokenForOSS(object : BaseNetwork.BaseListener {
                override fun onResult(isSuccess: Boolean, rel: String?) {
                    GnBus.with<String>("gn_utils_network_request_log_oss_response")
                        .post(rel ?: "")
                }
            })
        }

        //检查版本
        GnBus.with<String>("key_show_mggo_upgrade_dialog")
            .observeForever {

                // A 500 ms debounce drops duplicate requests. This path passes true to
                // checkAppVersion, while the startup check in initializeAfterRNLoading passes
                // false.
                if (!DebouncingUtils.isValid("key_show_mggo_upgrade_dialog", 500)) {
                    return@observeForever
                }

                // Only a weak reference to the current top activity is passed, and that activity
                // may be null.
                appUpgrade?.checkAppVersion(
                    WeakReference(
                        ActivityUtils.getTopActivity()
                    ), true
                )
            }

        //接收 Bundle 回调事件，上报给 RN SDK
        GnBus.with<JSONObject>("DalriRiaEventKeyToRn")
            .observeForever { rel ->
                PostEventToRnUtils.getInstance().postBundleEvent(rel)
            }

        //接收 Bundle 应用前后台状态事件，上报给 RN SDK
        GnBus.with<JSONObject>("DalriRiaAppBackgroundStateKeyToRn")
            .observeForever { rel ->
                PostEventToRnUtils.getInstance().postAppBackgroundStateEvent(rel)
            }

        //接收 wifi ssid 回调事，上报给 RN SDK
        GnBus.with<JSONObject>("gn_utils_event_wifi_ssid")
            .observeForever { rel ->
                PostEventToRnUtils.getInstance().postNetworkEvent(rel)
            }


        //接收 跳转至首页事件
        GnBus.with<String>("DalriRiaEventKeyToClearActivity")
            .observeForever {
                // Does nothing when there is no activity or MainActivity is already on top.
                // Otherwise it restarts MainActivity in a fresh task.
                if (ActivityUtils.getTopActivity() == null ||
                    ActivityUtils.getTopActivity() is MainActivity
                ) {
                    return@observeForever
                }
                val intent = Intent(Utils.getApp(), MainActivity::class.java)
                // NEW_TASK is required because the activity is started from the application
                // context. CLEAR_TASK drops every activity left in the back stack.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                Utils.getApp().startActivity(intent)
            }

        //接收 Mesh、蓝牙及默认事件，上报给 RN SDK
        GnBus.with<JSONObject>(GN_MESH_EVENT_KEY)
            .observeForever { rel ->
                PostEventToRnUtils.getInstance().sendEvent(JsonConvert.jsonToReact(rel))
            }
        // Bluetooth and default events take the same path as mesh events: the JSON is converted to
        // a React map and sent as a generic event.
        GnBus.with<JSONObject>(GN_BLUETOOTH_EVENT_KEY)
            .observeForever { rel ->
                PostEventToRnUtils.getInstance().sendEvent(JsonConvert.jsonToReact(rel))
            }
        GnBus.with<JSONObject>(DEFAULT)
            .observeForever { rel ->
                PostEventToRnUtils.getInstance().sendEvent(JsonConvert.jsonToReact(rel))
            }

        // 接收友盟统计上报事件
        GnBus.with<GNUserEventMessage>("GN_UMENG_EVENT_KEY")
            .observeForever { message ->
                MobclickAgent.onEventObject(Utils.getApp(), message.key, message.data)
            }
        // Starts the speech helper with parameters from SpeechConfig, after all observers are
        // registered.
        QuataTraHelper.init(Utils.getApp(),MosHomeConstants.SpeechConfig.getParam())
    }

    /**
     * 绑定推送
     */
    private fun bindPush() {
        // Defaults to true, so push stays on unless the user has saved it as off under the same
        // key used as the bus event name.
        val pushSwitch = MMKVHelper.kv.decodeBool(PUSH_SWITCH, true)
        GNSmartLog.d(TAG, "bindPush:$pushSwitch")
        if (pushSwitch.not()) {
            unbindPush()
            return
        }

        // Binds the current user id. A failure is only logged, and the bind is tried again on the
        // next login or switch event.
        PushServiceFactory.getCloudPushService()
            .bindAccount(
                MosHomeConstants.AppConfig.getUserId(),
                object : CommonCallback {
                    override fun onSuccess(response: String) {
                        GNSmartLog.d(TAG, "bindPush success")
                    }

                    override fun onFailed(errorCode: String, errorMessage: String) {
                        GNSmartLog.d(
                            TAG,
                            "bindPush failed -- errorcode:$errorCode -- errorMessage:$errorMessage"
                        )
                        // This second log call uses the error message as its tag.
                        GNSmartLog.d(errorMessage, "pushServiceRegister")
                    }
                })
    }

    /**
     * 解绑推送
     */
    private fun unbindPush() {
        GNSmartLog.d(TAG, "unbindPush")
        // Unbinds whichever account is bound; the outcome is only logged.
        PushServiceFactory.getCloudPushService()?.unbindAccount(object : CommonCallback {
            override fun onSuccess(response: String) {
                GNSmartLog.d(TAG, "unbindPush success")
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                GNSmartLog.d(
                    TAG,
                    "unbindPush failed -- errorcode:$errorCode -- errorMessage:$errorMessage"
                )
                GNSmartLog.d(errorMessage, "pushServiceRegister")
            }
        })
    }

    /**
     * Creates the notification channel first, then registers the cloud push channel and each
     * vendor push channel in turn.
     */
    private fun initPush(app: MainApplication) {

        GNSmartLog.d(TAG, "initPush start")
        //NotificationManager创建通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知渠道的id
            val id = "1"
            // 用户可以看到的通知渠道的名字.
            val name: CharSequence = "物属性通知"
            // 用户可以看到的通知渠道的描述
            val description = "notification description"
            // Channels exist only from Android O, hence the version check. High importance lets
            // notifications on channel "1" pop up on screen.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(id, name, importance)
            // 配置通知渠道的属性
            mChannel.description = description
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            // 设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.enableVibration(true)
            // Android reads this array as alternating off and on times in ms: wait 100, vibrate
            // 200, pause 300, vibrate 400, pause 500, vibrate 400, pause 300, vibrate 200, pause
            // 400. That is 2800 ms in total, with 1200 ms of vibration.
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            //最后在createNotificationChannel方法中创建channel
            val manager: NotificationManager =
                app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists does not add a second one, so this is
            // safe to run on every init.
            manager.createNotificationChannel(mChannel)
        }

        // Registers the cloud channel. The device id is logged on success; a failure is only
        // logged, and the vendor registrations below run anyway.
        val pushService = PushServiceFactory.getCloudPushService()
        //注册云推送通道，随后依次注册各厂商推送通道
        pushService.register(app, object : CommonCallback {
            override fun onSuccess(response: String) {
                GNSmartLog.d(TAG, "init cloud channel success" + pushService.deviceId)
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                GNSmartLog.d(
                    TAG,
                    "init cloud channel failed -- errorcode:$errorCode -- errorMessage:$errorMessage"
                )
                GNSmartLog.d(errorMessage, "pushServiceRegister")
            }
        })

        run {
            //小米推送初始化注册
            val (key, value) = MosHomeConstants.AliConfig.xiaoMiPush
            // The key and secret pair is destructured from the AliConfig entry for this vendor.
            MiPushRegister.register(app, key, value)
        }

        //华为推送初始化
        HuaWeiRegister.register(app)

        //Vivo推送注册
        VivoRegister.register(app)

        run {
            //OPPO推送注册
            val (key, secret) = MosHomeConstants.AliConfig.oppoPush
            // Same pattern as above: the vendor's key and secret come from AliConfig as a
            // destructured pair.
            OppoRegister.register(app, key, secret)
        }


        //Honor推送初始化
        HonorRegister.register(app)

        GNSmartLog.d(TAG, "initPush end")
    }

    private fun initRN(app: Application) {
        // Bundle control is set up before the React Native native libraries load.
        BundleCtrlWrapper.init(true, true)
        // SoLoader must be ready before the new-architecture entry point loads its native code and
        // before the React host is touched.
        SoLoader.init(app,  /* native exopackage */false)
        DefaultNewArchitectureEntryPoint.load()
        val reactInstanceManager =
            (app as MainApplication).reactNativeHost.reactInstanceManager
        // Flipper is attached to the same instance manager that initializeAfterRNLoading listens
        // on.
        ReactNativeFlipper.initializeFlipper(app, reactInstanceManager)
    }

    /**
     * 在 RN 加载完后，初始化
     */
    private fun initializeAfterRNLoading(app: MainApplication) {
        // Without an instance manager there is no React Native readiness signal, so the startup
        // upgrade check and the login replay are skipped.
        val reactInstanceManager = app.reactNativeHost.reactInstanceManager
        if (reactInstanceManager == null) {
            return
        }
        reactInstanceManager.addReactInstanceEventListener {
            // Marks React Native as loaded so PostEventToRnUtils can deliver events to it from now
            // on.
            PostEventToRnUtils.getInstance().setRnLoaded()
            // The automatic startup check passes false, unlike the on-demand check triggered
            // through the bus, which passes true.
            appUpgrade?.checkAppVersion(WeakReference(ActivityUtils.getTopActivity()), false)

            // For a session kept from an earlier run, the login-success event is replayed so MQTT
            // connects and push is bound without a new login.
            if (IxmeNixUtils.isLogin()) {
                GnBus.with<String>("event_login_success").post("")
            }
        }
    }

    private fun preCheck() {
    }

    companion object {
        private const val TAG = "SDKInit"
        /**
         * Serves both as the MMKV key for the push switch and as the bus event name that triggers
         * bindPush.
         */
        const val PUSH_SWITCH = "bull_push"
        const val IS_AGREE_PRIVACY = "IS_AGREE_PRIVACY"

        /**
         * Kept in the companion object, so the flag is shared by the whole process rather than
         * held by an instance.
         */
        private val isInit = AtomicBoolean(false)
        /**
         * Synchronized lazy creation means concurrent first accesses still build a single SDKInit.
         */
        val instance: SDKInit by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SDKInit() }

        /**
         * Assigned in preInit and only called through safe calls, so it stays null and unused if
         * preInit never ran.
         */
        private var appUpgrade: AppUpgrade? = null

        /**
         * Bus key for generic events, which are forwarded to React Native the same way as mesh and
         * Bluetooth events.
         */
        private const val DEFAULT = "DEFAULT_EVENT_KEY"

        /**
         * MESH 模块发出事件所用的 key
         */
        const val GN_MESH_EVENT_KEY = "GN_MESH_EVENT_KEY"

        /**
         * BLUETOOTH 模块发出事件所用的 key
         */
        const val GN_BLUETOOTH_EVENT_KEY = "GN_BLUETOOTH_EVENT_KEY"
    }
}
