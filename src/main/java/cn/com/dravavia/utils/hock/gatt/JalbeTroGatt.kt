/*
 * Holds one BluetoothGatt in an AtomicReference so RSSI reads and teardown go through one wrapper;
 * once disconnect or release clears the reference, getRssi returns false and later disconnect
 * calls skip the Bluetooth calls.
 */
package cn.com.dravavia.utils.hock.gatt

import android.bluetooth.BluetoothGatt
import android.util.Log

import java.util.concurrent.atomic.AtomicReference

class JalbeTroGatt(gatt:BluetoothGatt){
    private val mGatt:AtomicReference<BluetoothGatt> = AtomicReference()

    init {
        mGatt.set(gatt)
        Log.v("JalbeTroGatt", "create ${gatt.device.address}")
    }

    fun getRssi():Boolean{
        return mGatt?.get()?.readRemoteRssi()?:false
    }

    fun disconnect(){
        var gatt = mGatt.get()
        if(gatt != null){
            gatt.disconnect()
        }
        mGatt.get()?.close()

        release()
    }

    fun release(){
        Log.v("JalbeTroGatt", "release ${mGatt.get()?.device?.address}")
        mGatt.set(null)
    }
}
