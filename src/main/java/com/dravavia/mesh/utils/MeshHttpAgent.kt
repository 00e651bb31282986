package com.dravavia.mesh.utils

import com.dravavia.GNHttpWrapper
import com.dravavia.listener.HttpEventListener
import com.dravavia.mesh.Log
import com.dravavia.mesh.MelsaRel

import org.json.JSONObject

/** The mesh cloud calls; paths come from MelsaRel.Option, joined to its baseUrl. */
object MeshHttpAgent {
    private const val TAG = "MeshHttpAgent"

    private fun post(path: String, body: JSONObject, listener: HttpEventListener) {
        Log.d(TAG, "post $path $body")
        GNHttpWrapper.getInstance().POST((MelsaRel.option?.baseUrl ?: "") + path, null, body.toString(), listener)
    }

    /** The reply's "result" when its code is 200, else null. */
    fun resultOf(response: String?): JSONObject? {
        val json = runCatching { JSONObject(response ?: "") }.getOrNull() ?: return null
        return if (json.optInt("code") == 200) json.optJSONObject("result") ?: JSONObject() else null
    }

    fun post(path: String, body: JSONObject, call: (JSONObject?) -> Unit) = post(path, body, object : HttpEventListener {
        override fun onSuccess(url: String?, response: String?) = call(resultOf(response))
        override fun onFailed(code: Int, url: String?, msg: String?) = call(null)
    })

    /** Asks the cloud for the unicast address of a device with elementNumber elements. */
    fun requestUnicastAddress(orderId: String, dn: String, elementNumber: String, listener: HttpEventListener) {
        val body = JSONObject().put("orderId", orderId).put("deviceName", dn).put("elementNumber", elementNumber)
        post(MelsaRel.option?.unicastAddress ?: "", body, listener)
    }

    /** The provisioner's confirmation and random for a device, computed by the cloud, which holds the device's OOB key. */
    fun confirmProvisioner(orderId: String, uuid: String, pid: Int, devicePublicKey: String, call: (JSONObject?) -> Unit) {
        val body = JSONObject().put("orderId", orderId).put("uuid", uuid).put("pid", pid).put("devicePublicKey", devicePublicKey)
        post(MelsaRel.option?.confirmProvisioner ?: "", body, call)
    }

    /** The cloud checks the device's confirmation and random. */
    fun confirmDevice(orderId: String, uuid: String, confirmationDevice: String, randomDevice: String, call: (JSONObject?) -> Unit) {
        val body = JSONObject().put("orderId", orderId).put("uuid", uuid)
            .put("confirmationDevice", confirmationDevice).put("randomDevice", randomDevice)
        post(MelsaRel.option?.confirmDevice ?: "", body, call)
    }
}
