/*
 * Runs one mesh connection attempt through MeshHelper and reports its states to a
 * MeshConnectListener. connect stores the listener and device, starts the link (dropping the
 * current one first when isProxy is true) and schedules a 10-second timeout runnable. Any state
 * callback or disconnect cancels that timeout. The listener field also marks the live attempt:
 * disconnect clears it, so a delayed reconnect or a late timeout for an abandoned attempt does
 * nothing.
 */
package com.dravavia.mesh.connect

import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.ThreadHelper
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.mesh.Log
import com.dravavia.mesh.bean.MeshCode
import com.dravavia.mesh.listener.MeshConnectListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.bean.MeshState

abstract class BasicProxyLayer(val appKey: String, val networkKey: String) {

    /**
     * Computed on each access, so log lines show the current device address, or null before any
     * device is set.
     */
    private val TAG: String
        get() = "BasicProxyLayer(${cdevice?.address})"

    protected var listener: MeshConnectListener? = null

    fun connect(device: ExtendedBluetoothDevice, l: MeshConnectListener) {
        Log.d(
            TAG,
            "connect=>mac:(${BleUtils.toDeviceName(device.address)});uuid:(${device.uuid});isProxy:(${isProxy()})"
        )
        this.listener = l
        this.cdevice = device
        // Every state cancels the pending timeout first, so the timeout fires only if no state at
        // all arrives within 10 seconds.
        val connFun: (MeshState) -> Unit = {
            Log.d(TAG, it.toString())
            ThreadHelper.cancel(ObjectTool.getIdentityHashCode(connectTimeout))
            when (it) {
                MeshState.DISCONNECTED -> {
                    listener?.onDisconnected(device)
                }
                MeshState.DISCOVERED_SERVICE -> {}
                MeshState.SUCCESS -> {
                    listener?.onConnected(device)
                    ThreadHelper.cancel(ObjectTool.getIdentityHashCode(connectTimeout))
                }
                in MeshState.DEVICE_EMPTY..MeshState.APP_KEY_EXIST -> {
                    listener?.connectError(device, MeshCode.CONNECT_ERROR)
                }
                MeshState.TIME_OUT -> {
                    listener?.timeout(device)
                }
                else -> {
                    Log.d(TAG, "不处理类型:" + it)
                    // Any other state goes to the listener as its raw code and message.
                    listener?.event(it.code, it.msg)
                }
            }
        }
        if (isProxy()) {
            // Drop the current connection, wait briefly, then reconnect without a uuid
            MeshHelper.disConnect()
            ThreadHelper.launch {
                withContext(Dispatchers.IO) {
                    delay(200)
                }
                // Skips the reconnect if disconnect or a newer connect replaced the listener
                // during the 200 ms wait.
                if (listener === l) {
                    device.uuid = null
                    MeshHelper.connect(device, connFun)
                }
            }
        } else {
            MeshHelper.connect(device, connFun)
        }
        // Scheduled right away, so in the proxy branch the 200 ms delay counts toward the 10
        // seconds.
        ThreadHelper.schedule(connectTimeout, 10 * 1000L)
    }

    abstract fun isProxy(): Boolean

    private val connectTimeout = Runnable {
        Log.d(TAG, "connect(timeout):Ble(${isConnected()}),mesh(${MeshHelper.isConnected()})")
        // Counts as connected only when both the BLE link and the mesh report connected.
        if (isConnected() && MeshHelper.isConnected()) {
            Log.d(TAG, "timeout 已连接")
            return@Runnable
        } else {
            if (listener != null) {
                Log.d(TAG, "connect:连接失败,连接设备超时")
                MeshHelper.disConnect()
                listener?.connectError(null, MeshCode.CONNECT_ERROR)
            }
        }
    }

    @Synchronized
    fun disconnect() {
        Log.d(TAG, "disconnect==" + cdevice?.address + "|" + cdevice?.uuid)
        // The listener is cleared before tearing down, so later callbacks, delayed reconnects and
        // the timeout no longer reach the old listener.
        this.listener = null
        MeshHelper.disConnect(cdevice?.uuid)
        ThreadHelper.cancel(ObjectTool.getIdentityHashCode(connectTimeout))
    }

    fun isConnected(): Boolean {
        return BleUtils.isConnected(cdevice?.address.orEmpty())
    }

    fun getConnectAddress(): String? {
        return cdevice?.address
    }

    private var cdevice: ExtendedBluetoothDevice? = null
    fun setDevice(device: ExtendedBluetoothDevice) {
        this.cdevice = device
    }

    fun getConnectDevice(): ExtendedBluetoothDevice? {
        return cdevice
    }
}
