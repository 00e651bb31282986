package com.dravavia.mesh.sdk

import com.dravavia.mesh.Log
import com.dravavia.mesh.MelsaRel
import com.dravavia.mesh.utils.MeshHttpAgent

import org.json.JSONObject

import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.MeshState

/** The mesh network on the cloud side: its keys, reset, and the provisioner's sequence and IV index. */
object MelsaRelNetWorkHelper {
    private const val TAG = "MelsaRelNetWorkHelper"

    var appKey: String = ""
        private set
    @get:JvmName("networkKeyValue")
    var networkKey: String = ""
        private set

    fun getNetworkKey(): String = networkKey

    /**
     * The cloud gives the order a new network (networkKey, appKey); the local network is reset and
     * takes these keys. call(false) when the cloud or the key setup fails.
     */
    fun resetNetWork(orderId: String, call: (Boolean) -> Unit) {
        MeshHttpAgent.post(MelsaRel.option?.networks ?: "", JSONObject().put("orderId", orderId)) { result ->
            val net = result?.optString("networkKey").orEmpty()
            val app = result?.optString("appKey").orEmpty()
            Log.d(TAG, "resetNetWork($orderId) cloud:${result != null}")
            if (net.isEmpty()) return@post call(false)
            MeshHelper.resetMeshNetwork()
            MeshHelper.createNetworkKey(net, app) { state ->
                if (state == MeshState.SUCCESS) {
                    MeshHelper.setCurrentNetworkKey(net)
                    networkKey = net
                    appKey = app
                }
                call(state == MeshState.SUCCESS)
            }
        }
    }

    fun uploadSequence(sequence: Int) =
        MeshHttpAgent.post(MelsaRel.option?.provisionerSeq ?: "", JSONObject().put("seq", sequence)) {}

    fun uploadIvIndex(ivIndex: Int) =
        MeshHttpAgent.post(MelsaRel.option?.ivIndexPath ?: "", JSONObject().put("ivIndex", ivIndex)) {}
}
