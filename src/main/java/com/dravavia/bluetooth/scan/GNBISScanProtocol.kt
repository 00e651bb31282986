/*
 * Turns a BLE scan result into a GNBISScanResult, or returns null when the advertisement is not
 * one this protocol decodes. getResult first asks DataUtils.isGWDevice and, if so, builds the
 * result from DataUtils helpers alone. Otherwise it needs manufacturer data under cid. It then
 * walks the raw record to group every manufacturer-specific payload by company id, and decodes the
 * payloads under cid with the ScanRecordParse extensions. Any exception during the walk is logged
 * with the record in hex and yields null.
 */
package com.dravavia.bluetooth.scan

import android.bluetooth.le.ScanResult
import cn.com.dravavia.gnblelib.utils.DataUtils
import cn.com.dravavia.utils.NumberHelper
import com.dravavia.bluetooth.bean.GNBISScanResult
import com.dravavia.bluetooth.utils.BleUtils.toDeviceName
import com.dravavia.bluetooth.utils.ScanRecordParse
import com.dravavia.bluetooth.utils.ScanRecordParse.getDeviceName
import com.dravavia.bluetooth.utils.ScanRecordParse.getPid
import com.dravavia.bluetooth.utils.ScanRecordParse.getReset
import com.dravavia.bluetooth.utils.ScanRecordParse.getSetNet
import com.dravavia.bluetooth.utils.ScanRecordParse.getVCode
import com.dravavia.bluetooth.utils.ScanRecordParse.isVCode
import com.dravavia.bluetooth.utils.ScanRecordParse.supportMeshFlag
import com.dravavia.gatt.Log
import com.dravavia.scan.bean.GNScanResult
import com.dravavia.scan.protocol.GNScanAdvertiseProtocol

class GNBISScanProtocol : GNScanAdvertiseProtocol {

    /**
     * Manufacturer id whose payloads are decoded; a record with no data under it is rejected both
     * by the platform check and after the manual walk.
     */
    private val cid = 0x712

    override fun getResult(scanResult: ScanResult): GNScanResult? {
        val scanRecord = scanResult.scanRecord ?: return null
        val scanRecordByte = scanRecord.bytes ?: return null
        if (DataUtils.isGWDevice(scanRecordByte)) {
            //固网设备
            val deviceName = DataUtils.getBLEDeviceName(scanRecordByte)
            val pId = DataUtils.byteHexString2Int(scanRecordByte, false)
            // The flag is 1 when gwIsReset reports 0, otherwise 0. The same value fills both the
            // set-net and unit arguments below, just as pId is passed twice.
            var isNeedSetNet = if (DataUtils.gwIsReset(scanRecordByte) == 0) 1 else 0

            return GNBISScanResult(
                scanResult,
                deviceName,
                "",
                pId,
                isNeedSetNet,
                isNeedSetNet,
                pId,
                1,
                0
            )
        }
        // Quick check through the platform parser before the manual walk; absent or empty data
        // ends here with null.
        val advertisementData = scanRecord.getManufacturerSpecificData(cid)
        if (advertisementData == null || advertisementData.isEmpty()) {
            //广播数据不存在
            return null
        }
        var mac = scanResult.device.address
        var dn = mac.toDeviceName()
        val advSpecData = mutableMapOf<Int, MutableSet<ByteArray>>()
        var index = 0
        try {
            //逐个解析广播 AD 结构：长度(含类型) + 类型 + 数据
            while (index < scanRecordByte.size) {
                // Each AD structure opens with a length byte that counts the type byte plus the
                // data, hence the decrement before skipping the data; a zero length stops the
                // walk. For example 05 FF 34 12 AA BB gives length 4 after the decrement, type FF,
                // id 0x1234 from the little-endian pair, and payload AA BB of length 4 - 2.
                var length = scanRecordByte[index++].toInt() and 0xFF
                if (length == 0) break
                length--
                val type = scanRecordByte[index++].toInt() and 0xFF
                // 0xFF is the Bluetooth manufacturer-specific data type; each payload is added to
                // the set kept for its company id.
                if (type == 0x0FF) {
                    val manufacturerId = ((scanRecordByte[index + 1].toInt() and 0xFF) shl 8) + (scanRecordByte[index].toInt() and 0xFF)
                    //扇区数据--过滤出自己广播数据
                    val specData = ScanRecordParse.extractBytes(scanRecordByte, index + 2, length - 2)
                    advSpecData.getOrPut(manufacturerId) { mutableSetOf() }.add(specData)
                }
                index += length
            }
            if (!advSpecData.containsKey(cid)) {
                //广播扇区数据不存在
                return null
            }
            val dSet = advSpecData[cid]
            if (dSet.isNullOrEmpty()) {
                //广播扇区数据为空
                return null
            }
            var vCode = ""
            var pId = 0
            var deviceName = ""
            var isNeedSetNet = 0 //1、需要配网；0、不需要配网；
            var unit = 0
            var bConnectable = 0
            // A payload recognised by isVCode only supplies vCode. Any other payload overwrites
            // pId, name, set-net, unit and the mesh flag, so when several such payloads exist the
            // last one iterated wins.
            dSet.forEach { item ->
                //读取广播扇区数据
                if (item.isVCode()) {
                    vCode = item.getVCode()
                } else {
                    pId = item.getPid()
                    deviceName = item.getDeviceName()
                    // With exactly two payloads, unit is read by getReset; with any other count it
                    // repeats the set-net value.
                    if (dSet.size == 2) {
                        isNeedSetNet = item.getSetNet()
                        unit = item.getReset()
                    } else {
                        isNeedSetNet = item.getSetNet()
                        unit = item.getSetNet()
                    }
                    bConnectable = item.supportMeshFlag()
                }
            }
            // With no name in the payload, the result falls back to the device MAC without colons,
            // in upper case.
            var reDn = if (deviceName.isEmpty()) {
                dn.toDeviceName()
            } else {
                deviceName
            }
            return GNBISScanResult(
                scanResult,
                reDn,
                vCode,
                pId,
                isNeedSetNet,
                unit,
                pId,
                1,
                bConnectable
            )
        } catch (e: Exception) {
            // Malformed lengths can index past the array end; the exception lands here and the
            // method returns null.
            Log.e("unable to parse scan record: " + NumberHelper.toHexString(scanRecordByte))
        }
        return null
    }

    override fun getIntention(): String {
        return "BIS_SCAN_RESULT"
    }
}
