/*
 * Holds settings and state for one connection attempt: timeouts and retries default to GnBle's
 * options, and a zero pid may be filled from the scan cache at construction. mac, which getAddress
 * returns, and deviceName both come from the given address, and deviceName selects the matching
 * mesh manager. After isGreenWay, canConnect ignores isReset, and isReady also needs a pid above
 * 0.
 */
package com.dravavia.bluetooth.data

import com.dravavia.bluetooth.GnBle
import com.dravavia.bluetooth.bean.GNBISScanResult
import com.dravavia.bluetooth.utils.BleLog
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.scan.GNScanWrapper

import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.mesh.BleMeshManager

data class ConnectDevice(
	private val address: String,
	val type: String,
	var pid: Int = 0,
	val isProvisioning: Boolean = false,

	val retryTimes: Int = GnBle.getOption().retryTimes,
	private val checkCache: Boolean = GnBle.getOption().checkCache,
	val connectScanTimeOut: Long = GnBle.getOption().connectScanTimeOut,
	val connectGattTimeOut: Long = GnBle.getOption().connectGattTimeOut,
	private var greenWay: Boolean = false,
	val isEncrypt: Boolean = false,
	/** when above 0, the whole connect attempt's time limit in place of the two above */
	val connectTimeout: Long = 0,
	val retryInterval: Long = 0,
	val isReconnect: Boolean = false
) {

	constructor(
		address: String,
		type: String
	) : this(
		address = address,
		type = type,
		pid = 0,
	)

	constructor(
		address: String,
		type: String,
		checkCache: Boolean,
	) : this(
		address = address,
		type = type,
		pid = 0,
		isProvisioning = false,
		retryTimes = GnBle.getOption().retryTimes,
		checkCache = checkCache,
		connectScanTimeOut = GnBle.getOption().connectScanTimeOut,
		connectGattTimeOut = GnBle.getOption().connectGattTimeOut,
	)

	/**
	 * Splits the one timeout three to one between scanning and the GATT connect; for example, 8000
	 * gives 6000 and 2000.
	 */
	constructor(
		address: String,
		type: String,
		checkCache: Boolean,
		timeout: Long
	) : this(
		address = address,
		type = type,
		pid = 0,
		isProvisioning = false,
		retryTimes = GnBle.getOption().retryTimes,
		checkCache = checkCache,
		connectScanTimeOut = (timeout * 0.75).toLong(),
		connectGattTimeOut = (timeout * 0.25).toLong(),
	)

	constructor(
		address: String,
		type: String,
		timeout: Long
	) : this(
			address = address,
			type = type,
			pid = 0,
			isProvisioning = false,
			retryTimes = GnBle.getOption().retryTimes,
			checkCache = true,
			connectScanTimeOut = (timeout * 0.75).toLong(),
			connectGattTimeOut = (timeout * 0.25).toLong(),
	)

	private var internalRetry = 0

	/**
	 * Runs only when pid is 0, and takes the pid of the first cached scan result for this address.
	 * The init block runs before mac and deviceName below are set, so it uses the raw address.
	 */
	init {
		if (checkCache && pid == 0) {
			val results = GNScanWrapper.getScanCache(address, GNBISScanResult.INTENTION)
			val first = results.firstOrNull() as GNBISScanResult?
			BleLog.log("ConnectDevice", "根据缓存连接设备: has cache? ${first != null}")
			if (first != null) {
				pid = first.pid
				BleLog.log("ConnectDevice", "根据缓存连接设备: pid $pid")
			}
		}
	}

	val mac = BleUtils.dnToMac(address)
	val deviceName = BleUtils.macToDn(address)
	var payloadSize = -1
		private set

	val bleMeshManager: BleMeshManager?
		get() {
			for (meshManager in MeshHelper.getBleMeshManagerList()) {
				if (meshManager.bluetoothDevice?.address?.let { BleUtils.toDeviceName(it) } == deviceName) {
					return meshManager
				}
			}
			return null
		}

	fun isGreenWay() {
		this.greenWay = true
	}

	val isReady: Boolean
		get() = this.greenWay && this.pid > 0

	/**
	 * Outside the green way, a device in provisioning mode must report isReset 1, and any other
	 * device must report 0.
	 */
	fun canConnect(isReset: Int): Boolean {
		BleLog.log("ConnectDevice", "是否可连接" + isReset + "? " + "是否绿色通道:" + this.greenWay)
		if (this.greenWay) return true
		// 是否可连接 -> 是否是配网模式
		return if (this.isProvisioning) {
			isReset == 1
		} else {
			isReset == 0
		}
	}

	/**
	 * Allows up to retryTimes retries; with retryTimes 2 it returns true twice, then false.
	 * Nothing in this class resets the counter.
	 */
	fun retry(): Boolean {
		if (this.internalRetry >= this.retryTimes) return false
		this.internalRetry += 1
		return true
	}

	fun getAddress(): String {
		return this.mac
	}

	/**
	 * The value is stored as payloadSize, which stays -1 until this is called.
	 */
	fun setMtu(mtu: Int) {
		this.payloadSize = mtu
	}

}
