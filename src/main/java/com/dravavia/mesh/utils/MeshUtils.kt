/*
 * Turns Bluetooth LE scan results into mesh device objects, converts attribute values between
 * strings and byte arrays, and derives or compares mesh identifiers. A scan result goes through
 * the public deviceDiscovered: it resolves the BluetoothDevice and parses the raw record
 * reflectively into a ScanRecord. It then builds a Nordic ScanResult, and createDevice parses the
 * beacon bytes so the private deviceDiscovered can wrap everything in an ExtendedBluetoothDevice.
 * The remaining helpers are independent: value encoding and decoding, RSSI thresholds, network-id
 * matching through k3, uuid-to-address mapping, and JSON events posted on LiveEventBus. The object
 * keeps no mutable state, so call order does not matter.
 */
package com.dravavia.mesh.utils

import android.os.Build
import android.os.ParcelUuid
import android.text.TextUtils

import cn.com.dravavia.ble.bean.BullScanResult
import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.DigitalUtils
import cn.com.dravavia.utils.HexUtil
import cn.com.dravavia.utils.NumberHelper
import cn.com.dravavia.utils.ObjectTool

import com.blankj.utilcode.util.ArrayUtils
import com.blankj.utilcode.util.ReflectUtils
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.mesh.Log
import com.dravavia.mesh.MelsaRel
import com.dravavia.mesh.protocol.scan.MelsaRelProvisionScanProtocol
import com.dravavia.scan.GNScanWrapper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable

import java.util.Locale
import java.util.UUID

import no.nordicsemi.android.mesh.MeshBeacon
import no.nordicsemi.android.mesh.MeshManagerApi
import no.nordicsemi.android.mesh.SecureNetworkBeacon
import no.nordicsemi.android.mesh.UnprovisionedBeacon
import no.nordicsemi.android.mesh.utils.MeshParserUtils
import no.nordicsemi.android.mesh.utils.SecureUtils
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanRecord
import no.nordicsemi.android.support.v18.scanner.ScanResult

import org.json.JSONArray
import org.json.JSONObject

import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice

/**
 * 工共网络工具类
 */
object MeshUtils {
    private const val TAG = "MeshUtils"

    const val MESH_EVENT_KEY = "MESH_EVENT_KEY"

    /**
     * Index 0 is the length byte of the first AD structure and index 1 its AD type; 0x2B is the
     * Bluetooth AD type for a Mesh Beacon, so only the first structure is checked. A size above 2
     * guarantees that index 1 and at least one payload byte exist.
     */
    private fun isMeshBeacon(advertisementData: ByteArray): Boolean {
        return (advertisementData.size > 2) && advertisementData[1] == 0x2B.toByte()
    }

    /**
     * 提取Mesh Beacon 包(beacon data)
     * Extracts the raw beacon data from the advertisement data.
     *
     * @param advertisementData Advertisement data.
     */
    fun getMeshBeaconData(advertisementData: ByteArray): ByteArray? {
        // Advertisements whose first AD structure is not a mesh beacon return null without calling
        // the parser.
        return if (!isMeshBeacon(advertisementData)) null else {
            Log.d("parseFromBytes----->")
            MeshManagerApi.parseFromBytes(advertisementData)
        }
    }

    /**
     * Parses the given beacon data.
     *
     * @return [UnprovisionedBeacon] or [SecureNetworkBeacon], or null if the data is not a known beacon.
     */
    fun getMeshBeacon(beaconData: ByteArray?): MeshBeacon? {
        Log.d("beaconData-->:${HexUtil.bytes2HexStr(beaconData)}")
        // 19 bytes is the smallest accepted beacon (type byte, 16-byte device UUID, 2 OOB bytes),
        // so shorter or null data is rejected before byte 0 selects the beacon type.
        return if (beaconData == null || beaconData.size < 19) null else {
            // 0: unprovisioned beacon, 1: secure network beacon
            when (beaconData[0]) {
                0.toByte() -> UnprovisionedBeacon(beaconData)
                1.toByte() -> {
                    // A secure network beacon is accepted only at exactly 22 bytes (type, flags,
                    // 8-byte network id, 4-byte IV index, 8-byte authentication value).
                    if (beaconData.size != 22) null else SecureNetworkBeacon(beaconData)
                }
                else -> null
            }
        }
    }

    @JvmStatic
    fun transform(result: ByteArray): MeshBeacon? {
        // Chains extraction and parsing; a null from either stage makes the result null.
        return getMeshBeacon(getMeshBeaconData(result))
    }

    /**
     * 发现的设备
     * Called when BLE devices advertising packets are discovered
     */
    fun deviceDiscovered(
        result: BullScanResult?,
        isProvision: Boolean
    ): ExtendedBluetoothDevice? {
        Log.d("deviceDiscovered", result?.toString() ?: "数据为空")
        if (result == null) return null
        // Returns null when Bluetooth is unavailable or the mac is rejected as an address by
        // getDeviceByAddress.
        val device = JalbeTroUtils.getDeviceByAddress(result.mac) ?: return null
        val scanRecord = result.record ?: return null
        //过滤非设备数据
        if (isProvision && result.hasMeshBeacon() != 1) return null
        // Reflective parsing yields null on failure, which drops the result instead of throwing.
        val data = parseFromBytes(
            scanRecord
        ) ?: return null
        // From API 26 the long constructor is used, which also carries the PHY, SID and periodic
        // interval fields.
        val scanResult = if (Build.VERSION.SDK_INT >= 26) {
            ScanResult(
                device,
                result.eventType,
                result.primaryPhy,
                result.secondaryPhy,
                result.advertisingSid,
                result.txPower,
                result.rssi,
                result.periodicAdvertisingInterval,
                data,
                result.timestampNanos
            )
        } else {
            // The short constructor carries no PHY, advertising SID or periodic interval, so those
            // fields are lost below API 26.
            ScanResult(device, data, result.rssi, result.timestampNanos)
        }
        // The beacon comes from mUnprovisionedMeshBeaconData, not from the scan record; if that
        // data is null or too short, the device is still created, just without a beacon.
        return createDevice(
            scanResult,
            result.mUnprovisionedMeshBeaconData
        )
    }

    /**
     * The framework ScanResult is first converted to the compat type; if that conversion fails the
     * result is null.
     */
    fun createDevice(
        result: android.bluetooth.le.ScanResult,
        meshBeaconData: ByteArray?
    ): ExtendedBluetoothDevice? {
        return deviceDiscovered(
            fromNativeScanResult(
                result
            ),
            getMeshBeacon(meshBeaconData)
        )
    }

    fun createDevice(
        result: ScanResult,
        meshBeaconData: ByteArray?
    ): ExtendedBluetoothDevice? {
        return deviceDiscovered(result, getMeshBeacon(meshBeaconData))
    }

    /**
     * 本地扫描结果
     *
     * @param nativeResult [android.bluetooth.le.ScanResult]
     */
    private fun fromNativeScanResult(nativeResult: android.bluetooth.le.ScanResult?): ScanResult? {
        // A null input returns null without touching the scanner.
        return if (nativeResult == null) {
            null
        } else try {
            // fromNativeScanResult is invoked reflectively on the compat scanner instance; any
            // ReflectException is printed and becomes null.
            ReflectUtils.reflect(BluetoothLeScannerCompat.getScanner())
                .method("fromNativeScanResult", nativeResult).get<ScanResult>()
        } catch (e: ReflectUtils.ReflectException) {
            e.printStackTrace()
            null
        }
    }

    private fun parseFromBytes(record: ByteArray): ScanRecord? {
        return try {
            // Calls the static ScanRecord.parseFromBytes reflectively; a ReflectException is
            // printed and turned into null.
            ReflectUtils.reflect(ScanRecord::class.java).method("parseFromBytes", record).get()
        } catch (e: ReflectUtils.ReflectException) {
            e.printStackTrace()
            null
        }
    }


    /**
     * 设备发现事件
     *
     * @param result [ScanResult] scan result.
     * @param beacon [MeshBeacon] parsed mesh beacon. Can be either
     * [UnprovisionedBeacon] or [SecureNetworkBeacon].
     */
    private fun deviceDiscovered(result: ScanResult?, beacon: MeshBeacon?): ExtendedBluetoothDevice? {
        if (result == null) return null
        val extendedDevice = if (beacon == null) {
            ExtendedBluetoothDevice(
                result
            )
        } else {
            ExtendedBluetoothDevice(result, beacon = beacon)
        }
        // RSSI and name are copied from the scan result; name is null when the record is missing.
        extendedDevice.rssi = result.rssi
        val record = result.scanRecord
        extendedDevice.name = record?.deviceName
        // Only an unprovisioned beacon supplies a uuid, stored upper-cased with Locale.ROOT so the
        // text does not depend on the device locale.
        if (beacon is UnprovisionedBeacon) {
            extendedDevice.uuid = beacon.uuid.toString().uppercase(
                Locale.ROOT
            )
        }
        return extendedDevice
    }

    /**
     * type selects the decoding; for "array", data is cut into elements of
     * getValueLength(valueType) bytes, and each element is decoded recursively with valueType as
     * its type. For example, [00 01 00 02] with "uint16" gives two 2-byte ints.
     */
    fun byteToValue(
        data: ByteArray,
        type: String,
        valueType: String = "uint8"
    ): Any {
        when (type) {
            "text", "txt" -> return String(data, Charsets.UTF_8)
            "array" -> {
                val jsonArray = JSONArray()
                var i = 0
                val valueLength = getValueLength(valueType)
                while (i < data.size) {
                    // "txt" elements carry a one-byte length prefix, as written by valueToByte.
                    val start = if (valueLength < 0) i + 1 else i
                    // For "txt" elements, [02 'h' 'i' 01 'x'] yields start 1, end 3 ("hi"), then i
                    // = 3, start 4, end 5 ("x"); the length byte is masked with 0xFF so lengths
                    // above 127 stay positive.
                    val end = if (valueLength < 0) start + (data[i].toInt() and 0xFF) else i + valueLength
                    val e = ArrayTool.subArray(data, start, end)
                    i = end
                    val value = byteToValue(e, valueType)
                    jsonArray.put(value)
                }
                return jsonArray

            }
            "float" -> return DigitalUtils.toFloat(data)
            else -> return DigitalUtils.byteArrayToInt(data)
        }
    }

    /**
     * The command is the int read from the first two bytes; an empty array stands in if subArray
     * returns null.
     */
    fun parseCmd(data: ByteArray): Int {
        return DigitalUtils.byteArrayToInt(ArrayUtils.subArray(data, 0, 2) ?: byteArrayOf())
    }

    /**
     * -1 marks the length-prefixed "txt" type handled by byteToValue; any unlisted type name
     * counts as one byte.
     */
    fun getValueLength(valueType: String): Int {
        return when (valueType) {
            "uint32", "int32" -> 4
            "uint16", "int16" -> 2
            "txt" -> -1
            else -> 1
        }
    }

    /**
     * Numeric strings are parsed as double and truncated, so "12.7" becomes 12 and non-numeric
     * text becomes 0. A null valueType, or an unknown one, uses valueLength, defaulting to 2
     * bytes. Null or empty values give an empty array.
     */
    fun valueToByte(
        valueType: String?,
        valueLength: Int?,
        value: String?,
    ): ByteArray {
        if (value.isNullOrEmpty()) return byteArrayOf()
        return if (null == valueType) {
            DigitalUtils.toByteArray(value.toDoubleOrNull()?.toInt() ?: 0, valueLength ?: 2)
        } else {
            when (valueType) {
                "text" -> value.toByteArray(Charsets.UTF_8)
                "repeat_uint8" -> {
                    // Each non-zero JSON element at index i sets bit i, so [1,0,1] packs to 1 + 4
                    // = 5 in one byte; this branch returns directly.
                    val jsonArray = JSONArray(value)
                    var byte: Int = 0
                    repeat(jsonArray.length()) {
                        val num = jsonArray.optDouble(it, 0.0).toInt()
                        if (num != 0) byte += 1 shl it
                    }
                    return DigitalUtils.toByteArray(byte, 1)
                }
                "int8", "uint8" -> {
                    DigitalUtils.toByteArray(value.toDoubleOrNull()?.toInt() ?: 0, 1)
                }
                "int16", "uint16" -> {
                    DigitalUtils.toByteArray(value.toDoubleOrNull()?.toInt() ?: 0, 2)
                }
                "int32", "uint32" -> {
                    DigitalUtils.toByteArray(value.toDoubleOrNull()?.toInt() ?: 0, 4)
                }

                "float" -> {
                    // Unlike the integer branches, toFloat throws NumberFormatException for
                    // non-numeric text.
                    DigitalUtils.toByteArray(value.toFloat())
                }
                "txt" -> {
                    // The one-byte size prefix followed by UTF-8 bytes is the layout byteToValue
                    // reads for "txt" array elements.
                    val temp = value.toByteArray(Charsets.UTF_8)
                    val len = byteArrayOf(temp.size.toByte())
                    ArrayTool.add(len, temp)
                }
                else -> {
                    DigitalUtils.toByteArray(value.toDoubleOrNull()?.toInt() ?: 0, valueLength ?: 2)
                }
            }
        }
    }

    /**
     * 是否可以连接
     * @return true 可以连接
     */
    fun canConnect(scanTime: Long, rssi: Int): Boolean = rssi >= getMaxRssi(scanTime)

    /**
     * scanTime/100 is integer division, so the threshold steps every 100 units: scanTime 1000
     * gives -60 - 8.75 = -68.75, truncated toward zero to -68. canConnect then accepts an rssi of
     * -68 or stronger.
     */
    fun getMaxRssi(scanTime: Long): Int {
        return (-60 - (scanTime / 100) * 0.875).toInt()
    }

    fun getAddressIdByUUID(uuid: String): String {
        if (TextUtils.isEmpty(uuid)) {
            return ""
        }
        // The uuid must yield at least 13 bytes after dashes are removed, or arraycopy throws.
        val uuidBytes: ByteArray = MeshParserUtils.toByteArray(uuid.replace("-", ""))
        val addressBytes = ByteArray(6)
        System.arraycopy(uuidBytes, 7, addressBytes, 0, 6)
        // Bytes 7 to 12 are reversed, so 01 02 03 04 05 06 becomes the hex string for
        // 060504030201.
        addressBytes.reverse()
        return MeshParserUtils.bytesToHex(addressBytes, false)
    }

    /**
     * Returns ServiceData for the given service UUID from the scan record.
     *
     * @param result android.bluetooth.le.ScanResult
     * @param serviceUuid service UUID
     * @return service data or null
     */
    fun getServiceData(result: android.bluetooth.le.ScanResult, serviceUuid: UUID): ByteArray? {
        val scanRecord = result.scanRecord
        // Null when the result has no scan record or no data for that UUID.
        return scanRecord?.getServiceData(ParcelUuid(serviceUuid))
    }

    /**
     * Matches network ID received in service data with that of generated.
     *
     * @param networkId   generated network id
     * @param serviceData service data from scan record
     * @return bool
     */
    fun networkIdMatches(networkId: String, serviceData: ByteArray?): Boolean {
        // The comparison is exact string equality, so networkId must be in the same hex format and
        // case that NumberHelper.toHexString produces.
        val advertisedNetworkId = getAdvertisedNetworkId(serviceData)
            ?: return false
        Log.d(TAG, "matches net key $networkId ==$advertisedNetworkId ")
        return networkId == advertisedNetworkId
    }

    private fun getAdvertisedNetworkId(serviceData: ByteArray?): String? {
        // The first service-data byte is skipped, and bytes from index 1 up to 9 are taken as the
        // advertised network id.
        val rawNetId = serviceData?.let { ArrayTool.subArray(it, 1, 9) }
        return rawNetId?.let { NumberHelper.toHexString(it) }
    }

    /**
     * 网络密钥转NetworkId
     */
    fun networkKeyToId(networkKey: ByteArray): String {
        // k3 derives the 8-byte mesh network id from the network key.
        val networkId = SecureUtils.calculateK3(networkKey)
        return MeshParserUtils.bytesToHex(networkId, false)
    }

    /**
     * 事件发送
     * @param data 数据
     * @param src 类名
     */
    fun sendEvent(data: Any, src: String) {
        Log.d("[event]:$src send $data ")
        // The payload is serialized to JSON, named under "event" with the app's mesh event name
        // (MelsaRel.getMeshEventName()), and every observer of the key the app passed
        // (MelsaRel.meshEventKey) receives a JSONObject.
        val event = JSONObject(ObjectTool.stringify(data)).put("event", MelsaRel.getMeshEventName())
        // ObjectTool.stringify must produce JSON object text, otherwise the JSONObject constructor
        // above throws JSONException.
        val observable: Observable<JSONObject> = LiveEventBus.get(MelsaRel.meshEventKey, JSONObject::class.java)
        observable.post(event)
    }

    /**
     * Each pair contributes its type with byte order reversed, followed by its value unchanged, so
     * ("0100", "05") becomes "000105"; a null list gives "".
     */
    fun combineAttTypeAndAttValue(params: List<Pair<String, String>>?): String {
        val sb = StringBuilder()
        params?.let {
            for (pair in it) {
                sb.append(stringReversedToLittleEndian(pair.first))
                sb.append(pair.second ?: "")
            }
        }
        return sb.toString()
    }

    fun stringReversedToLittleEndian(str: String): String {
        // Strings of two characters or fewer, or of odd length, are returned as they are.
        if (str.length <= 2 || str.length % 2 != 0) {
            return str
        }
        val sb = StringBuilder()
        // Inserting '-' after every two characters and splitting leaves a trailing empty piece,
        // which appends nothing; "A1B2C3" becomes "C3B2A1".
        val split = str.replace("(.{2})".toRegex(), "$1-").split("-".toRegex()).toTypedArray()
        for (i in split.size - 1 downTo 0) {
            sb.append(split[i])
        }
        return sb.toString()
    }

    /** The uuid of the node whose address id (see getAddressIdByUUID) is this mac or dn, else the identifier itself. */
    fun identify2UUID(identify: String): String {
        val dn = BleUtils.macToDn(identify)
        // The match ignores case and takes the first node found; a null node list or no match
        // returns the identifier unchanged.
        return MeshHelper.getAllNode()?.firstOrNull { getAddressIdByUUID(it.uuid ?: "").equals(dn, true) }?.uuid ?: identify
    }

    /** The mesh device the provisioning scan has cached for this dn. */
    fun findDevices(dn: String): ExtendedBluetoothDevice? =
        GNScanWrapper.getScanCache(dn, MelsaRelProvisionScanProtocol.intention)
            ?.firstNotNullOfOrNull { (it as? MelsaRelProvisionScanProtocol.MeshProvisionScanResult)?.device }

    /**
     * Maps true to 200 and false to 100.
     */
    fun Boolean.toCode() = if (this) 200 else 100

}
