/*
 * Connection failure codes 100 to 102, each with message text.
 */
package com.dravavia.mesh.bean

enum class MeshCode(val code: Int, val msg: String) {
    CONNECT_ERROR(100, "连接失败"),
    DEVICE_BUSY(101, "设备忙,连接中"),
    NO_MESH_NODE(102, "没有mesh节点"),
}
