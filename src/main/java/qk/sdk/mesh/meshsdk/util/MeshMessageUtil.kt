package qk.sdk.mesh.meshsdk.util

import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

object MeshMessageUtil {
    private val tid = AtomicInteger(0)

    /** The next transaction id, one byte as two uppercase hex digits ("00".."FF", then around again). */
    fun getNextMeshMessageTid(): String = String.format("%02X", tid.getAndIncrement() and 0xFF)

    /** Key of a reply: the receiver builds it from an uppercase tid and the uppercased node uuid. */
    fun generateCallbackKey(tid: String, uuid: String): String =
        tid.uppercase(Locale.ROOT) + "_" + uuid.uppercase(Locale.ROOT)
}
