/*
 * Gates each BLE scan start behind permission checks, an adapter check and a limit of five starts
 * per 30 s, then hands a new ScanCallback to the Lollipop scanner. startScan also schedules this
 * object as a 30 s fixed-rate task whose run() calls restart(), which rescans only when no scan is
 * judged active. A scan counts as stopped after 10 s without a result. Bluetooth on and off events
 * relaunch or reset it.
 */
package com.dravavia.scan.layer

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Build

import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.eventbus.GnEventBus

import com.blankj.utilcode.util.PermissionUtils
import com.dravavia.scan.GNScanUtils
import com.dravavia.scan.Log
import com.dravavia.scan.bean.GNScanError
import com.dravavia.scan.callback.GNScanListener
import com.dravavia.scan.layer.imp.GNScannerImplLollipop

import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * <pre>
 * desc   : 底层扫描兼容层：权限检查、扫描频率限制、守护任务自动重启
 * </pre>
 */
internal class GNScanCompatLayer(private val listener: GNScanListener) : Runnable {

    companion object {
        private const val TAG = "GNScanCompatLayer"

        // 最新找到设备的间隔
        private const val LAST_FIND_DEVICE_INTERVAL = 10 * 1000L

        // 30s内最多只能进行5次扫描
        private const val MAX_SCANNED_INTERVAL = 30 * 1000L
    }

    private val nextLayer: GNScanProxyLayer by lazy { GNScannerImplLollipop() }

    private val mIsScanning = AtomicBoolean(false)
    private val mStartScan = AtomicBoolean(false)
    /**
     * Start times of the last five recorded scans, oldest at index 0; zero entries are free slots,
     * so a fresh array allows five starts at once.
     */
    private val scanRecord = LongArray(5)
    /**
     * Time of the last start or received result; the 0 set by reset makes isScanning report false.
     */
    private val mLastScannedDevice = AtomicLong(0)
    /**
     * Holds the running scan's callback so later stops can pass the same instance to the next
     * layer.
     */
    private val scannerCallback = AtomicReference<ScanCallback?>()

    init {
        GnEventBus.observeForever<Int>("BLUETOOTH_ACTION_STATE_CHANGED") {
            val state = it as Int
            Log.d(TAG, "蓝牙状态改变$state")
            // Clearing the start history here means that after Bluetooth returns, the rate limit
            // starts empty again.
            if (state == BluetoothAdapter.STATE_OFF) {
                // 蓝牙关闭，清空扫描记录并重置
                Arrays.fill(scanRecord, 0L)
                reset()
            } else if (state == BluetoothAdapter.STATE_ON) {
                // 蓝牙打开，自动重启扫描
                Log.d(TAG, "蓝牙状态改变:开 --> 自启动")
                ThreadHelper.launch { restart() }
            }
        }
    }

    /**
     * 开始扫描
     */
    @Synchronized
    fun startScan() {
        // 第一次，或者线程任务失败，开启守护任务
        if (ThreadHelper.isDeath(getRunningId())) {
            Log.d(TAG, "启动守护进程")
            // Runs this object after 30 s and then every 30 s; reset cancels it by the same id,
            // and a later startScan schedules it again.
            ThreadHelper.scheduleAtFixedRate(
                this@GNScanCompatLayer,
                MAX_SCANNED_INTERVAL, MAX_SCANNED_INTERVAL
            )
        }
        // 1.fail: 权限检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && !PermissionUtils.isGranted(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE
            )
        ) {
            Log.e(TAG, "start scan fail NO_PERMISSION")
            listener.onScanFailed(GNScanError.SCAN_FAILED_NO_PERMISSION)
            reset()
            return
        } else if (!(PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            // On Android 12 and later this else-if is still reached once the Bluetooth permissions
            // are granted, so coarse location is needed on every version.
            Log.e(TAG, "start scan fail NO_PERMISSION")
            listener.onScanFailed(GNScanError.SCAN_FAILED_NO_PERMISSION)
            reset()
            return
        }

        // 2、fail 30秒内最多只能5次
        if (!peekCanScan()) {
            Log.d(TAG, "startScan fail scanning too frequently")
            listener.onScanFailed(GNScanError.SCAN_FAILED_SCANNING_TOO_FREQUENTLY)
            // Also stops any callback still registered, so no scan outlives the rejection.
            scannerCallback.get()?.let { nextLayer.stopScan(it) }
            reset()
            return
        }

        // 3.fail: 已经在扫描
        if (isScanning()) {
            Log.d(TAG, "scanner is open")
            return
        }
        // 3.fail: 已经在开启
        if (mStartScan.get()) {
            Log.d(TAG, "is starting,waiting")
            return
        }
        mStartScan.set(true)
        Log.d(TAG, "start scan ====== ")
        mIsScanning.set(true)
        // The result is ignored because peekCanScan already found a free slot while this same lock
        // was held.
        recordScan()
        // Seeding the last-seen time gives the new scan 10 s to deliver a first result before
        // isScanning counts it as stopped.
        mLastScannedDevice.set(System.currentTimeMillis())
        val callback = getScannerCallback()
        scannerCallback.set(callback)
        this.nextLayer.startScan(callback)
        mStartScan.set(false)
    }

    /**
     * 是否正在扫描
     */
    fun isScanning(): Boolean {
        // An unusable adapter also triggers reset, which cancels the periodic restart task.
        if (!checkAdapter()) {
            Log.d(TAG, "ble scanner is running? false")
            reset()
            return false
        }
        val lastFindInterval = System.currentTimeMillis() - this.mLastScannedDevice.get()
        //10秒之内没扫到设备，视为扫描已停止
        if (lastFindInterval > LAST_FIND_DEVICE_INTERVAL) {
            Log.d(TAG, "last find device is ${lastFindInterval / 1000}s ago")
            mIsScanning.set(false)
        }
        Log.d(TAG, "ble scanner is running? $mIsScanning")
        return mIsScanning.get()
    }

    // 记录一次第三方扫描，返回是否允许
    fun startThirdScan(): Boolean {
        // Consumes a slot of the same five-per-30 s budget that startScan checks.
        return recordScan()
    }

    /**
     * 停止扫描
     */
    fun stopScan() {
        scannerCallback.get()?.let { nextLayer.stopScan(it) }
        reset()
        listener.onStop()
    }

    private fun checkAdapter(): Boolean {
        val adapter = GNScanUtils.bluetoothAdapter
        return adapter != null && adapter.isEnabled && adapter.bluetoothLeScanner != null
    }

    /**
     * 记录时间
     */
    @Synchronized
    private fun recordScan(): Boolean {
        val currentTime = System.currentTimeMillis()
        // Example: starts at 0, 5, 10, 15 and 20 s fill the array; a call at 25 s fails since 25 −
        // 0 < 30, while one at 31 s shifts out 0 and appends 31.
        if (currentTime - scanRecord[0] < MAX_SCANNED_INTERVAL) {
            return false
        }
        for (index in 0 until scanRecord.size - 1) {
            scanRecord[index] = scanRecord[index + 1]
        }
        scanRecord[scanRecord.size - 1] = currentTime
        return true
    }

    /**
     * 检查当前是否允许扫描
     */
    @Synchronized
    private fun peekCanScan(): Boolean {
        return System.currentTimeMillis() - scanRecord[0] >= MAX_SCANNED_INTERVAL
    }

    private fun getRunningId(): Int {
        return ThreadHelper.getId(this@GNScanCompatLayer)
    }

    private fun getScannerCallback(): ScanCallback {
        Log.d(TAG, "构建新的callback")
        return object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // Each result refreshes the time that isScanning uses to judge liveness.
                mLastScannedDevice.set(System.currentTimeMillis())
                listener.onLeScan(result)
            }

            override fun onBatchScanResults(results: List<ScanResult>) {
            }

            override fun onScanFailed(errorCode: Int) {
                Log.d("Scan Failed", "Error Code: $errorCode")
                // The failure is reported before stopScan(), whose onStop() clears the callbacks.
                listener.onScanFailed(GNScanError.findError(errorCode))
                stopScan()
            }
        }
    }

    // 资源回收
    private fun reset() {
        // scanRecord is left untouched, so resets do not lift the rate limit.
        mIsScanning.set(false)
        mStartScan.set(false)
        mLastScannedDevice.set(0L)
        scannerCallback.set(null)
        ThreadHelper.cancel(getRunningId())
    }

    /**
     * 重启
     */
    @Synchronized
    fun restart() {
        Log.d(TAG, "scan restart")
        if (isScanning()) {
            Log.d(TAG, "don't need restart scan")
            return
        }
        if (!checkAdapter() || !peekCanScan()) {
            Log.d(TAG, "restart fail device can't scan")
            return
        }
        // Stops the old callback before startScan builds and stores a new one.
        scannerCallback.get()?.let { nextLayer.stopScan(it) }
        mIsScanning.set(false)
        startScan()
    }

    override fun run() {
        restart()
    }
}
