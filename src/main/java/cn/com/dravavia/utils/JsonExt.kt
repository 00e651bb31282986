package cn.com.dravavia.utils

import org.json.JSONObject

/** The object as Gson JSON; see ObjectTool.asJson. */
fun Any?.toJson(): JSONObject = ObjectTool.asJson(this)
