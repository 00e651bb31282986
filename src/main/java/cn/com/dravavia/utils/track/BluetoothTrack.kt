/*
 * Scores Bluetooth failures. Connect and service-discovery timeouts weigh 6 and message-send
 * timeouts weigh 2. A two-minute total of 10 or 11 warns, and 12 or more asserts.
 */
package cn.com.dravavia.utils.track

import android.os.Bundle

class BluetoothTrack : BaseTrack() {

    companion object {
        const val WARNING = 10 // 瞄准线
        const val ASSERT = 12 // 红线
    }

    override fun getCreditByTracking(tracking: Tracking): Int {
        // Action.valueOf throws IllegalArgumentException if the stored action string is not one of
        // these enum names.
        return when (Action.valueOf(tracking.action)) {
            Action.CONNECT_TIMEOUT,
            Action.DISCOVER_SERVICE_TIMEOUT -> 6
            Action.SEND_MESSAGE_TIMEOUT -> 2
            Action.RESTART_BLUETOOTH -> 0
            else -> {
                Log.d(TAG, "未捕获的动作")
                0
            }
        }
    }

    override fun onReceiveTracking(tracking: Tracking, creditSum: Int): TrackAlert {
        val status = when {
            // Example: one connect timeout plus two send timeouts sum to 10, giving WARNING. Two
            // connect timeouts sum to 12, giving ASSERT.
            creditSum in 0..9 -> TrackAlert.SAFE
            creditSum in WARNING..11 -> TrackAlert.WARNING
            creditSum in ASSERT until Integer.MAX_VALUE -> TrackAlert.ASSERT
            else -> TrackAlert.SAFE
        }

        when (Action.valueOf(tracking.action)) {
            // A Bluetooth restart wipes the stored events, so earlier failures stop counting. The
            // status computed above is still returned.
            Action.RESTART_BLUETOOTH -> clearTracking("蓝牙重启")
            else -> {}
        }

        return status
    }


    enum class Action {
        CONNECT_TIMEOUT,
        DISCOVER_SERVICE_TIMEOUT,
        SEND_MESSAGE_TIMEOUT,
        RESTART_BLUETOOTH,
    }

    fun addTracking(action: Action, description: String = "", data: Bundle = Bundle()) {
        // Goes through TrackManager, which routes by track type back to the registered
        // BluetoothTrack.
        TrackManager.addTrack(Tracking(TrackType.BLUETOOTH_TRACK, action.name, description, data))
    }

    /**
     * 开始追踪
     */
    fun startTracking(action: Action, description: String, data: Bundle, timeout: Long, call: (id: Int) -> Unit): Int {
        return startTrack(Tracking(TrackType.BLUETOOTH_TRACK, action.name, description, data), timeout, call)
    }
}
