/*
 * Adapts a MelsaRelCallback into lambdas for the QK mesh SDK: each logs the MeshState, then
 * forwards its code and msg along with the map.
 */
package com.dravavia.mesh.listener

import cn.com.dravavia.utils.ObjectTool

import com.dravavia.mesh.Log

import qk.sdk.mesh.meshsdk.bean.MeshState

fun MelsaRelCallback.toQKCallback(): (meshState: MeshState, map: Map<String, Any?>?) -> Unit {
    return { meshState: MeshState, map: Map<String, Any?>? ->
        Log.d("Mesh->meshState(${meshState}),map(${map?.let { ObjectTool.stringify(it) }})")
        // A null map becomes an empty mutable map, so onResult always receives a non-null result.
        onResult(meshState.code, meshState.msg, map ?: mutableMapOf())
    }
}

fun MelsaRelCallback.toQKStateCallback(): (meshState: MeshState) -> Unit {
    return { meshState: MeshState ->
        Log.d("Mesh->meshState(${meshState})")
        onResult(meshState.code, meshState.msg, mutableMapOf())
    }
}
