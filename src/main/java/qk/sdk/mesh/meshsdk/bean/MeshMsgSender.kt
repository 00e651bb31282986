package qk.sdk.mesh.meshsdk.bean

import no.nordicsemi.android.mesh.transport.MeshMessage

/**
 * One queued message and the reply handling registered under [key]. With [timeout] the callback gets
 * TIME_OUT after [timeoutMillis] unless a reply came; with [retry] the message is sent once more first.
 */
class MeshMsgSender(
    val dst: Int,
    val message: MeshMessage,
    val key: String,
    val callback: ((MeshState, Map<String, Any>?) -> Unit)?,
    val timeoutMillis: Long,
    val timeout: Boolean = true,
    val retry: Boolean = false,
    val isAutoRemoveCallback: Boolean = true,
)
