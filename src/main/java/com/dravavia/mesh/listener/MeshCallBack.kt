/*
 * Extension helpers that report outcomes: a raw reply map goes through MeshResult.parse, and JSON
 * callbacks get an empty-data MeshBody with code 200 or 100.
 */
package com.dravavia.mesh.listener

import com.dravavia.mesh.bean.MeshBody

import org.json.JSONObject

fun MeshMessageCallBack.onResult(data: Map<String, *>) {
    onResult(MeshResult.parse(data))
}

/**
 * With the default mac the body's meshAddress is an empty string.
 */
fun MeshCallback<JSONObject>.callSuccess(mac: String = "") {
    call(true, MeshBody(data = JSONObject(), code = 200, meshAddress = mac))
}

fun MeshCallback<JSONObject>.callFail(message: String = "", mac: String = "") {
    // Failure: false with code 100.
    call(false, MeshBody(data = JSONObject(), code = 100, meshAddress = mac).apply {
        this.message = message
    })
}
