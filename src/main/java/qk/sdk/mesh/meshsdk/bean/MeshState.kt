/*
 * Each outcome carries a numeric code and a short message. The codes fall into groups: 100 to 103
 * are general results, 110 to 118 are missing input or keys, 120 to 123 are missing nodes,
 * elements or models, and 130 to 134 are provisioning steps, with SUCCESS at 200.
 */
package qk.sdk.mesh.meshsdk.bean

/**
 * Result states of the mesh sdk. Order matters: BasicProxyLayer treats DEVICE_EMPTY..APP_KEY_EXIST as
 * connect errors.
 */
enum class MeshState(val code: Int, val msg: String) {
    SUCCESS(200, "success"),
    FAIL(100, "fail"),
    DISCONNECTED(101, "disconnected"),
    DISCOVERED_SERVICE(102, "discovered service"),
    TIME_OUT(103, "time out"),
    /**
     * The connect-error span is set by declaration order, not by code. A state declared between
     * DEVICE_EMPTY and APP_KEY_EXIST joins it whatever code it has.
     */
    DEVICE_EMPTY(110, "device is empty"),
    DEVICE_NOT_SUPPORTED(111, "device not supported"),
    UUID_EMPTY(112, "uuid is empty"),
    NOT_INIT(113, "mesh not initialized"),
    PARAMETER_EMPTY(114, "parameter is empty"),
    NET_KEY_NOT_EXIST(115, "network key not exist"),
    APP_KEY_NOT_EXIST(116, "application key not exist"),
    NET_KEY_EXIST(117, "network key exist"),
    APP_KEY_EXIST(118, "application key exist"),
    NODE_NOT_EXIST(120, "node not exist"),
    ELEMENT_NOT_EXIST(121, "element not exist"),
    MODEL_NOT_EXIST(122, "model not exist"),
    MODEL_NOT_BOUND_APP_KEY(123, "model not bound application key"),
    PROVISIONING_UNICAST_ADDRESS_INVALID(130, "unicast address invalid"),
    PROVISIONING_UNICAST_ADDRESS_USED(131, "unicast address used"),
    PROVISIONING_CONFIRMATION(132, "device confirmation received"),
    PROVISIONING_COMPLETE(133, "provisioning complete"),
    PROVISIONING_FAILED(134, "provisioning failed"),
}
