/*
 * Declares the contract a scan transport offers callers: starting and stopping scans per named
 * type, optionally filtered by intention strings, reporting whether a type is scanning, reading
 * cached results by address, mac or intention, registering advertisement protocols, recording
 * third-party scans and triggering recovery.
 */
package com.dravavia.scan.layer

import android.bluetooth.le.ScanResult

import com.dravavia.scan.bean.GNScanResult
import com.dravavia.scan.protocol.GNBleScanCallback
import com.dravavia.scan.protocol.GNScanAdvertiseProtocol

/**
 * The startScan overloads and one stopScan key scans by a type string; the generic stopScan
 * instead identifies the scan by its callback.
 */
internal interface GNScanTransportLayer {

    /**
     * 停止该回调对应的扫描
     */
    fun <T : GNScanResult> stopScan(callback: GNBleScanCallback<T>)

    /**
     * 扫描中
     */
    fun isScanning(type: String): Boolean

    /**
     * 开始扫描
     */
    fun startScan(type: String, callback: GNBleScanCallback<GNScanResult>)

    /**
     * 结束扫描特征
     *
     * @param type 特征名字
     */
    fun stopScan(type: String)

    /**
     * 进行扫描
     */
    fun startScan(type: String, intentions: Array<String>, callback: GNBleScanCallback<GNScanResult>)

    /**
     * 获取上一次扫描的结果
     */
    fun getScanResultCache(address: String): List<ScanResult>

    /**
     * 第三方扫描
     */
    fun startThirdScan(): Boolean

    /**
     * 获取标识相同的ble设备
     */
    fun getScanCacheWithIntention(intention: String): List<GNScanResult>

    /**
     * 获取指定mac及标识的ble设备
     */
    fun getScanCache(mac: String, intention: String): List<GNScanResult>

    /**
     * 获取指定mac及标识的ble设备
     */
    fun getScanCache(mac: String, intention: List<String>): List<GNScanResult>

    /**
     * 添加扫描协议拓展
     */
    fun registerScanProtocol(protocol: GNScanAdvertiseProtocol)

    /**
     * 自动恢复
     */
    fun restart()

    /**
     * 清理cache中数据
     */
    fun clearCache(dn: String, intention: String)
}
