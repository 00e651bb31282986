/*
 * Drives Bluetooth network provisioning: the public entry points check their inputs, then either
 * scan for matching devices under a 60-second timeout or connect to a named device directly. Each
 * connection goes through BleConfigSDK, whose callbacks become JSON events tagged with KEY and
 * passed to sendEvent. The timeout task, the scan tagged TAG and the SDK session are shared state.
 * stop() tears all three down, and every failure report calls it.
 */
package com.dravavia.protocol.bleconfig

import cn.com.dravavia.utils.HexUtil
import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.ThreadHelper

import com.dravavia.bluetooth.bean.GNBISScanResult
import com.dravavia.protocol.GNProtocol
import com.dravavia.protocol.Log
import com.dravavia.protocol.ProtocolType
import com.dravavia.protocol.bleconfig.BleSmartConfigParamBean.Type
import com.dravavia.scan.GNScanWrapper
import com.dravavia.scan.protocol.ScanFilter

import org.json.JSONObject

class GNBleConfigProtocol : GNProtocol() {

    /**
     * Put under "key" in every event this class emits, alongside "type".
     */
    private val KEY: String = "LANBLE_BLE_CONFIG_MESSAGE"

    /**
     * 超时时间
     */
    private val TIME_OUT = 60 * 1000L;


    override fun getType(): ProtocolType {
        return ProtocolType.GATT_CONFIG
    }



    /**
     * An empty vCode makes the filter match on pid alone; with Type.DEFAULT, connecting both
     * reports config_auth and sends the Wi-Fi parameters.
     */
    fun addDeviceWithPid(pids: List<Any>?, ssid: String?, password: String?) {
        if (pids == null || pids.isEmpty()) {
            sendConfigFail("pids 为空,请检查参数")
            return
        }
        startFindDevice("",pids,ssid, password, Type.DEFAULT)
    }

    /**
     * productIds is checked before code. With Type.TOKEN, a matched device must also carry this
     * code, and connecting only reports config_auth without sending Wi-Fi parameters.
     */
    fun addDeviceWithVCode(code: String?, productIds: List<Any>?)   {
        if (productIds == null || productIds.isEmpty()) {
            sendConfigFail("pids 为空,请检查参数")
            return
        }

        if (code == null || code.isBlank()) {
            sendConfigFail("vCode为空,请检查参数")
            return
        }
        startFindDevice(code,productIds,"",
            "",Type.TOKEN)
    }

    /**
     * Skips scanning and connects straight to deviceName. An empty password passes; only a null
     * one is rejected. A null deviceName throws at the !! below.
     */
    fun setWifiInfo(deviceName: String?, pid: Int, ssid: String?, password: String?) {

        if (ssid.isNullOrEmpty() ||password == null) {
            sendConfigFail("wifi信息为空,请检查参数")
            return
        }



        val bssid = BleConfigWifiHelper.getBssid()
        val bs = BleConfigWifiHelper.createConfigRandom(3)
        Log.d(TAG, "bssid:${HexUtil.bytes2HexStr(bssid)};random:${HexUtil.bytes2HexStr(bs)}")


        val bean = BleSmartConfigParamBean(deviceName!!, pid, ssid, password,Type.TOKEN_SET_WIFI_INFO )
        connectDevice(bean,null)
    }


    /**
     * The mac argument is only logged; the token comes from the SDK's current configParam, or null
     * if there is none.
     */
    fun getDeviceToken(mac: String): String?  {
        Log.d(TAG, "notifyAddDeviceResult:deviceName${mac}")
        return BleConfigSDK.configParam?.token
    }




    /**
     * 开始扫描设备
     */
    private fun startFindDevice(vCode: String,pids: List<Any>,ssid: String?, password: String?,type: Type) {
        // Cancelling first means a repeated call restarts the 60 s window instead of leaving an
        // earlier timer armed; the task is keyed by its identity hash, as in stop() and
        // setNetSuccess.
        ThreadHelper.cancel(ObjectTool.getIdentityHashCode(timeoutRunnable))
        ThreadHelper.schedule(timeoutRunnable, TIME_OUT)

        val filter: ScanFilter<GNBISScanResult> = GNBleConfigScanFilter(vCode, pids)
        // The callback can run for several matching results; connectDevice drops those that arrive
        // while the SDK is pending.
        GNScanWrapper.scanByFilter(filter, TAG) { result: GNBISScanResult ->
            val bean = BleSmartConfigParamBean(result.mac, result.pid, ssid ?: "", password ?: "",type)
            connectDevice(bean,result)
        }
    }

    /**
     *  连接
     */
    private fun connectDevice(bean: BleSmartConfigParamBean, scanInfo: GNBISScanResult?) {
        Log.d(TAG, "connectDevice :${bean}")
        //防止重复连接
        if (BleConfigSDK.isPending() && scanInfo != null) {
            Log.d(TAG, "重复连接了")
            return
        }

        BleConfigSDK.start(bean, object : BleConfigSDK.Event {
            override fun onConnected() {
                Log.d(TAG, "onConnected")
                Log.d(TAG, "连接设备成功")
                // The bean type decides whether the caller gets config_auth, the Wi-Fi parameters
                // are sent, or both.
                when (bean.type) {
                    Type.TOKEN -> { //使用code 配网

                        sendConnectSuccess(ObjectTool.asJson(scanInfo))
                    }
                    Type.TOKEN_SET_WIFI_INFO->{  //直接设置wifi
                        BleConfigSDK.sendWifiParam(bean)
                    }
                    Type.DEFAULT -> {  //普通配网
                        sendConnectSuccess(ObjectTool.asJson(scanInfo))
                        BleConfigSDK.sendWifiParam(bean)
                    }
                }
            }

            // sendConfigFail also calls stop(), so an SDK error ends the scan and the timer too.
            override fun onError(code: BleConfigSDK.ConfigError) {
                Log.d(TAG, "配网失败:${code.toString()}")
                sendConfigFail("失败:$code")
            }

            override fun onSetWifSuccess() {
                val resultJson = JSONObject()
                resultJson.put("type", "config_setWIFI")
                resultJson.put("result", "")
                resultJson.put("mac", BleConfigSDK.address)
                resultJson.put("key", KEY)
                sendEvent(resultJson)
            }

            override fun setNetSuccess() {
                Log.d(TAG, "配网成功")
                val resultJson = JSONObject()
                resultJson.put("type", "config_success")
                resultJson.put("result", "")
                resultJson.put("mac", BleConfigSDK.address)
                resultJson.put("key", KEY)

                // The event is built with the address first, then the timer and scan end, and
                // release() comes last, after the event is sent.
                ThreadHelper.cancel(ObjectTool.getIdentityHashCode(timeoutRunnable))
                GNScanWrapper.stopScan(TAG)
                sendEvent(resultJson)
                BleConfigSDK.release()
            }

        })
    }

    /**
     * 配网失败
     */
    private fun sendConfigFail(massage: String) {
        Log.d(TAG, "配网失败:$massage")
        val resultJson = JSONObject()
        resultJson.put("type", "config_fail")
        resultJson.put("result", "")
        resultJson.put("massage", massage)
        // Also reached for parameter errors before any connection, so "mac" holds whatever address
        // the SDK currently reports.
        resultJson.put("mac", BleConfigSDK.address)
        resultJson.put("key", KEY)
        sendEvent(resultJson)
        // Parameter errors also run stop(), which cancels any timer or scan left from an earlier
        // attempt.
        stop()
    }

    /**
     * 连接成功的回调
     */
    private fun sendConnectSuccess(json: JSONObject?) {
        val resultJson = JSONObject()

        resultJson.put("type", "config_auth")
        // "result" is always present: either the serialized scan result or an empty string.
        if (json == null) resultJson.put("result", "") else resultJson.put(
            "result",
            json
        )
        resultJson.put("mac", BleConfigSDK.address)
        resultJson.put("key", KEY)
        sendEvent(resultJson)
    }

    /**
     * 超时
     */
    private val timeoutRunnable = Runnable {
        sendConfigFail("失败:超时")
    }


    /**
     * Cancels the timeout before stopping the scan and the SDK, so a stopped attempt cannot later
     * report a timeout.
     */
    fun stop() {
        ThreadHelper.cancel(ObjectTool.getIdentityHashCode(timeoutRunnable))
        GNScanWrapper.stopScan(TAG)
        BleConfigSDK.stop()
    }


}
