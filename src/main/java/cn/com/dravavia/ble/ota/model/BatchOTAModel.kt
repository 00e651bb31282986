package cn.com.dravavia.ble.ota.model

import cn.com.dravavia.ble.ota.bean.FirmwareInfo
import java.util.concurrent.ConcurrentHashMap

/** The devices of a batch update still waiting, by device name. */
internal object BatchOTAModel {
    val devicesQueue = ConcurrentHashMap<String, FirmwareInfo>()
}
