package cn.com.dravavia.ble.ota.bean

/**
 * A firmware update for one device: where the firmware is, the device, the firmware's version
 * (packed, see VersionUtils) and the device's model type; rssi is the device's last signal.
 */
data class FirmwareInfo(
    val url: String,
    val mac: String,
    val version: Int,
    val md5: String,
    val modelType: Int,
    var rssi: Int
)

/** The device an OTA event is about. */
data class OTADevice(val deviceName: String, val version: String, val modelType: Int)

enum class OTACode(val code: Int, val descriptor: String) {
    OTA_START(201, "ota start"),
    DOWN_FILE_START(202, "download firmware"),
    DOWN_FILE_FINISH(203, "firmware downloaded"),
    CONNECT_DEVICE_START(204, "connecting device"),
    UPDATE_PROGRESS(205, "updating"),
    OTA_COMPLETE(200, "ota complete"),
    OTA_FAIL(100, "ota fail"),
    OTA_CANCEL(101, "ota cancelled"),
}

enum class OTAEvent {
    OTA_START,
    DOWN_FILE_START,
    DOWN_FILE_FAIL,
    DOWN_FILE_FINISH,
    CONNECT_DEVICE_START,
}
