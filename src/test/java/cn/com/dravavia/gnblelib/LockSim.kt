package cn.com.dravavia.gnblelib

import android.bluetooth.BluetoothAdapter
import cn.com.dravavia.gnblelib.basic.bleLock.model.LockEModel
import cn.com.dravavia.gnblelib.utils.Aes128Util
import cn.com.dravavia.gnblelib.utils.DataUtils
import cn.com.dravavia.gnblelib.utils.HexUtil
import com.dravavia.bluetooth.BleRadio
import com.dravavia.bluetooth.BleRadio.advert
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Shadows.shadowOf

/**
 * A door lock on the test radio: it joins the app's 16-byte chunks into a frame, decrypts it with the
 * product key/device name key and answers the add and connect handshakes and commands.
 */
class LockSim(val mac: String, val pk: String, val pid: Int, val did: String = "AABBCCDDEEFF0011") {
    val key: ByteArray = HexUtil.pkDNCipher(pk, did)
    /** (command, data) of each frame received */
    val received = CopyOnWriteArrayList<Pair<Int, ByteArray>>()
    /** chunks of each message id, by index */
    private val chunks = HashMap<Int, java.util.TreeMap<Int, ByteArray>>()
    val peripheral = BleRadio.Peripheral(mac) { onWrite(it) }

    /**
     * Its advertisement (manufacturer 1810): flags (bit 1 set-net, bit 0 reset), pid, id reversed. The
     * add scan (BleLib's) listens on the adapter's own scanner; the connect scan through the test radio.
     */
    fun advertise(setNet: Boolean) {
        val r = advert(mac, byteArrayOf(0xFF.toByte(), 0x12, 0x07, 0, if (setNet) 2 else 0) +
            DataUtils.intToBytesBig(pid) + ByteArray(6) + DataUtils.hexString2ByteArray(did).reversedArray())
        if (!setNet) return BleRadio.hear(r)
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.toList().forEach { runCatching { it.onScanResult(1, r) } }
    }

    private fun onWrite(chunk: ByteArray): List<ByteArray> {
        if (chunk.size < 4 || chunk[1] != 0xA0.toByte()) return emptyList()
        val parts = chunks.getOrPut(chunk[0].toInt()) { java.util.TreeMap() }
        parts[chunk[2].toInt() and 0x0F] = chunk.copyOfRange(4, 4 + chunk[3])
        if (parts.size <= (chunk[2].toInt() shr 4) and 0x0F) return emptyList()
        val frame = parts.values.reduce { a, b -> a + b }
        chunks.remove(chunk[0].toInt())
        val plain = Aes128Util.decrypt(frame.copyOfRange(4, 4 + (frame[1].toInt() and 0xFF) - 3), key)
        val cmd = plain[3].toInt() and 0xFF
        // data under the temp key (encoding 3) is one AES block without a length byte
        received.add(cmd to if (plain[2].toInt() == 3) plain.copyOfRange(4, 20) else plain.copyOfRange(5, 5 + plain[4]))
        val (reply, data) = when (cmd) {
            0x01 -> 0x02 to did + "00".repeat(16)
            0x03 -> 0x04 to did + "00".repeat(64)
            0x05 -> 0x06 to "5349474E"
            0x07 -> 0x08 to "0102030400"  // rand 01020304, no NTP
            0x09 -> 0x0A to "00000000"
            else -> return emptyList()
        }
        val out = DataUtils.hexString2ByteArray(LockEModel().apply {
            fromAddr = 1; targetAddr = 3; pkSerialNum = 1; dataType = 1; ecodeType = 0; this.cmd = reply; dataValue = data
        }.getEncryptData(key))
        return listOf(byteArrayOf(1, 0xA2.toByte(), 0, out.size.toByte()) + out)
    }
}
