/*
 * Passes outgoing PDUs to the NrfMeshRepository and routes incoming mesh messages to the senders
 * waiting for them in MeshHandler. The constructor installs one message callback on the
 * repository. Vendor status messages are decoded into a map holding the node uuid, the element
 * index, the raw data and the parsed attributes, then matched by transaction id and uuid. Config
 * status messages are matched by a key built from the opcode and the source address. When a sender
 * matches, its pending runnable is removed through MeshHandler.removeRunnable; an unmatched vendor
 * message goes to MeshHelper.deviceMeshMsgCallback instead.
 */
package qk.sdk.mesh.meshsdk.mesh

import java.util.Locale

import kotlin.experimental.and

import no.nordicsemi.android.mesh.logger.MeshLogger
import no.nordicsemi.android.mesh.transport.ConfigAppKeyStatus
import no.nordicsemi.android.mesh.transport.ConfigCompositionDataStatus
import no.nordicsemi.android.mesh.transport.ConfigNodeResetStatus
import no.nordicsemi.android.mesh.transport.ConfigProxyStatus
import no.nordicsemi.android.mesh.transport.MeshMessage
import no.nordicsemi.android.mesh.transport.VendorModelMessageStatus
import no.nordicsemi.android.mesh.utils.MeshParserUtils

import qk.sdk.mesh.meshsdk.MeshHandler
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.MeshOpcodeConstants
import qk.sdk.mesh.meshsdk.bean.MeshState
import qk.sdk.mesh.meshsdk.util.MeshMessageUtil

internal class MeshMessageManager(private val mNrfMeshManager: NrfMeshRepository) {
    companion object {
        private val TAG = MeshMessageManager::class.java.simpleName
    }

    fun sendMeshPdu(dst: Int, message: MeshMessage) {
        MeshLogger.debug(TAG, "sendMeshPdu")

        mNrfMeshManager.createMeshPdu(dst, message)
    }

    init {
        mNrfMeshManager.setMeshMessageCallback {
            // The opcode is printed as uppercase hex with at least two digits, and this same
            // string is the key prefix for the config branches below.
            val opCode = String.format("%02X", it.opCode)
            val src = String.format("%04X", it.src)
            val dst = String.format("%04X", it.dst)
            MeshLogger.debug(TAG, "opcode: $opCode,src: $src,dst: $dst")

            when (it) {
                is VendorModelMessageStatus -> {
                    decodeMessageAndFeedBack(it)
                }

                is ConfigProxyStatus -> {
                    // The key joins the hex opcode with the decimal source address, not the hex
                    // src string above. For example, opcode 0x8003 from address 0x0002 gives
                    // "8003_2", so a sender must be registered under exactly this form to be
                    // found.
                    val key = opCode + "_" + it.src
                    val sender = MeshHandler.getMeshMsgSender(key)
                    sender?.callback?.let { callback ->
                        MeshHandler.removeRunnable(key)
                        // A proxy status with the feature turned off is still an answer, so the
                        // runnable is removed and the caller gets DEVICE_NOT_SUPPORTED.
                        if (it.isProxyFeatureEnabled) callback.invoke(
                            MeshState.SUCCESS, null
                        )
                        else callback.invoke(MeshState.DEVICE_NOT_SUPPORTED, null)
                    }
                }

                is ConfigAppKeyStatus, is ConfigCompositionDataStatus -> {
                    val key = opCode + "_" + it.src
                    val sender = MeshHandler.getMeshMsgSender(key)
                    sender?.callback?.let { callback ->
                        // A failed app key status leaves the sender waiting, so its timeout reports it.
                        if (it is ConfigAppKeyStatus && !it.isSuccessful) {
                            MeshLogger.warn(TAG, "app key status: ${it.statusCode}")
                            return@let
                        }
                        MeshHandler.removeRunnable(key)
                        callback.invoke(
                            MeshState.SUCCESS, null
                        )
                    }
                }

                is ConfigNodeResetStatus -> {
                    val key = opCode + "_" + it.src
                    val sender = MeshHandler.getMeshMsgSender(key)
                    sender?.callback?.let { callback ->
                        MeshHandler.removeRunnable(key)
                        callback.invoke(
                            MeshState.SUCCESS, null
                        )
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Parameters are laid out as one transaction-id byte followed by repeated records, each a type
     * of ATTR_LEN bytes and then a value whose length comes from MeshHelper.meshMsgConfigMap. The
     * method returns silently if the node, its uuid or the parameters are missing.
     */
    private fun decodeMessageAndFeedBack(message: VendorModelMessageStatus) {
        val src = message.src
        val node = mNrfMeshManager.getMMeshNetwork()?.getNode(src) ?: return
        val uuid = node.uuid?.uppercase(Locale.getDefault()) ?: return

//        src 当前设备 (源地址)，一般为 node 的首个 ele 的 unicastAddress, 此 src 为当前 message 是哪一个 ele 发出来的，目前照此拿 arrayId，也就是 eleIndex
        val eleIndex = node.getElementIndexByAddress(src)
        val dataMap = HashMap<String, Any>()
        dataMap["uuid"] = uuid
        dataMap["element_index"] = eleIndex
        if (message.parameters.isEmpty()) return
        // Everything after the transaction id counts as data; for example, 5 parameter bytes leave
        // 4.
        val handledDataLen = message.parameters.size - 1
        if (handledDataLen > 0) {
            val handledData = ByteArray(handledDataLen)
            System.arraycopy(message.parameters, 1, handledData, 0, message.parameters.size - 1)
            dataMap["data"] = handledData

            val configMap = MeshHelper.meshMsgConfigMap
            configMap?.let {
                var index = 0
                // At least two bytes must remain to read a type. For example, data 00 81 AA BB
                // with a configured length of 2 decodes one record with value AA BB, and index
                // moves to 4, which ends the loop.
                while (index + 1 < handledDataLen) {
                    val attrType = attrTypeDecode(handledData[index + 1], handledData[index])
                    val attrLen = it[attrType]
                    // An unknown type or a zero length stops parsing, because the next record's
                    // start cannot be found; attributes parsed before this point stay in the map.
                    if (attrLen == null || attrLen == 0) {
                        MeshLogger.warn(TAG, "attr type: $attrType,value length not config")
                        break
                    }
                    // A negative length, or a value that would run past the data, also stops
                    // parsing instead of overflowing the array copy.
                    if (attrLen < 0 || index + MeshOpcodeConstants.ATTR_LEN + attrLen > handledDataLen) {
                        MeshLogger.warn(TAG, "attr type: $attrType,value length exceeds data length")
                        break
                    }

                    val tempValue = ByteArray(attrLen)
                    System.arraycopy(handledData, index + MeshOpcodeConstants.ATTR_LEN, tempValue, 0, attrLen)
                    dataMap[attrType] = tempValue

                    index += attrLen + MeshOpcodeConstants.ATTR_LEN
                }
            }
        }

        val tId = String.format("%02X", message.parameters[0])
        MeshLogger.debug(TAG, "tid: $tId,dataMap: $dataMap")
        // The tid is read from byte 0 even when no attributes were parsed, so a reply with only a
        // tid still reaches its sender.
        val key = MeshMessageUtil.generateCallbackKey(tId, uuid)

        val sender = MeshHandler.getMeshMsgSender(key)
        // A message with no waiting sender is treated as a report the device sent on its own and
        // is passed to the global device callback.
        if (sender == null || sender.callback == null) {
            MeshHelper.deviceMeshMsgCallback?.invoke(dataMap)
            return
        }
        sender.callback?.invoke(MeshState.SUCCESS, dataMap)
        // A sender with auto-remove off stays registered and also receives later replies under the
        // same key.
        if (sender.isAutoRemoveCallback) MeshHandler.removeRunnable(key)
    }

    /**
     * The two bytes are swapped and the top bit of the second input byte is cleared. For example,
     * inputs 0x81 and 0x00 give the bytes 01 00 in hex form.
     */
    private fun attrTypeDecode(byte1: Byte, byte2: Byte): String {
        val attrType = byte1.and(0x7F)
        return MeshParserUtils.bytesToHex(
            byteArrayOf(
                attrType,
                byte2
            ),
            false
        )
    }
}
