/*
 * Records one tracked event with its type, action, description, Bundle data and creation time in
 * wall-clock milliseconds, and declares the track types, alert levels and a Log object tagged
 * "track" whose openLog returns true.
 */
package cn.com.dravavia.utils.track

import android.os.Bundle

/**
 * One tracked event; credit is the score the tracker gave it.
 */
class Tracking(val trackType: TrackType, val action: String, val description: String, val data: Bundle) {
    val time: Long = System.currentTimeMillis()
    var credit: Int = 0

    override fun toString() = "Tracking(trackType=$trackType, action='$action', description='$description', credit=$credit, time=$time)"
}

enum class TrackType { BLUETOOTH_TRACK }

enum class TrackAlert { SAFE, WARNING, ASSERT }

object Log : cn.com.dravavia.utils.log.CustomLog() {
    override fun openLog() = true

    override fun setTAG() = "track"
}
