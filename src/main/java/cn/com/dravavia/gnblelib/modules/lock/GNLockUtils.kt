/*
 * Connects the React Native side to the lock module. Most calls forward directly to one lazily
 * created LockModuleProxy. sendMessage instead converts a React Native argument array to plain
 * values and invokes a proxy method chosen by name at runtime. Results flow back through
 * setEventToRN, which wraps the data in a fixed event envelope and posts it on a LiveEventBus
 * channel.
 */
package cn.com.dravavia.gnblelib.modules.lock

import com.blankj.utilcode.util.ReflectUtils
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.dravavia.gatt.Log
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject

/**
 * Bridge：
 * 负责与RN的蓝牙通信
 */
object GNLockUtils {

    private const val BUS_KEY = "GN_BLUETOOTH_EVENT_KEY"
    private const val EVENT = "gn_bluetooth_event"
    private const val LAN_CONNECT_OPT = "lan_connect_opt"
    private const val TYPE = "LANLOCK_NOTIFY_MESSAGE"

    private val EVENT_DEFAULT = JSONObject().also {
        it.put("event", EVENT)
        it.put("type", TYPE)
    }

    private const val TAG = "GNLockUtils"

    /**
     * Created on first use and shared by every call, so all locks go through one proxy instance.
     */
    private val mLockImpl: LockModuleProxy by lazy {
        LockModuleProxy()
    }

    // 添加设备
    fun addLock(pids: ReadableArray, uid: String) {
        mLockImpl.addLock(uid, pids)
    }

    // 取消添加设备
    fun stopAddLock(mac: String) {
        mLockImpl.stopAddLock()
    }


    fun connectLock(mac: String, map: ReadableMap) {
        mLockImpl.connectLock(mac, map)
    }

    fun sendMessage(mac: String, cmd: String, args: ReadableArray) {
        Log.d(TAG, "sendMessage:mac($mac);cmd($cmd);args($args);")

        // Converts each entry by its ReadableType. Numbers are read with getInt, so a target
        // method must take Int for numeric arguments.
        val objs = Array<Any?>(args.size()) { null }
        for (index in 0 until args.size()) {
            objs[index] = when (args.getType(index)) {
                ReadableType.Null -> null
                ReadableType.Boolean -> args.getBoolean(index)
                ReadableType.Number -> args.getInt(index)
                ReadableType.String -> args.getString(index)
                ReadableType.Map -> args.getMap(index)
                ReadableType.Array -> args.getArray(index)
            }
        }

        // A missing method or a throwing call is caught and logged, so RN gets no error back.
        try {
            // 按名称反射调用 LockModuleProxy 的方法，首个参数为 mac
            val method = ReflectUtils.reflect(mLockImpl)
                .method(cmd, mac, *objs)
            method.get<Any?>()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("GNLockUtils",e)
        }

    }

    fun startNordicOTA(mac: String, url: String) {
        mLockImpl.startOTA(mac, url)
    }

    fun stopNordicOTA(mac: String) {
        // Stopping the OTA is done by disconnecting the lock.
        mLockImpl.disConnectLock(mac)
    }

    // 向RN发送结果
    fun setEventToRN(from: String, data: JSONObject) {
        Log.d(TAG, "setEventToRN:$from => $TYPE with:$data")
        // Each event gets its own copy, since the bus delivers later; from appears only in the log.
        val json = JSONObject(EVENT_DEFAULT.toString())
        json.put("message", data)
        LiveEventBus
            .get(BUS_KEY, JSONObject::class.java)
            .post(json)
    }

}
