/*
 * Parses a received byte frame into nullable header fields and a payload that follows a four-byte
 * header; frames of four bytes or fewer leave every field null.
 */
package com.dravavia.bluetooth.bean

import cn.com.dravavia.utils.ArrayTool

import kotlin.experimental.and

class ReceiverBean(private val data: ByteArray?) {
	val isInvalid = data == null || data.size <= 4

	val msgId = if (data == null || isInvalid) null else (data[0] and 0xF).toInt() // 0000 1111 与配置提供
	val cmd = if (data == null || isInvalid) null else data[1]
	/**
	 * Keeps byte 2's high nibble in place, not shifted down.
	 */
	val indexFrame = if (data == null || isInvalid) null else (data[2] and 0XF.inv().toByte()).toInt() // 1111 0000 与配置提供
	val totalFrame = if (data == null || isInvalid) null else (data[2] and 0XF).toInt() // 0000 1111 与配置提供
	val length = if (data == null || isInvalid) null else (data[3] and 0xF).toInt() // 0000 1111 与配置提供
	val payload = if (data == null || isInvalid) null else ArrayTool.subArray(data, 4, 4 + (length ?: 0))
}
