/*
 * Receives a status code, a message and a result map; the QK adapter functions below forward mesh
 * states here.
 */
package com.dravavia.mesh.listener

interface MelsaRelCallback {
    fun onResult(code: Int, message: String, result: Map<String, Any?>)
}
