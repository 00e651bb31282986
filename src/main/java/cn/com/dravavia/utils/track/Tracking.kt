package cn.com.dravavia.utils.track

import android.os.Bundle

/**
 * One tracked event; credit2 is the score the tracker gave it, read back as credit.
 */
class Tracking(val trackType: TrackType, val action: String, val description: String, val data: Bundle) {
    val time: Long = System.currentTimeMillis()
    var credit2: Int = 0
    val credit: Int get() = credit2

    override fun toString() = "Tracking(trackType=$trackType, action='$action', description='$description', credit=$credit, time=$time)"
}

enum class TrackType { BLUETOOTH_TRACK }

enum class TrackAlert { SAFE, WARNING, ASSERT }

object Log : cn.com.dravavia.utils.log.CustomLog() {
    override fun openLog() = true

    override fun setTAG() = "track"
}
