/*
 * Keeps one ProtocolLayer per device in a thread-safe map whose key is the result of
 * BleUtils.dnToMac for the address, so lookups, inserts and removals for an address all use the
 * same derived key. It also listens on the event bus and, when Bluetooth turns off, tells every
 * pooled connection to disconnect and then empties the map.
 */
package com.dravavia.bluetooth.manager

import android.bluetooth.BluetoothAdapter
import androidx.lifecycle.Observer

import com.dravavia.bluetooth.utils.BleLog
import com.dravavia.bluetooth.utils.BleUtils
import com.jeremyliao.liveeventbus.LiveEventBus

import java.util.concurrent.ConcurrentHashMap

object ConnectPool {

    private const val tag = "ConnectPool"
    /**
     * A second putConnect with the same derived key replaces the earlier entry.
     */
    private val pool = ConcurrentHashMap<String, ProtocolLayer>()


    init {
        LiveEventBus.get("BLE_DEVICES_DISCONNECT_EVENT", String::class.java).observeForever(Observer<String> {
            BleLog.log(tag, "检测到断开连接 $it")
        })
        LiveEventBus.get("BLUETOOTH_ACTION_STATE_CHANGED", Int::class.javaObjectType).observeForever(Observer<Int?> {
            BleLog.log(tag, "蓝牙状态发生变化 $it")
            if (it == BluetoothAdapter.STATE_OFF) {
                // Every entry is disconnected before clear(), because once cleared the map no
                // longer holds them.
                getAllConnect().forEach { it.disconnected() }
                pool.clear()
            }
        })
    }


    fun disconnect(address: String) {
        BleLog.log(tag, "断开连接:$address")
        // Only drops the map entry; disconnected() is not called on the removed ProtocolLayer.
        pool.remove(BleUtils.dnToMac(address))
    }

    fun putConnect(proxy: ProtocolLayer) {
        BleLog.log(tag, "新建连接:${proxy.address}")
        pool[BleUtils.dnToMac(proxy.address)] = proxy
    }

    fun getConnect(address: String): ProtocolLayer? {
        val mac = BleUtils.dnToMac(address)
        val t = pool[mac]
        BleLog.log(tag, "获取连接:$address isConnected? ${t?.isConnected ?: "不存在连接"}")
        return t
    }

    fun getAllConnect(): List<ProtocolLayer> {
        // Returns a new list, so callers can iterate it while the map changes, as the state-off
        // handler does before clear().
        return pool.values.toMutableList()
    }
}
