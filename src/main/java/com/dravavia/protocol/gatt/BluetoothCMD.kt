/*
 * Holds the protocol's numeric constants in one object: 24-bit opcodes for pull, set, get, push,
 * event and ack frames, and command codes for messages, bubbles, authentication, add status and
 * version queries. Codes without an explicit Byte type, such as the authentication and version
 * ones, are Int and need converting before comparing with a Byte.
 */
package com.dravavia.protocol.gatt

object BluetoothCMD {

    // ========================= Opcodes =========================
    const val OPCODE_PULL = 0xDE0712
    /**
     * Every opcode here fits in 24 bits and ends in 0x0712, so only the top byte tells them apart,
     * e.g. 0xD1 for set against 0xD0 for get.
     */
    const val OPCODE_SET = 0xD10712
    const val OPCODE_GET = 0xD00712

    const val OPCODE_PUSH = 0xDF0712
    const val OPCODE_EVENT = 0xD40712
    const val OPCODE_ACK = 0xD30712



    // ========================= Local application command  =========================

    /**
     * Command
     */
    const val CMD_EVENT: Byte = 0x01           // 消息
    const val CMD_SEND_REQUEST: Byte = 0x02    // 手机发送数据
    const val CMD_SEND_ACK: Byte = 0x03        // ACK

    // 气泡相关命令
    /** 气泡事件 */
    const val CMD_BUBBLING_EVENT: Byte = 0x0C

    /** 气泡上报 */
    const val CMD_BUBBLING: Byte = 0x0D

    /** 气泡ACK回应 */
    const val CMD_BUBBLING_ACK: Byte = 0x0E

    /** 气泡类型08 */
    const val TYPE_08: Byte = 0x08

    /** 认证随机数指令 */
    const val CMD_AUTH_RANDOM_REQUEST = 0x10

    /**
     * 认证密文回复指令
     */
    const val CMD_AUTH_CIPHER_ECHO = 0x11

    /**
     * 认证结果回复指令
     */
    const val CMD_AUTH_RESULT_ECHO = 0x13

    /**
     * 认证结果请求指令
     */
    const val CMD_AUTH_RESULT_REQUEST = 0x12

    /**
     * 请求设备是否已被添加
     */
    const val CMD_ADD_RESULT_REQUEST: Byte = 0x14

    /**
     * 回复设备是否已被添加
     */
    const val CMD_ADD_RESULT_ECHO: Byte = 0x15

    /**
     * 获取设备版本和UDI参数
     */
    const val CMD_GET_VERSION_REQUEST = 0x20

    /**
     * 回复设备版本和UDI参数
     */
    const val CMD_GET_VERSION_ECHO = 0x21

}
