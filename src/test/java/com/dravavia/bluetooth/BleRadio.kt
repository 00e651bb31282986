/*
 * Plays the Bluetooth side of the BLE tests on Robolectric. setUp prepares the app, its
 * permissions and an enabled adapter before GnBle starts; advert builds scan results, and hear
 * pushes them into the app's scan layer. A Peripheral hooks its device's shadow when it is built,
 * so it must exist before the app connects. After that, its connection setup, notifications and
 * disconnects run in order on one shared background thread, while waitFor advances the main looper
 * until the app reacts.
 */
package com.dravavia.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.app.Application
import android.os.Looper
import cn.com.dravavia.utils.MMKVHelper
import com.blankj.utilcode.util.Utils
import com.dravavia.bluetooth.manager.ProtocolLayer
import com.dravavia.scan.GNScanWrapper
import com.dravavia.scan.callback.GNScanListener
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The radio of the BLE tests: Robolectric's Bluetooth shadows, advertisements and device stand-ins. */
object BleRadio {
    /**
     * One thread serves every Peripheral, so work queued by connect, send and drop runs in
     * submission order and off the test thread, which meanwhile pumps the main looper in waitFor.
     */
    private val air = Executors.newSingleThreadExecutor()

    fun setUp() {
        // Permissions are granted and the adapter enabled before GnBle.init runs, so the library
        // starts with Bluetooth on and the scan, connect, advertise and location permissions held.
        val app = RuntimeEnvironment.getApplication()
        Utils.init(app)
        MMKVHelper.init(app)
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        GnBle.init(app as Application, GnBle.BleOption())
    }

    /**
     * Polls ok until it holds, and throws an IllegalStateException after 15 s of real time; each
     * pass moves the main looper 20 ms of virtual time and sleeps 10 ms so background threads can
     * progress.
     */
    fun waitFor(what: String, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!ok()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /** An advertisement of mac: flags, then the given AD structures ([type, data...] each). */
    fun advert(mac: String, vararg ads: ByteArray): ScanResult {
        // Each AD structure gets a leading length byte that counts its type byte too: ads of [9,
        // 65] give the record [2, 1, 6, 2, 9, 65].
        val record = ads.fold(byteArrayOf(2, 1, 6)) { r, ad -> r + byteArrayOf(ad.size.toByte()) + ad }
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
        return ScanResult(device, ScanRecord.parseFromBytes(record), -60, System.nanoTime())
    }

    /**
     * Delivers an advertisement to the app's scan layer, as its platform scan callback does (the
     * platform scanner is a new one in each test, the scan layer is not).
     */
    fun hear(result: ScanResult) {
        // The scan layer sits behind a lazy property of GNScanWrapper, so its delegate field is
        // read by reflection; reading value creates the layer if nothing has yet.
        val lazy = GNScanWrapper::class.java.getDeclaredField("nextLayer\$delegate").apply { isAccessible = true }
        ((lazy.get(GNScanWrapper) as Lazy<*>).value as GNScanListener).onLeScan(result)
    }

    /**
     * A device with the stack's GATT service (FEB3: write FED5, notify FED6). Each written chunk
     * goes to [answer], whose frames come back as notifications.
     */
    class Peripheral(val mac: String, private val answer: (ByteArray) -> List<ByteArray> = { emptyList() }) {
        // Holds every chunk the app wrote, in arrival order; it is a concurrent list because GATT
        // callbacks add to it while the test reads it.
        val written = CopyOnWriteArrayList<ByteArray>()
        /** the app has turned notifications on */
        @Volatile
        var notifying = false
        // gatt and app are set only in connect, so send and drop may be used only once the app has
        // connected.
        private lateinit var gatt: BluetoothGatt
        private lateinit var app: BluetoothGattCallback
        private val notify = BluetoothGattCharacteristic(ProtocolLayer.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)

        init {
            val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
            // The app's connectGatt to this mac lands here, and setup is queued on air instead of
            // running inside the app's call.
            shadowOf(device).setGattConnectionInterceptor { g -> air.execute { connect(g) } }
        }

        private fun connect(g: BluetoothGatt) {
            gatt = g
            val service = BluetoothGattService(ProtocolLayer.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            service.addCharacteristic(BluetoothGattCharacteristic(ProtocolLayer.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE))
            notify.addDescriptor(BluetoothGattDescriptor(java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE))
            service.addCharacteristic(notify)
            val shadow = shadowOf(g)
            shadow.addDiscoverableService(service)
            // The app's own callback is kept and wrapped, so the four events below still reach it
            // after the Peripheral has seen them.
            app = shadow.gattCallback
            shadow.setGattCallback(object : BluetoothGattCallback() {
                override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) =
                    app.onConnectionStateChange(g, status, newState)

                override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)

                override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
                    // Any descriptor write counts as the app turning notifications on.
                    notifying = true
                    app.onDescriptorWrite(g, d, status)
                }

                override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                    // read once: the app may write the characteristic again from another thread meanwhile
                    val value = c.value
                    written.add(value)
                    // answer runs under the list's lock, so two writes never run it at once; its
                    // replies are queued only after the app has seen its write complete.
                    val replies = synchronized(written) { answer(value) }
                    app.onCharacteristicWrite(g, c, status)
                    replies.forEach { send(it) }
                }
            })
            shadow.notifyConnection(mac)
        }

        fun send(frame: ByteArray) = air.execute { app.onCharacteristicChanged(gatt, notify, frame) }

        fun drop() = air.execute { shadowOf(gatt).notifyDisconnection(mac) }
    }
}
