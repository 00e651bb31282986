/*
 * Single-method listener receiving the frame count of one EventRelayImpl window.
 */
package cn.com.dravavia.utils.system.fps

fun interface FpsTrack {
    fun onFps(fps: Int)
}
