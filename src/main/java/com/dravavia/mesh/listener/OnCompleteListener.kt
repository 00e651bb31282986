/*
 * Receives a code and a message; UnicastAddressCallback sends 200 with the reply, or else the
 * failure code.
 */
package com.dravavia.mesh.listener

fun interface OnCompleteListener {
    fun onComplete(code: Int, message: String)
}
