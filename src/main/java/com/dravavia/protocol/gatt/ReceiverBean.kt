/*
 * Parses a received frame's four-byte header; frames under five bytes are invalid, and every field
 * is then null.
 */
package com.dravavia.protocol.gatt

import cn.com.dravavia.utils.ArrayTool

class ReceiverBean(val data: ByteArray?) {
    val isInvalid = data == null || data.size <= 4
    val msgId = if (isInvalid) null else data!![0].toInt() and 0x0F
    val cmd = if (isInvalid) null else data!![1]
    /**
     * The high bits are kept unshifted, so 0x23 gives 32, not 2.
     */
    val indexFrame = if (isInvalid) null else data!![2].toInt() and 0x0F.inv()
    val totalFrame = if (isInvalid) null else data!![2].toInt() and 0x0F
    val length = if (isInvalid) null else data!![3].toInt() and 0x0F
    val payload = if (isInvalid) null else ArrayTool.subArray(data!!, 4, 4 + (length ?: 0))
}
