/*
 * Routes each event to the single tracker registered for its type. Only the Bluetooth type has one
 * here.
 */
package cn.com.dravavia.utils.track

/**
 * 追踪管理类
 */
object TrackManager {

    private const val TAG = "TrackManager"
    private val mTracks: Map<TrackType, BaseTrack> = mapOf(TrackType.BLUETOOTH_TRACK to BluetoothTrack())

    fun addTrack(tracking: Tracking) {
        Log.d(TAG, "addTracking $tracking")
        mTracks[tracking.trackType]?.addTracking(tracking)
    }

    fun startTrack(tracking: Tracking, timeout: Long, call: (id: Int) -> Unit): Int {
        // Returns -1 when no tracker is registered for the type, and then nothing is scheduled.
        return mTracks[tracking.trackType]?.startTrack(tracking, timeout, call) ?: -1
    }

    fun stopTracking(trackType: TrackType, id: Int) {
        mTracks[trackType].let { track ->
            track?.stopTrack(id)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : BaseTrack> getTracking(trackType: TrackType): T? {
        return mTracks[trackType] as T?
    }

}
