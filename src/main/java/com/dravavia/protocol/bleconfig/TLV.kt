/*
 * Parses one type-length-value record: type at byte 0, length at byte 1, and the value taken from
 * offset 2. For [01, 03, aa, bb, cc] that gives type 1 and length 3.
 */
package com.dravavia.protocol.bleconfig

import cn.com.dravavia.utils.ArrayTool

class TLV {
    /** 类型  */
    val type: Byte

    /** 长度  */
    val length:Int

    /** 值  */
    val value: ByteArray

    /**
     * 构造函数
     *
     * @param data 待解析结构体数据
     */
    constructor(data: ByteArray) {
        // 首位标识
        type = data [0]
        // The mask reads the byte as unsigned, so 0x80 gives 128, not -128. Input shorter than two
        // bytes throws here or above.
        length = data[1].toInt().and (0xFF)
        //解析TLV VALUE
        if (length > 0) {
            // The value is taken from offset 2 up to length + 2 through subArray.
            value = ArrayTool.subArray(data, 2, (length + 2))
        } else {
            value = ByteArray(0)
        }
    }




}
