/*
 * Event payload: when data is omitted, it defaults to the same result object.
 */
package com.dravavia.protocol

import org.json.JSONObject

data class ProtocolBean(
    val type: String,
    val mac: String,
    val result: JSONObject = JSONObject(),
    val message: String = "",
    val code: Int = 200,
    val data: JSONObject = result
)
