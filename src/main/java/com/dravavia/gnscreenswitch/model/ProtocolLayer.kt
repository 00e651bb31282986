/*
 * Builds the byte frames sent to a screen device and parses the frames it returns. Each request is
 * a Protocol object: getSendPayload yields a frame whose outer TLV tag is CMD, usually wrapping an
 * inner TLV whose tag names the operation. parseReceiver turns the reply into a GNBody with code
 * 200 on success and 100 or above on failure. Every ConfigProtocol request keeps the default reply
 * command 0x2F and sets its reply type to the first inner tag it sends. Replies are read at fixed
 * offsets: bytes 3 and 5 act as lengths, and the payload starts at offset 7.
 */
package com.dravavia.gnscreenswitch.model

import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.ArrayTool.add
import cn.com.dravavia.utils.ArrayTool.subArray
import cn.com.dravavia.utils.DigitalUtils
import cn.com.dravavia.utils.HexUtil
import cn.com.dravavia.utils.NumberHelper
import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.TLVHelper
import cn.com.dravavia.utils.VersionUtils
import cn.com.dravavia.utils.callback.GNBody
import com.blankj.utilcode.util.ArrayUtils
import com.dravavia.gnscreenswitch.Log
import com.dravavia.gnscreenswitch.bean.ScreenDeviceViewBean
import com.dravavia.gnscreenswitch.bean.ScreenSceneViewBean
import com.dravavia.gnscreenswitch.bean.VersionBean
import org.json.JSONArray
import org.json.JSONObject

object ProtocolLayer {

    private const val TAG = "ProtocolLayer"

    /**
     * Outer TLV tag shared by every request frame built here; the operation is carried by the
     * inner tag or payload byte.
     */
    private const val CMD: Byte = 0x08

    /**
     * Reads the value through its string form, so numbers and numeric strings both work; a missing
     * key or unparseable text gives 0.0, e.g. "12.7" gives 12.7 and "abc" gives 0.0.
     */
    fun <K, V> Map<K, V>.getDouble(key: K) : Double{
        return (this[key]?.toString()?.toDoubleOrNull() ?: 0).toDouble()
    }
    /**
     * Truncates toward zero after getDouble, so "12.7" becomes 12 and a missing key becomes 0;
     * these values feed the big-endian fields below.
     */
    fun <K, V> Map<K, V>.getInt(key: K) : Int{
        return getDouble(key).toInt()
    }
    /**
     * List form of the same lenient parse; unlike the map form, the index must exist or the list
     * access throws.
     */
    fun <T> List<T>.getDouble(index: Int) : Double{
        return (this[index].toString().toDoubleOrNull() ?: 0).toDouble()
    }
    fun <T> List<T>.getInt(index: Int) : Int{
        return getDouble(index).toInt()
    }
    /**
     * getReceiverCMD and getReceiverType name the reply command and type that belong to this
     * request; config replies use the default 0x2F.
     */
    interface Protocol<T> {
        fun getSendPayload(): ByteArray
        fun parseReceiver(data: ByteArray): GNBody<T>
        fun getReceiverCMD(): Int = 0x2F
        fun getReceiverType(): Byte
    }

    data class ConfigResponse(
        val type: Byte,
        val widgetIndex: Byte,
        val widgetId: Int,
        val status: Byte,
    )
    /**
     * Needs at least 12 bytes so offset 11 exists; shorter replies give null, which ConfigProtocol
     * reports as code 100. The widget id is the hex text of the bytes from offset 9 read in base
     * 16, so bytes 01 2C give 300.
     */
    private fun parseConfigResponse(data: ByteArray): ConfigResponse? {
        if (data.size < 12) {
            return null
        }

        return ConfigResponse(
            type = data[7],
            widgetIndex = data[8],
            widgetId = data.subArray(9, 11).let {
                HexUtil.bytes2HexStr(it).toInt(16)
            },
            status = data[11],
        )
    }

    /**
     * The byte at offset 5 is taken as a length and added to 5 to give the last payload offset, so
     * a value of 10 gives 15.
     */
    private fun getLastIndex(data: ByteArray): Int {
        return data[5] + 5
    }

    /**
     * Builds the 0x22 enable-scene TLV: the 2-byte widget id, then each scene id in 2 bytes
     * big-endian. For example, widget 5 with scenes [1, 2] gives 00 05 00 01 00 02. An empty list
     * gives no TLV, so the frame carries an empty CMD payload.
     */
    private fun getEnableScene(widgetId: Int, enableScene: List<Any>): ByteArray {
        if (enableScene.isEmpty()) {
            return byteArrayOf()
        }

        val payload = mutableListOf<Byte>().apply {
            addAll(DigitalUtils.toByteListBig(widgetId, 2))
            for (i in enableScene.indices) {
                addAll(DigitalUtils.toByteListBig((enableScene.getInt(i)), 2))
            }
        }

        return TLVHelper.get(0x22, payload).toByteArray()
    }

    /**
     * Builds the 0x29 position TLV: widget id (2 bytes), scene_id (2), position_count (1), then
     * each position_id entry in 2 bytes. The count is taken from the map as given and is not
     * compared to the list length.
     */
    private fun setViewPosition(widgetId: Int, enableScene: Map<String, Any>): ByteArray {
        val payload = mutableListOf<Byte>().apply {
            addAll(DigitalUtils.toByteListBig(widgetId, 2))
            addAll(DigitalUtils.toByteListBig((enableScene.getInt("scene_id")), 2))
            addAll(DigitalUtils.toByteListBig((enableScene.getInt("position_count")), 1))

            // A missing position_id returns from setViewPosition itself, not just from the apply
            // block, so the whole result is empty and none of the fields above are sent.
            val positionId = enableScene["position_id"] as List<Any>? ?: return byteArrayOf()
            for (i in positionId.indices) {
                addAll(DigitalUtils.toByteListBig((positionId.getInt(i)), 2))
            }
        }

        return TLVHelper.get(0x29, payload).toByteArray()
    }

    /**
     * Builds the add-scene frame: a 0x25 TLV holding the scene record, followed by the 0x23 name
     * TLV, both inside one CMD TLV.
     */
    private fun getAddSceneView(scene: ScreenSceneViewBean): ByteArray {
        Log.d(TAG, "getAddSceneView:" + scene)
        val payload = mutableListOf<Byte>().apply {
            // Record header: sort index (1 byte, low 8 bits), then widget id, icon id and address
            // (2 bytes each).
            add(scene.sortIndex.toByte())
            addAll(DigitalUtils.toByteListBig(scene.widgetId, 2))
            addAll(DigitalUtils.toByteListBig(scene.iconId, 2))
            addAll(DigitalUtils.toByteListBig(scene.address, 2))

            val tlvBody = mutableListOf<Byte>()
            // Address 0xF000 selects the event form: a 1-byte event id, then sceneId decoded from
            // hex text. Any other address reads sceneId as a decimal number (toInt throws on
            // non-numeric text), then writes the position count and the 2-byte position ids.
            if (scene.address == 0xF000) {
                tlvBody.addAll(DigitalUtils.toByteListBig(scene.scene.eventId, 1))
                val byteIds = HexUtil.hexStr2Bytes(scene.scene.sceneId)
                tlvBody.addAll(byteIds.toList())
            } else {
                tlvBody.addAll(DigitalUtils.toByteListBig(scene.scene.sceneId.toInt(), 2))
                tlvBody.addAll(DigitalUtils.toByteListBig(scene.scene.positionCount, 1))
                for (positionId in scene.scene.positionId ?: listOf()) {
                    tlvBody.addAll(DigitalUtils.toByteListBig(positionId, 2))
                }
            }

            // Type (2 bytes) and body length (1 byte) come before the body. For example, a body of
            // a 2-byte scene id, a count of 1 and one position id is 5 bytes, written as 05.
            addAll(DigitalUtils.toByteListBig(scene.scene.type, 2))
            addAll(DigitalUtils.toByteListBig(tlvBody.size, 1))
            addAll(tlvBody)
        }

        val body = mutableListOf<Byte>().apply {
            addAll(TLVHelper.get(0x25, payload))
            addAll(getNameList(scene.widgetId, scene.name))
        }

        return TLVHelper.get(CMD, body).toByteArray()
    }

    /**
     * Builds the 0x23 name TLV: the 2-byte widget id, then the name as UTF-8 bytes (the default
     * charset of toByteArray).
     */
    private  fun getNameList(widgetId: Int, name: String): List<Byte> {
        val payload = mutableListOf<Byte>().apply {
            addAll(DigitalUtils.toByteListBig(widgetId, 2))
            addAll(name.toByteArray().toList())
        }
        return TLVHelper.get(0x23, payload)
    }

    /**
     * The CMD TLV holds, in order: the 0x21 element TLV, the optional 0x22 enable-scene TLV, the
     * 0x23 name TLV, and the optional 0x2A device-name and 0x2B element-id TLVs. Each optional TLV
     * is left out entirely when its source is empty.
     */
    fun getAddDeviceView(device: ScreenDeviceViewBean): ByteArray {
        Log.d(TAG, "getAddDeviceView:" + device)
        val payload = mutableListOf<Byte>().apply {
            // Header: sort index (1 byte), widget id and icon id (2 bytes each), then pid (4
            // bytes).
            add(device.sortIndex.toByte())
            addAll(DigitalUtils.toByteListBig(device.widgetId.toInt(), 2))
            addAll(DigitalUtils.toByteListBig(device.iconId.toInt(), 2))
            addAll(DigitalUtils.toByteListBig(device.pid.toInt(), 4))

            // The flag byte is 0 only when isSmartLight is 1; any other value writes 1.
            add(if (device.isSmartLight == 1) 0 else 1)
            // The element count takes one byte, and every element's 2-byte address is written
            // before any attribute data.
            add(device.element.size.toByte())
            for (i in 0 until device.element.size) {
                addAll(DigitalUtils.toByteListBig(device.element[i].address, 2))
            }

            // Then one TLV per element, tagged with its index (0, 1, ...). Each holds its
            // attribute models as type (2 bytes), length (1 byte) and a value written in exactly
            // that many bytes.
            for (i in 0 until device.element.size) {
                val attr = device.getAttrModels(i)
                val tlvBody = mutableListOf<Byte>()
                for (j in attr.indices) {
                    val model = attr[j]
                    tlvBody.addAll(DigitalUtils.toByteListBig(model.type, 2))
                    tlvBody.add(model.length.toByte())
                    tlvBody.addAll(DigitalUtils.toByteListBig(model.value, model.length))
                }
                // This local device shadows the parameter only inside the loop body; the code
                // after the loop uses the parameter again.
                val device = TLVHelper.get(i.toByte(), tlvBody)
                addAll(device)
            }
        }

        val tlvElement = TLVHelper.get(0x21, payload)

        // Same layout as getEnableScene, built inline because the enableScene entries are
        // converted with toInt here.
        val tlvEnableScene: List<Byte> = if(device.enableScene.isNotEmpty()) {
            val tlvBody = mutableListOf<Byte>().apply {
                addAll(DigitalUtils.toByteListBig(device.widgetId.toInt(), 2))
                for (i in 0 until device.enableScene.size) {
                    addAll(DigitalUtils.toByteListBig(device.enableScene[i].toInt(), 2))
                }
            }
            TLVHelper.get(0x22, tlvBody)
        }else mutableListOf()

        val tlvName = mutableListOf<Byte>().apply {
            addAll(DigitalUtils.toByteListBig(device.widgetId.toInt(), 2))
            addAll(device.name.toByteArray().toList())
        }
        val viewName = TLVHelper.get(0x23, tlvName)

        // The device name is hex text decoded to raw bytes, while the element id below is sent as
        // its character bytes.
        val tlvDeviceName:List<Byte> = if(device.getDeviceName().isNotEmpty()) {
            val tlvBody = mutableListOf<Byte>().apply {
                addAll(DigitalUtils.toByteListBig(device.widgetId.toInt(), 2))
                addAll(NumberHelper.hexToByteArray(device.getDeviceName()).toList())
            }
            TLVHelper.get(0x2A, tlvBody)
        }else mutableListOf()

        val tlvElementId:List<Byte> = if(device.getElementId().isNotEmpty()) {
            val tlvBody = mutableListOf<Byte>().apply {
                addAll(DigitalUtils.toByteListBig(device.widgetId.toInt(), 2))
                addAll(device.getElementId().toByteArray().toList())
            }
            TLVHelper.get(0x2B, tlvBody)
        }else mutableListOf()

        val body = mutableListOf<Byte>().apply {
            addAll(tlvElement)
            addAll(tlvEnableScene)
            addAll(viewName)
            addAll(tlvDeviceName)
            addAll(tlvElementId)
        }
        return TLVHelper.get(CMD, body).toByteArray()
    }

    fun getViewListArrangement(): Protocol<JSONObject> {
        return object : Protocol<JSONObject> {

            /**
             * Built once when the object is created, so every getSendPayload call returns the same
             * array instance.
             */
            private val sendBody: ByteArray = build()

            override fun getSendPayload(): ByteArray {
                return sendBody
            }

            override fun parseReceiver(data: ByteArray): GNBody<JSONObject> {
                // Replies shorter than 11 bytes cannot hold the count byte at offset 10, so they
                // give code 100 with a message.
                if (data.size < 11) {
                    return GNBody(JSONObject(), 100, message = "数据格式不对")
                }

                val ret = JSONObject()
                val idArrayJson = JSONArray()

                val lastIndex = getLastIndex(data)
                // The slice runs from offset 7 through the last payload byte. A null slice, or one
                // too short to hold the count at index 3, gives code 100.
                val dataArray = ArrayUtils.subArray(data, 7, lastIndex + 1)?.takeIf { it.size >= 4 } ?: return GNBody(ret, 100)

                // Byte 3 of the slice (offset 10 of the reply) is the entry count. Zero gives code
                // 200 with an empty object, so there is no widgetids key.
                if (dataArray[3].toInt() == 0x00) {
                    //容器空的！
                    return GNBody(ret, 200)
                }

                // Ids start at slice index 4, two bytes each, and are passed to byteArrayToInt
                // with the second byte first.
                for (i in 4 until dataArray.size step 2) {
                    idArrayJson.put(DigitalUtils.byteArrayToInt(byteArrayOf(dataArray[i + 1], dataArray[i])))
                }
                ret.put("widgetids", idArrayJson)
                ret.put("flag", "flag")
                return GNBody(ret, 200)
            }

            /**
             * The single payload byte 0x10 under the CMD tag selects the view-list query.
             */
            private fun build(): ByteArray {
                val payload = byteArrayOf(0x10)
                return TLVHelper.get(CMD, payload)
            }

            /**
             * Reply command 0x11 with type 0x00 marks the answer to this query.
             */
            override fun getReceiverCMD(): Int = 0x11

            override fun getReceiverType(): Byte = 0x00
        }
    }

    /**
     * Shared reply parser for the config requests below; the reply's status byte picks the result
     * code.
     */
    abstract class ConfigProtocol : Protocol<String> {
        override fun parseReceiver(data: ByteArray): GNBody<String> {
            val res = parseConfigResponse(data) ?: return GNBody("", 100, message = "数据格式不对")
            // Zero status gives 200, and a positive status gives 100 plus the status, e.g. status
            // 3 gives 103. Both carry the stringified ConfigResponse.
            if (res.status > 0) {
                return GNBody(ObjectTool.stringify(res), 100 + res.status, "", "", "", "")
            } else {
                return GNBody(ObjectTool.stringify(res), 200)
            }
        }
    }

    fun getVersion(): Protocol<VersionBean> {
        return object : Protocol<VersionBean> {
            private val sendBody = TLVHelper.get(CMD, byteArrayOf(0x30))

            override fun getSendPayload(): ByteArray {
                return sendBody
            }

            override fun parseReceiver(data: ByteArray): GNBody<VersionBean> {
                if (data.size < 5) {
                    return GNBody(VersionBean(), 100,message = "数据格式不对")
                }

                // The version block runs from offset 7 up to the byte at offset 3 plus 4. It is
                // read as three 4-byte integers (app, system, hardware), each turned into a
                // version string.
                val versionData = data.subArray(7, data[3] + 4)
                val app = VersionUtils.intVersionToStrVersion(ArrayTool.toInt(versionData.subArray(0, 4)))
                val system = VersionUtils.intVersionToStrVersion(ArrayTool.toInt(versionData.subArray(4, 8)))
                val hardware = VersionUtils.intVersionToStrVersion(ArrayTool.toInt(versionData.subArray(8, 12)))
                val versionBean = VersionBean(app, system, hardware)
                return GNBody(versionBean, 200)
            }

            override fun getReceiverCMD(): Int = 0x31

            override fun getReceiverType(): Byte = 0x00
        }
    }

    /**
     * The name TLV is rebuilt on every getSendPayload call; the other config requests below also
     * build their frames on each call.
     */
    fun updateViewName(widgetId: Int, name: String): Protocol<String> {
        return object : ConfigProtocol() {
            override fun getSendPayload(): ByteArray {
                val payload = getNameList(widgetId, name).toByteArray()
                return TLVHelper.get(CMD, payload)
            }

            override fun getReceiverType(): Byte = 0x23
        }
    }

    /**
     * The inner tag comes from getReceiverType, so the tag sent and the type expected back are
     * both 0x24. The payload is the widget id, then the icon id, 2 bytes each.
     */
    fun updateViewIcon(widgetId: Int, iconId: Int): Protocol<String> {
        return object : ConfigProtocol() {
            override fun getSendPayload(): ByteArray {
                val payload = ArrayUtils.add(
                    DigitalUtils.toByteArrayBig(widgetId, 2),
                    DigitalUtils.toByteArrayBig(iconId, 2),
                )
                val tlv = TLVHelper.get(getReceiverType(), payload)
                return TLVHelper.get(CMD, tlv)
            }

            override fun getReceiverType(): Byte = 0x24
        }
    }

    /**
     * An empty enableSceneIds list sends a CMD frame with no inner TLV.
     */
    fun updateViewEnableScene(widgetId: Int, enableSceneIds: List<Any>): Protocol<String> {
        return object : ConfigProtocol() {
            override fun getSendPayload(): ByteArray {
                val payload = getEnableScene(widgetId, enableSceneIds)
                return TLVHelper.get(CMD, payload)
            }

            override fun getReceiverType(): Byte = 0x22
        }
    }

    /**
     * A scene map without position_id sends a CMD frame with no inner TLV.
     */
    fun updateViewPosition(widgetId: Int, scene: Map<String, Any>): Protocol<String> {
        return object : ConfigProtocol() {
            override fun getSendPayload(): ByteArray {
                val payload = setViewPosition(widgetId, scene)
                return TLVHelper.get(CMD, payload)
            }

            override fun getReceiverType(): Byte = 0x29
        }
    }

    fun addScene(scene: ScreenSceneViewBean): Protocol<String> {
        return object : ConfigProtocol() {
            override fun getSendPayload(): ByteArray {
                return getAddSceneView(scene)
            }

            override fun getReceiverType(): Byte =
                0x25
        }
    }

    fun addDevice(device: ScreenDeviceViewBean): Protocol<String> {
        return object : ConfigProtocol() {
            override fun getSendPayload(): ByteArray {
                return getAddDeviceView(device)
            }

            override fun getReceiverType(): Byte = 0x21
        }
    }

    /**
     * The inner payload is the widget index byte first, then the 2-byte widget id. toByte keeps
     * only the low 8 bits, so an index of 300 is sent as 44.
     */
    fun upTopView(widgetId: Int,widgetIndex: Int): Protocol<String> {
        return object : ConfigProtocol() {

            override fun getSendPayload(): ByteArray {
                val indexData = DigitalUtils.toByteArrayBig(widgetId, 2)
                val widgetIndexData = ByteArray(1)
                widgetIndexData[0] = widgetIndex.toByte()
                val tmpData = widgetIndexData.add(indexData)
                val tlv = TLVHelper.get(getReceiverType(), tmpData)
                return TLVHelper.get(CMD, tlv)
            }

            override fun getReceiverType(): Byte = 0x28
        }
    }

    /**
     * Same layout as upTopView, differing only in the 0x27 tag.
     */
    fun deleteView(widgetId: Int, widgetIndex: Int): Protocol<String> {
        return object : ConfigProtocol() {
            override fun getSendPayload(): ByteArray {
                val indexData = DigitalUtils.toByteArrayBig(widgetId, 2)
                val widgetIndexData = ByteArray(1)
                widgetIndexData[0] = widgetIndex.toByte()
                val tmpData = widgetIndexData.add(indexData)
                val tlv = TLVHelper.get(getReceiverType(), tmpData)
                return TLVHelper.get(CMD, tlv)
            }

            override fun getReceiverType(): Byte = 0x27
        }
    }
}
