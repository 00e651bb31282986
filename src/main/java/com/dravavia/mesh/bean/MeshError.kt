package com.dravavia.mesh.bean

import com.dravavia.mesh.listener.CallbackMsg

/** Failures a mesh reply can carry; a failed reply holds its reason in byte 4. */
enum class MeshError(val code: Int, val message: String) {
    DEFAULT(100, "数据为空"),
    DEVICE_ERROR(100, "设备返回错误");

    companion object {
        fun getMeshErrorMsg(reason: Byte): CallbackMsg =
            CallbackMsg(DEVICE_ERROR.code, "${DEVICE_ERROR.message}:${reason.toInt() and 0xFF}")
    }
}
