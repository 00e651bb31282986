/*
 * A single-method callback that delivers one MeshResult and can be written as a lambda.
 */
package com.dravavia.mesh.listener

fun interface MeshMessageCallBack {
    fun onResult(result: MeshResult)
}
