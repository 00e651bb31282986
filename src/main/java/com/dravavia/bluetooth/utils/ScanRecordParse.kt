package com.dravavia.bluetooth.utils

import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.ParcelUuid

/**
 * Reads the company's manufacturer record (company id 0x0712), given here without its 2-byte id:
 * byte 0 = record kind (0x01 a verification-code record, else the main record),
 * byte 1 = flags (bit 0 long-press reset, bit 1 waiting for provisioning, bit 2 mesh capable),
 * bytes 2..5 = pid (big-endian), bytes 6..11 = device name (the device's id, hex),
 * bytes 12.. = product-specific data (a lock's DID, for one).
 * A verification-code record carries the code as ASCII from byte 1.
 */
object ScanRecordParse {
    const val COMPANY_ID = 0x0712
    private const val KIND_VCODE = 0x01
    private val MESH_PROVISIONING_UUID = ParcelUuid.fromString("00001827-0000-1000-8000-00805f9b34fb")
    private val MESH_PROXY_UUID = ParcelUuid.fromString("00001828-0000-1000-8000-00805f9b34fb")

    @JvmStatic
    fun extractBytes(scanRecord: ByteArray, start: Int, length: Int): ByteArray {
        return scanRecord.copyOfRange(start, start + length)
    }

    fun ByteArray.isVCode(): Boolean = isNotEmpty() && this[0].toInt() == KIND_VCODE

    fun ByteArray.getVCode(): String = if (size > 1) String(copyOfRange(1, size), Charsets.US_ASCII).trim('\u0000') else ""

    @JvmName("pidOf")
    fun ByteArray.getPid(): Int = getPid(this)

    fun ByteArray.getDeviceName(): String {
        if (size < 12) return ""
        val name = copyOfRange(6, 12)
        return if (name.all { it.toInt() == 0 }) "" else name.joinToString("") { "%02X".format(it) }
    }

    fun ByteArray.getReset(): Int = flag(0)

    fun ByteArray.getSetNet(): Int = flag(1)

    fun ByteArray.supportMeshFlag(): Int = flag(2)

    private fun ByteArray.flag(bit: Int): Int = if (size > 1) (this[1].toInt() shr bit) and 1 else 0

    @JvmStatic
    fun getPid(data: ByteArray): Int {
        if (data.size < 6) return 0
        var pid = 0
        for (i in 2..5) pid = (pid shl 8) or (data[i].toInt() and 0xFF)
        return pid
    }

    /** The service data of the mesh provisioning service (0x1827) of an unprovisioned node. */
    @JvmStatic
    fun getUnprovisionedMeshBeaconData(scanResult: ScanResult): ByteArray? {
        return scanResult.scanRecord?.getServiceData(MESH_PROVISIONING_UUID)
    }

    /** The service data of the mesh proxy service (0x1828) of a provisioned node. */
    @JvmStatic
    fun getProxyMeshBeaconData(scanResult: ScanResult): ByteArray? {
        return scanResult.scanRecord?.getServiceData(MESH_PROXY_UUID)
    }

    @JvmStatic
    fun isBull(scanRecord: ScanRecord?): Boolean {
        val data = scanRecord?.getManufacturerSpecificData(COMPANY_ID)
        return data != null && data.isNotEmpty()
    }

    @JvmStatic
    fun parsePid(scanRecord: ScanRecord?): Int {
        return scanRecord?.getManufacturerSpecificData(COMPANY_ID)?.let { getPid(it) } ?: 0
    }
}
