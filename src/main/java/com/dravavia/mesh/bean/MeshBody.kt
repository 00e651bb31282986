package com.dravavia.mesh.bean

/** A mesh result or event as it is handed to the app (serialised with ObjectTool.stringify). */
class MeshBody<T>(
    val data: T,
    val code: Int = 200,
    var message: String = "",
    val meshAddress: String = "",
    var mac: String = "",
    val type: String = "",
    val eventName: String? = null,
) {
    override fun toString() = "MeshBody(data=$data, code=$code, message=$message, meshAddress=$meshAddress, mac=$mac, type=$type, eventName=$eventName)"
}
