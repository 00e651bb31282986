package com.dravavia.mesh.model

import com.dravavia.listener.HttpEventListener
import com.dravavia.mesh.listener.OnCompleteListener

/** Hands the cloud's unicast address reply to an OnCompleteListener: 200 and the reply, or the error code and message. */
class UnicastAddressCallback(private val listener: OnCompleteListener) : HttpEventListener {
    override fun onSuccess(url: String?, response: String?) = listener.onComplete(200, response ?: "")

    override fun onFailed(code: Int, url: String?, msg: String?) = listener.onComplete(code, msg ?: "")
}
