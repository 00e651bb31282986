package cn.com.dravavia.utils

import com.google.gson.Gson
import org.json.JSONObject

/**
 * Object helpers: identity ids (the same ids ThreadHelper hands out) and Gson JSON.
 */
object ObjectTool {

    val gson: Gson = Gson()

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
