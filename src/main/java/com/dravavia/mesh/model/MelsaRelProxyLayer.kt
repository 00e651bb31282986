/*
 * Wraps the MeshHelper mesh SDK so callers can address devices by identifier strings, which are
 * turned into node UUIDs with MeshUtils.identify2UUID, or by unicast address. The two private
 * QKMapCallback overloads turn the SDK's (MeshState, Map) callbacks into MeshResult or
 * OnCompleteListener results. Deleting a device can be followed by an HTTP request for a unicast
 * address through MeshHttpAgent, and that request's outcome then becomes the caller's result.
 * Provisioning, key and node-list methods mostly forward straight to the SDK.
 */
package com.dravavia.mesh.model

import android.app.Application

import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.callback.GNCallback

import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.mesh.Log
import com.dravavia.mesh.listener.CallbackMsg
import com.dravavia.mesh.listener.MeshMessageCallBack
import com.dravavia.mesh.listener.MeshResult
import com.dravavia.mesh.listener.OnCompleteListener
import com.dravavia.mesh.listener.onResult
import com.dravavia.mesh.sdk.MelsaRelNetWorkHelper
import com.dravavia.mesh.utils.MeshHttpAgent
import com.dravavia.mesh.utils.MeshUtils

import no.nordicsemi.android.mesh.NetworkKey
import no.nordicsemi.android.mesh.logger.MeshLogger
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode
import no.nordicsemi.android.mesh.utils.AuthenticationOOBMethods

import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.bean.MeshState
import qk.sdk.mesh.meshsdk.util.MeshMessageUtil

/**
 * mesh sdk（MeshHelper）的代理层
 */
internal object MelsaRelProxyLayer {
    private const val TAG:String = "MelsaRelProxyLayer"

    /**
     * Holds the same object as MeshHelper, so calls through sdk and calls through MeshHelper reach
     * the same state.
     */
    private val sdk:MeshHelper = MeshHelper

    /**
     * Builds the result map from the state's code and message first, then adds the bean's entries.
     * A bean key "code" or "message" therefore overwrites the state's value: state code 200 with
     * bean {code=201} reports 201.
     */
    private fun QKMapCallback(callback: MeshMessageCallBack):(meshState:MeshState,bean:Map<String,Any>?) -> Unit {
        return { meshState, bean ->
            Log.d(TAG, "on receiver status($meshState) map($bean)")
            meshState.let {
                val map = mutableMapOf<String, Any?>("code" to it.code, "message" to it.msg)
                bean?.let {
                    map.putAll(bean)
                }
                callback.onResult(map)
            }
        }
    }

    /**
     * Passes meshState.code to the listener unchanged, even if the bean holds its own "code". The
     * message is the stringified MeshResult parsed from the merged map.
     */
    private fun QKMapCallback(callback: OnCompleteListener): (meshState:MeshState,bean:Map<String,Any>?) -> Unit {
        return { meshState, bean ->
            Log.d(TAG, "on receiver status($meshState) map($bean)")
            val map = mutableMapOf<String, Any?>("code" to meshState.code, "message" to meshState.msg)
            bean?.let {
                map.putAll(it)
            }
            callback.onComplete(meshState.code, ObjectTool.stringify(MeshResult.parse(map).result))
        }
    }

    /**
     * 获取 deviceIdentify 对应的 node
     */
    fun getNodeByIdentify(deviceIdentify:String): ProvisionedMeshNode? {
        Log.d(TAG, "getNodeByIdentify:$deviceIdentify")
        // Returns null when no provisioned node matches the converted UUID, so every caller below
        // has to handle null.
        return MeshHelper.getNode(MeshUtils.identify2UUID(deviceIdentify))
    }

    fun getUnicastAddress(dn:String): Int?{
        Log.d(TAG, "getUnicastAddress")
        return getNodeByIdentify(dn)?.unicastAddress
    }

    /**
     * 发送消息
     */
    fun sendTargetDeviceMessage(deviceName:String,
                                elementIndex:Int,
                                opcode:String,
                                paramHex:String?,
                                callback: MeshMessageCallBack,
                                retry:Boolean,
                                timeoutMillis:Long,
                                msgId:String?){

        Log.d(TAG, "sendTargetDeviceMessage:mac=$deviceName;element=$elementIndex;opcode=$opcode;value=$paramHex")
        // With no payload nothing is sent, and the callback gets code 100 with a message saying
        // the data format is wrong.
        if(paramHex == null){
            callback.onResult(MeshResult.parse(CallbackMsg(100, "数据格式不对")))
            return
        }

        // Passes the caller's retry flag, timeout and msgId through, with replies routed via the
        // map adapter.
        MeshHelper.sendDeviceMessage(
            MeshUtils.identify2UUID(deviceName),
            elementIndex,
            opcode,
            paramHex,
            QKMapCallback(callback),
            true,
            retry,
            timeoutMillis,
            msgId
        )

    }

    /**
     * Builds the payload from attribute pairs and always requests retries. A null list is not
     * rejected here: it becomes an empty payload and is still sent.
     */
    fun sendTargetDeviceMessage(
        deviceName:String,
        elementIndex:Int,
        opcode:String,
        params:List<Pair<String,String?>>?,
        callback: MeshMessageCallBack
    ){
        // Example: [("0102", "AB"), ("05", null)] becomes "0201" + "AB" + "05" + "", which is
        // "0201AB05".
        val valueString = combineAttTypeAndAttValue(params)
        MeshHelper.sendDeviceMessage(
            MeshUtils.identify2UUID(deviceName),
            elementIndex,
            opcode,
            valueString,
            QKMapCallback(callback),
            true,
            true
        )

    }

    fun sendGroupMessage(address: Int, opcode: String, sendHexAttr: String, sendCount: Int) {
        Log.d(
            TAG,
            "sendGroupMessage==> send $sendHexAttr by $opcode to $address send $sendCount times"
        )
        MeshHelper.sendGroupMessage(
            address,
            opcode,
            sendHexAttr,
            sendCount
        )
    }

    /**
     * The callback gets true only when the SDK reports code 200. Any other code gives false.
     */
    fun createNetworkKey(networkKey:String,appKey:String?,call:(b:Boolean) -> Unit) {
        Log.d(TAG, "createNetworkKey")
        MeshHelper.createNetworkKey(networkKey,appKey){
            call(it.code == 200)
        }
    }

    fun subData(listener:(MeshResult) -> Unit) {
        Log.d(TAG, "subData")
        Log.d(TAG, "Start subData")
        // 注册订阅
        MeshHelper.createGroup(
            0xF000,
            "F000"
        )
        MeshHelper.subscribeDeviceMeshMessage { message ->
            val parse = MeshResult.parse(message)
            Log.d(TAG, "subData 订阅收到消息：$parse")
            listener(parse)
        }
    }


    /**
     * Uses the identifier as given, without the toDeviceName conversion that deleteMeshDevice
     * applies. A missing node is reported as code 100.
     */
    fun resetNode(mac:String,callback: OnCompleteListener) {
        val node = getNodeByIdentify(mac)

        if (null == node) {
            callback.onComplete(100, "节点不存在")
            return
        }

        MeshHelper.resetNode(node, QKMapCallback(callback))
    }


    fun deleteMeshDevice(orderId: String, mac:String, elementNumber: String,callback:OnCompleteListener) {
        Log.d(TAG, "deleteMeshDevice")
        // The mac goes through BleUtils.toDeviceName before the lookup.
        val node = getNodeByIdentify(BleUtils.toDeviceName(mac))
        // A missing node is reported as code 100 without contacting the device.
        if (null == node) {
            callback.onComplete(100, "节点不存在")
            return
        }
        MeshHelper.deleteNode(node ,callback = { meshState: MeshState ->
            Log.d("${TAG}deleteMeshDevice $meshState")
            if (orderId.isNotEmpty() && elementNumber.isNotEmpty()) {
                // When orderId and elementNumber are both non-empty, the delete result is dropped
                // whatever its code. The listener then gets only the outcome of the
                // unicast-address request.
                requestUnicastAddress(orderId, mac, elementNumber, callback)
            } else {
                callback.onComplete(meshState.code, meshState.msg)
            }

        })

    }

    /**
     * Does nothing if no node matches, and no result is reported either way.
     */
    fun deleteNode(mac:String) {
        val node: ProvisionedMeshNode? = getNodeByIdentify(BleUtils.toDeviceName(mac))
        if (null == node) {
            return
        }

        MeshHelper.deleteNode(node)
    }

    fun deleteNodeByUnicast(unicastAddress: Int){
        // Looks the node up by unicast address rather than by identifier. A miss is only logged.
        val node = MeshHelper.getNode(unicastAddress)
        if (null == node) {
            Log.d(TAG, "node 未找到")
            return
        }
        MeshHelper.deleteNode(node)
    }

    /**
     * orderId 订单id
     * dn 设备唯一标识
     */
    internal fun requestUnicastAddress(orderId: String, dn: String, elementNumber: String, listener: OnCompleteListener) {
        Log.d(TAG, "Start requestUnicastAddress $dn")
        // The identifier is converted to a device name before the request, and the listener is
        // wrapped so it gets the HTTP outcome.
        MeshHttpAgent.requestUnicastAddress(
            orderId,
            BleUtils.toDeviceName(dn),
            elementNumber,
            UnicastAddressCallback(listener)
        )
    }

    fun setCurrentNetWorkKey(networkKey: String) {
        Log.d(TAG, "setCurrentNetWorkKey")
        MeshHelper.setCurrentNetworkKey(networkKey)
    }

    fun isConnected(): Boolean {
        val connected = MeshHelper.isConnected()
        Log.d(TAG, "isConnected:$connected")
        return connected
    }

    /**
     * Sets up the SDK and routes every SDK log message to Log.d, ignoring the level argument.
     */
    fun init(application: Application,logEnable: Boolean,companyIdentifier: Int){
        Log.d(TAG, "init")
        MeshHelper.init(application,logEnable,companyIdentifier,300)
        MeshLogger.setLogHandler { _: Int, tag: String, message: String ->
            Log.d(tag, message)
        }
    }

    fun getNodeUUIDByIdentify(dn: String): String? {
        Log.d(TAG, "getNodeUUIDByIdentify: ")
        return getNodeByIdentify(dn)?.uuid
    }

    fun getCurrentNetworkKeyStr(): String {
        // A null current key becomes an empty string. The log line also prints the key cached by
        // MelsaRelNetWorkHelper next to it for comparison.
        val networkKeyStr = sdk.getCurrentNetworkKey() ?: ""
        Log.d(TAG, "currentNetworkKeyStr:$networkKeyStr,cache(${MelsaRelNetWorkHelper.getNetworkKey()})")
        return networkKeyStr
    }

    fun getNetworkKey(networkKey:String): NetworkKey? {
        return sdk.getNetworkKey(networkKey)
    }

    fun getCurrentNetworkKey(): ByteArray? {
        // Chains the current key string to its NetworkKey and then to the raw key bytes. The
        // result is null when no NetworkKey matches the string.
        return getNetworkKey(getCurrentNetworkKeyStr())?.key
    }

    fun getAllProvisionedAddress(): List<String?> {
        Log.d(TAG, "getAllProvisionedAddress: ")
        // Maps each node's UUID to an address id. A null node list from the SDK gives an empty
        // list.
        return MeshHelper.getAllNode()?.map {
            MeshUtils.getAddressIdByUUID((it.uuid))
        } ?: ArrayList()
    }

    fun disConnect() {
        MeshHelper.disConnect()
    }

    /**
     * Sends opcode "11" with payload "000F" to element 0. The outcome is only logged and never
     * reported to a caller.
     */
    fun removeGroup(mac: String) {
        // The identifier goes through identify2UUID, as elsewhere, so the node is found.
        MeshHelper.sendDeviceMessage(MeshUtils.identify2UUID(mac), 0, "11", "000F", { meshState, _ ->
            Log.d(TAG, ObjectTool.stringify(meshState))
        })
    }

    fun resetMeshDevice(address: String, callback: GNCallback<Boolean>) {
        val node = getNodeByIdentify(address)
        // With no node for the address, false is reported (code 100) and no reset is sent.
        if (node == null){
            callback.callGNCallback(false, false)
            return
        }
        // The node is deleted locally only when the reset reports 200. The callback is invoked
        // once the reset returns, with success only for 200.
        MeshHelper.resetNode(node){ meshState, bean ->
            if (meshState.code == 200){
                // The local delete passes a null callback, so its outcome is not observed.
                MeshHelper.deleteNode(node,null)
            }
            // Both arguments carry the same flag, true only for code 200.
            callback.callGNCallback(meshState.code == 200, meshState.code == 200)
        }
    }

    fun generateTid() = MeshMessageUtil.getNextMeshMessageTid()

    /**
     * A null node list from the SDK becomes an empty list.
     */
    fun getAllNode(): List<ProvisionedMeshNode> = MeshHelper.getAllNode() ?: emptyList()

    /**
     * For each pair, appends the byte-reversed first value and then the second value, with null
     * treated as empty. A null or empty list gives "".
     */
    private fun combineAttTypeAndAttValue(kayDataList: List<Pair<String, String?>>?):String{
        val sb = StringBuilder()
        kayDataList?.forEach{
            sb.apply {
                append(stringReversedToLittleEndian(it.first))
                append(it.second ?: "")
            }
        }
        return sb.toString()
    }

    /**
     * 按字节（两个字符）反转数据顺序
     */
    private fun stringReversedToLittleEndian(valueString: String): String {
        // Only strings with an even length greater than 2 are reversed. "A1B2C3" becomes "C3B2A1",
        // while "AB" and "ABC" are returned unchanged.
        return if (valueString.length > 2 && valueString.length % 2 == 0) {
            with(StringBuilder()) {
                // Puts a dash after every two characters, so "0102" becomes "01-02-" and then
                // splits into ["01", "02", ""]. The trailing empty element is appended first and
                // adds nothing.
                val replace = valueString.replace("(.{2})".toRegex(), "$1-")
                val split = replace.split("-".toRegex()).toTypedArray()
                for (i in split.indices.reversed()) {
                    append(split[i])
                }
                toString()
            }
        } else valueString
    }

    fun destroyProvisioningData(uuid: String?) = sdk.destroyProvisioningData(uuid)

    fun identifyNode(device: ExtendedBluetoothDevice, callback: (MeshState, Map<String, Any>?) -> Unit) = sdk.identifyNode(device,callback)

    fun setUnprovisionedNodeUnicastAddress(uuid: String, unicastAddress: Int, callback: (MeshState) -> Unit) = sdk.setUnprovisionedNodeUnicastAddress(uuid, unicastAddress, callback)

    fun startProvision(
        device: ExtendedBluetoothDevice,
        staticOobAuthentication: AuthenticationOOBMethods,
        callback: (MeshState, Map<String, Any>?) -> Unit,
    ) = sdk.startProvision(device, staticOobAuthentication, callback)

    fun sendProvisioningConfirmation(uuid: String, confirmationProvisioner: String, randomProvisioner: String) = sdk.sendProvisioningConfirmation(uuid, confirmationProvisioner, randomProvisioner)

    fun sendProvisioningData(uuid: String) = sdk.sendProvisioningData(uuid)

    /**
     * Converts the identifier to a node UUID before binding, like the message-sending methods do.
     */
    fun bindApplicationKey(address: String, callback: (MeshState) -> Unit) = sdk.bindApplicationKey(MeshUtils.identify2UUID(address), callback)

    /**
     * Returns the application keys the SDK holds for the given network key string.
     */
    fun getApplicationKeyByNetworkKey(currentNetworkKeyStr: String): List<String> = sdk.getApplicationKey(currentNetworkKeyStr)

}
