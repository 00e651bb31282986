/*
 * Reports a mesh operation's outcome as a success flag and a typed MeshBody.
 */
package com.dravavia.mesh.listener

import com.dravavia.mesh.bean.MeshBody

fun interface MeshCallback<T> {
    fun call(success: Boolean, body: MeshBody<T>)
}
