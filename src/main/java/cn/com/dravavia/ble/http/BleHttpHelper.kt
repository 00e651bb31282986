package cn.com.dravavia.ble.http

import cn.com.dravavia.ble.ota.listener.NetCallBack
import cn.com.dravavia.gnblelib.basic.LanSDKConstant
import cn.com.dravavia.gnblelib.http.HttpProxy
import cn.com.dravavia.gnblelib.http.ICallBack
import org.json.JSONObject

/**
 * The BLE stack's cloud calls.
 */
object BleHttpHelper {

    /**
     * Asks the app-config endpoint where a config file (a device schema) is:
     * the answer's result {fileurl, md5} goes to the callback as text.
     */
    @JvmStatic
    fun getSchema(fileName: String, version: String, callBack: NetCallBack) {
        val params = hashMapOf<String, Any>("fileName" to fileName, "version" to version)
        HttpProxy.getInstance().get(LanSDKConstant.APP_CONFIG_URL, params, null, object : ICallBack {
            override fun onSuccess(response: String) {
                val json = try {
                    JSONObject(response)
                } catch (e: Exception) {
                    callBack.result(null, "bad response")
                    return
                }
                val result = json.optJSONObject("result")
                if (json.optInt("code", 200) != 200 || result == null) {
                    callBack.result(null, json.optString("message", "no schema"))
                } else {
                    callBack.result(result.toString(), null)
                }
            }

            override fun onFailure(error: String) {
                callBack.result(null, error)
            }
        })
    }
}
