/*
 * Shared helpers for the beacon protocols: converting short UUIDs to and from 128-bit form,
 * picking the vendor payload out of a scan result, packing nibbles, issuing transaction ids and
 * caching device info. The protocols call highBitAddLowBit and getTid to build headers and
 * parseUuidFrom to turn bytes into advertised service UUIDs. Scan results pass through
 * parseFromBytes, which uses getPayload to select the data under the first known manufacturer id.
 * findCache, saveCache and clearCache share one LruCache, and findCache falls back to the scan
 * wrapper's cache on a miss.
 */
package com.dravavia.beacon.utils

import android.bluetooth.le.ScanResult
import android.os.ParcelUuid
import android.util.LruCache
import android.util.SparseArray

import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.NumberHelper

import com.dravavia.beacon.GNBlinkScanResult
import com.dravavia.beacon.Log
import com.dravavia.beacon.bean.GNBeaconDeviceInfo
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.scan.GNScanWrapper

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

object GNBeaconHelper {

    private val TAG = javaClass.simpleName

    // 可识别的厂商ID
    val CID = arrayOf(
            48145,
            48448,
            48751,
    )

    // The following data type values are assigned by Bluetooth SIG.
    private const val DATA_TYPE_FLAGS = 0x01
    private const val DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0x02
    private const val DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE = 0x03
    private const val DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL = 0x04
    private const val DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE = 0x05
    private const val DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL = 0x06
    private const val DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0x07
    private const val DATA_TYPE_LOCAL_NAME_SHORT = 0x08
    private const val DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09
    private const val DATA_TYPE_TX_POWER_LEVEL = 0x0A
    private const val DATA_TYPE_SERVICE_SOLICITATION_UUIDS_16_BIT = 0x14
    private const val DATA_TYPE_SERVICE_SOLICITATION_UUIDS_32_BIT = 0x1F
    private const val DATA_TYPE_SERVICE_SOLICITATION_UUIDS_128_BIT = 0x15
    private const val DATA_TYPE_SERVICE_DATA_16_BIT = 0x16
    private const val DATA_TYPE_SERVICE_DATA_32_BIT = 0x20
    private const val DATA_TYPE_SERVICE_DATA_128_BIT = 0x21
    private const val DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF


    // UUID lengths in bytes.
    const val UUID_BYTES_16_BIT = 2
    const val UUID_BYTES_32_BIT = 4
    const val UUID_BYTES_128_BIT = 16


    /**
     * Reverses parseUuidFrom for short UUIDs. The UUID is written big-endian into 16 bytes, so a
     * 16-bit id sits at bytes 2..3: 00001234-0000-1000-8000-00805F9B34FB yields [0x12, 0x34],
     * although parseUuidFrom built it from [0x34, 0x12]. Any length other than 2 or 4 returns all
     * 16 bytes.
     */
    fun parseServerIdFrom(uuid: ParcelUuid, length: Int = UUID_BYTES_16_BIT): ByteArray {
        val byteBuffer = ByteBuffer.wrap(ByteArray(16))
        byteBuffer.putLong(uuid.uuid.mostSignificantBits)
        byteBuffer.putLong(uuid.uuid.leastSignificantBits)
        val uuidBytes = byteBuffer.array()
        val serviceData = ArrayTool.subArray(uuidBytes, 0, 8)
        return when (length) {
            UUID_BYTES_16_BIT -> ArrayTool.subArray(serviceData, 2, 4)
            UUID_BYTES_32_BIT -> ArrayTool.subArray(serviceData, 0, 4)
            else -> uuidBytes
        }
    }

    /**
     * Parse UUID from bytes. The {@code uuidBytes} can represent a 16-bit, 32-bit or 128-bit UUID,
     * but the returned UUID is always in 128-bit format.
     * Note UUID is little endian in Bluetooth.
     *
     * @param uuidBytes Byte representation of uuid.
     * @return {@link ParcelUuid} parsed from bytes.
     */
    fun parseUuidFrom(uuidBytes: ByteArray): ParcelUuid {
        val baseUuid = ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB")
        val length = uuidBytes.size

        // Construct the 128 bit UUID.
        if (length == UUID_BYTES_128_BIT) {
            // The 16 bytes arrive little-endian, so bytes 8..15 read as one little-endian long
            // give the most significant half and bytes 0..7 give the least significant half.
            val buf = ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN)
            val msb = buf.getLong(8)
            val lsb = buf.getLong(0)
            return ParcelUuid(UUID(msb, lsb))
        }

        // For 16 bit and 32 bit UUID we need to convert them to 128 bit value.
        // 128_bit_value = uuid * 2^96 + BASE_UUID
        var shortUuid: Long
        // Any length other than 2 or 16 is read as a 4-byte value, with the bytes assembled least
        // significant first.
        shortUuid = if (length == UUID_BYTES_16_BIT) {
            (uuidBytes[0].toInt() and 0xFF).toLong() +
                    (uuidBytes[1].toInt() and 0xFF shl 8).toLong()
        } else {
            (uuidBytes[0].toInt() and 0xFF).toLong() +
                    (uuidBytes[1].toInt() and 0xFF shl 8).toLong() +
                    (uuidBytes[2].toInt() and 0xFF shl 16).toLong() +
                    (uuidBytes[3].toInt() and 0xFF shl 24).toLong()
        }
        // Shifting by 32 places the short value in bits 32..63 of the high half. For example,
        // [0x34, 0x12] gives 0x1234 and the result 00001234-0000-1000-8000-00805F9B34FB.
        shortUuid = shortUuid shl 32
        return ParcelUuid(
                UUID(
                        baseUuid.uuid.mostSignificantBits + shortUuid,
                        baseUuid.uuid.leastSignificantBits
                )
        )
    }

    /**
     * Returns null when the record has no raw bytes or no manufacturer data. Otherwise it wraps
     * the result with the payload chosen by getPayload, which may be empty.
     */
    fun parseFromBytes(scanResult: ScanResult): GNBlinkScanResult? {
        if (scanResult.scanRecord?.bytes == null) return null
        val manufacturerSpecificData: SparseArray<ByteArray> = scanResult.scanRecord?.manufacturerSpecificData ?: return null
        return GNBlinkScanResult(scanResult, getPayload(manufacturerSpecificData))
    }

    /**
     * Reads consecutive UUIDs of uuidLength bytes until dataLength is used up, and returns the
     * position just past the last one read.
     */
    private fun parseServiceUuid(scanRecord: ByteArray, currentPos: Int, dataLength: Int, uuidLength: Int,
                                 serviceUuids: MutableList<ParcelUuid>): Int {
        var currentPos1 = currentPos
        var dataLength1 = dataLength
        while (dataLength1 > 0) {
            val uuidBytes = extractBytes(scanRecord, currentPos1, uuidLength)
            serviceUuids.add(parseUuidFrom(uuidBytes))
            dataLength1 -= uuidLength
            currentPos1 += uuidLength
        }
        return currentPos1
    }

    /**
     * Uses the same stepping as parseServiceUuid but collects solicitation UUIDs.
     */
    private fun parseServiceSolicitationUuid(scanRecord: ByteArray, currentPos: Int, dataLength: Int,
                                             uuidLength: Int,
                                             serviceSolicitationUuids: MutableList<ParcelUuid>): Int {
        var dataLength1 = dataLength
        var currentPos1 = currentPos
        while (dataLength1 > 0) {
            val uuidBytes = extractBytes(scanRecord, currentPos1, uuidLength)
            serviceSolicitationUuids.add(parseUuidFrom(uuidBytes))
            dataLength1 -= uuidLength
            currentPos1 += uuidLength
        }
        return currentPos1
    }

    /**
     * System.arraycopy throws IndexOutOfBoundsException when start plus length runs past the end
     * of the record.
     */
    private fun extractBytes(scanRecord: ByteArray, start: Int, length: Int): ByteArray {
        val bytes = ByteArray(length)
        System.arraycopy(scanRecord, start, bytes, 0, length)
        return bytes
    }


    /**
     * One counter is shared by every protocol, and getTid advances it before returning, so the
     * first value handed out is 2.
     */
    private var tid = 1
    /**
     * Synchronized so that concurrent senders each advance the counter exactly once. Values cycle
     * 2, 3, ... 14, 1, 2, so 0 and 15 never appear and the value always fits in one nibble.
     */
    @Synchronized
    fun getTid(): Int {
        tid++
        if (tid >= 0x0F) tid = 1
        return tid
    }

    /**
     * Puts high in the upper nibble and low in the lower nibble, discarding any higher bits of
     * each, so high 9 with low 10 gives 0x9A.
     */
    fun highBitAddLowBit(high: Int, low: Int): Byte {
        val out = (((high shl 4) and 0xF0) + (low and 0x0F)).toByte()
        Log.d(TAG, "high($high) add low($low) = ${NumberHelper.toHexString(byteArrayOf(out))}")
        return out
    }

    fun getPayload(manufacturerData: SparseArray<ByteArray>): ByteArray {
        // CIDs are tried in array order and the first id present wins. If none is present, an
        // empty array is returned.
        for (cid in CID) {
            return manufacturerData.get(cid) ?: continue
        }
        return byteArrayOf()
    }

    /**
     * Holds at most 128 entries keyed by device name, and the least recently used entry is evicted
     * first when the cache is full.
     */
    private val mDeviceCache: LruCache<String, GNBeaconDeviceInfo> = LruCache(128)

    fun findCache(dn: String): GNBeaconDeviceInfo? {
        Log.d(TAG, "findCache:$dn")
        // The lookup removes the entry, so a hit is handed out only once and a repeat call for the
        // same name falls back to the scan cache.
        val info = mDeviceCache.remove(BleUtils.toDeviceName(dn))
        if (info == null) {
            Log.d(TAG, "findCache-mDeviceCache is null:$dn")
            // On a miss, the first result the scan wrapper cached under "fast_config" supplies the
            // device info, and the five-minute age check below is not applied to it.
            val scanCache = GNScanWrapper.getScanCache(dn, "fast_config")
            if (scanCache.isEmpty()) {
                Log.d(TAG, "findCache-Scan Cache is null:$dn")
                return null
            }
            return (scanCache.firstOrNull() as GNBlinkScanResult?)?.getDevicesInfo()
        }
        // Entries older than five minutes (1000 * 60 * 5 = 300000 ms) are treated as absent.
        if (System.currentTimeMillis() - info.getTimestamp() > 1000 * 60 * 5) {
            mDeviceCache.remove(dn)
            return null
        }
        return info
    }

    fun saveCache(beacon: GNBeaconDeviceInfo) {
        // Keys the entry by the info's own device name, replacing any earlier entry with that
        // name.
        mDeviceCache.put(beacon.getDeviceName(), beacon)
    }

    fun clearCache() {
        mDeviceCache.evictAll()
    }

    fun clearCache(dn: String) {
        mDeviceCache.remove(BleUtils.toDeviceName(dn))
    }
}
