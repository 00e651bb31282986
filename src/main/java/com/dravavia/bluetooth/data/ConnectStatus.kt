package com.dravavia.bluetooth.data

/**
 * Why a connect attempt failed.
 */
enum class ConnectStatus(val code: Int) {
    BLUETOOTH_DISABLED(1),
    DEVICE_NOT_FOUND(2),
    /** the advertised reset/provisioning state does not allow this connect */
    STATE_NOT_ALLOWED(3),
    CONNECT_TIMEOUT(4),
    GATT_ERROR(5),
    SERVICE_NOT_FOUND(6),
}
