/*
 * Pairs a numeric code with message text; MeshResult.parse turns one into a code-100 failure.
 */
package com.dravavia.mesh.listener

data class CallbackMsg(
    val code: Int,
    val msg: String
)
