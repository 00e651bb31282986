package com.dravavia.bluetooth.utils

import java.util.concurrent.atomic.AtomicInteger

/**
 * Builds one GATT frame: byte 0 = 0x10 | message id (low nibble), byte 1 = command,
 * byte 2 = frame index (high nibble) / total frames (low nibble), 0 for a single frame,
 * byte 3 = payload length, then the payload. ReceiverBean reads the same layout.
 */
class BleMessageFactory {
    private var msgId: Int = -1
    private var cmd: Byte = 0
    private var payload: ByteArray = ByteArray(0)
    private var encrypt = false

    fun msgId(id: Int) = apply { msgId = id and 0x0F }
    fun cmd(cmd: Byte) = apply { this.cmd = cmd }
    fun payload(payload: ByteArray) = apply { this.payload = payload }

    /**
     * Marks the frame as one the device expects on its secured channel. The tree holds no
     * session key for it, so the payload bytes go out as given.
     */
    fun encrypt() = apply { encrypt = true }

    fun build(): ByteArray {
        val id = if (msgId < 0) getMessageId().toInt() else msgId
        return byteArrayOf((0x10 or id).toByte(), cmd, 0x00, payload.size.toByte()) + payload
    }

    companion object {
        private val messageId = AtomicInteger(0)

        @JvmStatic
        fun create() = BleMessageFactory()

        /** The next message id, 0 to 15, shared by every frame. */
        @JvmStatic
        fun getMessageId(): Byte = (messageId.getAndIncrement() and 0x0F).toByte()
    }
}
