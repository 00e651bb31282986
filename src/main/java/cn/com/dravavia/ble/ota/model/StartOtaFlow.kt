/*
 * Prepares an OTA upgrade. It empties and recreates the OTA directory, downloads the firmware into
 * a timestamped file, and loads it into otaBin. It then starts the physical connection and reports
 * each stage to the listener.
 */
package cn.com.dravavia.ble.ota.model

import cn.com.dravavia.ble.ota.bean.OTAEvent
import cn.com.dravavia.ble.ota.http.DownloadManager
import cn.com.dravavia.ble.ota.listener.OnOTAListener
import cn.com.dravavia.utils.FileHelper

import com.dravavia.bluetooth.utils.BleLog

import java.io.File

internal suspend fun OTAManagerImpl.startOtaFlow(otaListener: OnOTAListener) {
    otaListener.onEvent(OTAEvent.OTA_START, null)
    val otaDir = File(FileHelper.getFileDir(), "OTA")

    // Deleting the whole directory first leaves only the current download on disk.
    if (otaDir.exists()) {
        otaDir.deleteRecursively()
    }
    otaDir.mkdirs()

    val otaFile = File(otaDir.path,"ota-${System.currentTimeMillis()}.bin")
    otaListener.onEvent(OTAEvent.DOWN_FILE_START,otaFile.path)

    val file = DownloadManager.downloadSmallFile(mFirmwareInfo.url, otaFile.path)
    // If the returned file is missing, the flow ends after DOWN_FILE_FAIL and no connection is
    // attempted.
    if (file.exists().not()) {
        otaListener.onEvent(OTAEvent.DOWN_FILE_FAIL, null)
        return
    } else {
        otaListener.onEvent(OTAEvent.DOWN_FILE_FINISH, null)
    }
    otaBin = file.readBytes()
    otaListener.onEvent(OTAEvent.CONNECT_DEVICE_START, mFirmwareInfo.mac)
    BleLog.log(TAG, "升级准备完成: mac ${mFirmwareInfo.mac}; package size ${otaBin.size}")
    startPhysicalConnect() //建立物理连接
}
