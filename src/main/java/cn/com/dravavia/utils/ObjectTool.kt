package cn.com.dravavia.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.JsonSerializer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Object helpers: identity ids (the same ids ThreadHelper hands out) and Gson JSON.
 */
object ObjectTool {

    /** org.json values inside beans are written as the JSON they hold. */
    val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(JSONObject::class.java, JsonSerializer<JSONObject> { v, _, _ -> JsonParser.parseString(v.toString()) })
        .registerTypeHierarchyAdapter(JSONArray::class.java, JsonSerializer<JSONArray> { v, _, _ -> JsonParser.parseString(v.toString()) })
        .create()

    fun getIdentityHashCode(any: Any): Int = System.identityHashCode(any)

    fun stringify(any: Any?): String = if (any is String) any else gson.toJson(any)

    @JvmName("stringifyThis")
    fun Any?.stringify(): String = stringify(this)

    /**
     * Null or anything that is not a JSON object gives an empty JSONObject.
     */
    fun asJson(any: Any?): JSONObject {
        if (any is JSONObject) return any
        return try {
            JSONObject(stringify(any))
        } catch (e: Exception) {
            JSONObject()
        }
    }
}
