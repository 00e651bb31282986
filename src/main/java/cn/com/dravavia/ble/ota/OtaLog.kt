package cn.com.dravavia.ble.ota

import cn.com.dravavia.utils.log.CustomLog
import com.dravavia.bluetooth.GnBle

object OtaLog : CustomLog() {
    override fun openLog(): Boolean = GnBle.getOption().otaLog
    override fun setTAG(): String = "ota"
}
