package qk.sdk.mesh.meshsdk.bean

/**
 * Values are hex digit strings, matching the uppercase form of an opcode formatted with %02X.
 */
object MeshOpcodeConstants {
    // get
    const val VENDOR_MSG_OPCODE_GET = "10"

    // set
    const val VENDOR_MSG_OPCODE_SET = "11"

    // set unAck
    const val VENDOR_MSG_OPCODE_SET_UNACK = "12"

    // receive
    const val VENDOR_MSG_OPCODE_RECEIVE = "13"

    // heartBeat
    const val VENDOR_MSG_OPCODE_HEART_BEAT = "14"

    const val VENDOR_MSG_ADD_APP_KEY = "8003"

    const val VENDOR_MSG_OPCODE_SYNC = "15"

    // length in bytes of the attribute type preceding each attribute value
    const val ATTR_LEN = 2
}
