/*
 * Keeps at most one pending sender per key. When the sender asks for a timeout, a runnable is
 * scheduled that on expiry either resends the message through MeshHelper.sendMessage or reports
 * TIME_OUT to the sender's callback. removeRunnable drops both the sender and its scheduled
 * timeout.
 */
package qk.sdk.mesh.meshsdk

import cn.com.dravavia.utils.ThreadHelper
import java.util.concurrent.ConcurrentHashMap
import qk.sdk.mesh.meshsdk.bean.MeshMsgSender
import qk.sdk.mesh.meshsdk.bean.MeshState

/** Senders waiting for a reply, by key, with their timeout and one retry. */
internal object MeshHandler {
    private val senders = ConcurrentHashMap<String, MeshMsgSender>()
    private val timeouts = ConcurrentHashMap<String, Runnable>()

    fun addRunnable(sender: MeshMsgSender) {
        // Re-adding a key first cancels the earlier sender's timeout.
        removeRunnable(sender.key)
        senders[sender.key] = sender
        if (!sender.timeout) return
        val onTimeout = Runnable {
            // If the runnable still fires after its sender was replaced or removed, it does
            // nothing, because the identity check fails.
            if (senders[sender.key] !== sender) return@Runnable
            removeRunnable(sender.key)
            if (sender.retry) {
                MeshHelper.sendMessage(sender.key, sender.dst, sender.message, sender.callback, true, false,
                    sender.timeoutMillis, sender.isAutoRemoveCallback)
            } else {
                sender.callback?.invoke(MeshState.TIME_OUT, null)
            }
        }
        timeouts[sender.key] = onTimeout
        ThreadHelper.schedule(onTimeout, sender.timeoutMillis)
    }

    fun getMeshMsgSender(key: String): MeshMsgSender? = senders[key]

    fun removeRunnable(key: String) {
        senders.remove(key)
        timeouts.remove(key)?.let { ThreadHelper.cancel(ThreadHelper.getId(it)) }
    }
}
