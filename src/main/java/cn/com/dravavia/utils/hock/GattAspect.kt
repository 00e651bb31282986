/*
 * Wraps Android Bluetooth GATT calls and callbacks with AspectJ around-advice. Each advice logs,
 * may publish an event through LiveEventBus, and then lets the intercepted code proceed.
 * Connection-state callbacks maintain a shared map from normalized MAC to JalbeTroGatt wrapper: a
 * wrapper is stored on a successful connect, and removed and released on a disconnect or any
 * nonzero status. RSSI callbacks are packed into JSON and posted. Other code reads the map through
 * getGattByAddress, which expects the normalized key form.
 */
package cn.com.dravavia.utils.hock

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.util.Log

import cn.com.dravavia.utils.hock.gatt.JalbeTroGatt

import com.jeremyliao.liveeventbus.LiveEventBus

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import org.aspectj.lang.ProceedingJoinPoint
import org.aspectj.lang.annotation.Around
import org.aspectj.lang.annotation.Aspect
import org.json.JSONObject

@Aspect
class GattAspect {

    /**
     * Connect and disconnect advice only log the target, leaving the arguments and the return
     * value untouched.
     */
    @Around(METHOD_CONNECT)
    fun aspectMethodConnect(joinPoint: ProceedingJoinPoint): Any? {
        Log.v(TAG, "aspectMethodConnect:${joinPoint.`this`}")
        return joinPoint.proceed()
    }

    @Around(METHOD_DISCONNECT)
    fun aspectMethodDisconnect(joinPoint: ProceedingJoinPoint): Any? {
        Log.v(TAG, "aspectMethodDisconnect:${joinPoint.`this`}")
        return joinPoint.proceed()
    }

    @Around(METHOD_ON_READ_REMOTE_RSSI)
    fun aspectMethodOnReadRemoteRssi(joinPoint: ProceedingJoinPoint): Any? {
        Log.v(TAG, "aspectMethodOnReadRemoteRssi:${joinPoint.`this`}")
        val gatt = joinPoint.args.getOrNull(0) as BluetoothGatt?
        val rssi = joinPoint.args.getOrNull(1)
        val status = joinPoint.args.getOrNull(2)
        // The event is posted only when all three arguments are present; the original callback
        // still proceeds either way.
        if (rssi != null && status != null && gatt != null) {
            val json = JSONObject()    //这里注意要导入的包是：org.json.JSONObject，
            // Unlike the map keys, this is the raw address with colons and original case.
            json.put("mac", gatt.device.address)
            json.put("status", status)
            json.put("rssi",rssi)
            json.put("method",  "onReadRemoteRssi")
            LiveEventBus.get(EVENT_ASPECT_GATT, JSONObject::class.java).post(json)
        }
        return joinPoint.proceed()
    }

    /**
     * 拦截连接状态修改方法
     * status
     * BluetoothGatt.GATT_SUCCESS:成功；
     * BluetoothGatt.GATT_FAILURE:失败；
     * BluetoothGatt.GATT_AUTH_FAIL:状态不对；
     * BluetoothGatt.GATT_CONNECTION_CONGESTED:状态不对；
     * newState
     * 0 => 1 => 2 => 3 => 0 ...
     * [disconnected] => [connecting] => [connected] => [disconnecting] => [disconnected]
     * joinPoint
     * 0	BluetoothGatt gatt
     * 1	int status
     * 2	int newState
     */
    @Around(METHOD_CONNECT_STATUS)
    fun aspectMethodStatus(joinPoint: ProceedingJoinPoint): Any? {
        Log.v(TAG, "aspectMethodStatus:${joinPoint.`this`}")

        val gatt = joinPoint.args.getOrNull(0) as BluetoothGatt?
        val status = joinPoint.args.getOrNull(1)
        val newState = joinPoint.args.getOrNull(2)

        // Without a gatt no key can be derived, so the map is left as it is.
        if (gatt == null) return joinPoint.proceed()
        //GATT的MAC地址
        val gattMac = toDeviceName(gatt.device?.address ?: "")
        //断开连接检查
        if(status != 0){
            LiveEventBus.get(EVENT_GATT_DISCONNECT, String::class.java).post(gattMac)
            // Removing before releasing stops getGattByAddress from returning a wrapper that is
            // being released; if none was stored, nothing is released.
            val gattGNBT = gattMap.remove(gattMac)
            gattGNBT?.release()
            Log.d(TAG, "onConnectionStateChange----:device(${gattMac}) Connection status is abnormal:${status}")
        }else{
            when(newState){
                BluetoothProfile.STATE_CONNECTED -> {   //2
                    LiveEventBus.get(EVENT_GATT_CONNECTED, String::class.java).post(gattMac)
                    // Overwrites any wrapper already stored under this key.
                    gattMap[gattMac] = JalbeTroGatt(gatt)
                    Log.d(TAG, "onConnectionStateChange:----device(${gattMac}) is connected.")
                }
                BluetoothProfile.STATE_DISCONNECTED -> {    //0
                    LiveEventBus.get(EVENT_GATT_DISCONNECT, String::class.java).post(gattMac)
                    val gattGNBT = gattMap.remove(gattMac)
                    gattGNBT?.release()
                    Log.d(TAG, "onConnectionStateChange:----device(${gattMac}) is disconnected.")
                }
                else -> {}
            }
        }
        // Proceeding after the bookkeeping means the app's own onConnectionStateChange already
        // sees the updated map.
        return joinPoint.proceed()
    }

    private fun toDeviceName(address: String): String {
        // Locale.ROOT keeps upper-casing independent of the device language.
        return address.replace(":", "").uppercase(Locale.ROOT)
    }

    companion object{
        private const val TAG = "GattAspect"
        const val EVENT_ASPECT_GATT = "EVENT_ASPECT_GATT"
        const val EVENT_GATT_CONNECTED = "GATT_CONNECTED_EVENT"
        const val EVENT_GATT_DISCONNECT = "GATT_DISCONNECT_EVENT"

        private const val METHOD_CONNECT = "call(* android.bluetooth.BluetoothDevice.connectGatt(..))"
        private const val METHOD_DISCONNECT = "call(* android.bluetooth.BluetoothGatt.disconnect(..))"
        private const val METHOD_GATT = "call(* android.util.Log.v(..))"
        /**
         * execution pointcuts match the callback method bodies themselves, while the call
         * pointcuts above match call sites of connectGatt and disconnect in woven code.
         */
        private const val METHOD_CONNECT_STATUS = "execution(* android.bluetooth.BluetoothGattCallback.onConnectionStateChange(..))"
        private const val METHOD_ON_READ_REMOTE_RSSI = "execution(* android.bluetooth.BluetoothGattCallback.onReadRemoteRssi(..))"

        /**
         * Held in the companion so every aspect instance shares one map; the concurrent map allows
         * callbacks and lookups on different threads.
         */
        private val gattMap: ConcurrentHashMap<String, JalbeTroGatt> = ConcurrentHashMap()

        /**
         * 获取GNBluetoothGatt
         */
        fun getGattByAddress(mac: String) = gattMap[mac]
    }

}
