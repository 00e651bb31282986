/*
 * Converts data between React Native bridge types, org.json values and Kotlin objects serialized
 * with Gson. Readable maps and arrays become typed objects by passing through JSON text. Any
 * object becomes a WritableMap or WritableArray by serializing it with Gson, parsing the result
 * with JSONTokener and copying each value through the jsonToReact overloads. asString and the
 * private mapToJson/arrayToJson pair walk a ReadableMap recursively into a JSONObject, and asInt
 * makes whole numbers appear without a fractional part. getWriteMap wraps a single value under the
 * key "value".
 */
package com.lantaza.view.util

import com.blankj.utilcode.util.GsonUtils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.math.BigDecimal

object ObjectHelper {
    /**
     * Converts the map to a HashMap, then to JSON text, and lets Gson build T from it. Only T's
     * class is passed, so any generic type arguments of T are lost.
     */
    inline fun <reified T> ReadableMap.toObject(): T {
        val json = JSONObject(this.toHashMap())
        val str = json.toString()
        return GsonUtils.fromJson(str, T::class.java)
    }

    /**
     * The anonymous TypeToken subclass keeps T's full generic type, so a list of beans parses as
     * that list and not as raw maps.
     */
    inline fun <reified T> String.toObject(): T {
        return GsonUtils.fromJson(this, object : TypeToken<T>() {}.type)
    }

    /**
     * Each element is turned back into its own JSON text and parsed separately as T, keeping
     * element order. An empty array gives an empty list.
     */
    inline fun <reified T> ReadableArray.toObject(): List<T> {
        val jsonArray = JSONArray(this.toArrayList())
        val ret = arrayListOf<T>()
        for (i in 0 until jsonArray.length()) {
            // Strings are quoted so they parse as JSON strings, because an unquoted abc is not
            // valid JSON. Nested objects, arrays and numbers already print as JSON.
            val obj = jsonArray.opt(i).let { if (it is String) JSONObject.quote(it) else it.toString() }
            val item = GsonUtils.fromJson<T>(obj, object : TypeToken<T>() {}.type)
            ret.add(item)
        }
        return ret
    }

    /**
     * Returns a Long when the double has no fractional part and the double itself otherwise: 3.0
     * gives 3L and 2.5 gives 2.5. 1e20 is beyond Long range, so toLong no longer matches it and
     * the double is returned. NaN or infinity makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    fun asInt(value: Double): Number {
        val bg = BigDecimal(value)
        return if (bg.compareTo(BigDecimal(bg.toLong())) == 0) {
            bg.toLong()
        } else {
            value
        }
    }

    /**
     * Null gives an empty map. Otherwise the type is chosen in this order: Int, then any other
     * Number stored as a double (so a Long becomes a double), then String, Boolean, bridge map or
     * array, Collection, and finally any other object serialized through Gson.
     */
    fun getWriteMap(value: Any?): WritableMap {
        val map = Arguments.createMap()
        if (value == null) {
            return map
        }
        if (value is Int) {
            map.putInt("value", value)
        } else if (value is Number) {
            map.putDouble("value", value.toDouble())
        } else if (value is String) {
            map.putString("value", value)
        } else if (value is Boolean) {
            map.putBoolean("value", value)
        } else if (value is ReadableMap) {
            map.putMap("value", value as ReadableMap)
        } else if (value is ReadableArray) {
            map.putArray("value", value as ReadableArray)
        } else if (value is Collection<*>) {
            val array = toWriteArray(value)
            map.putArray("value", array)
        } else {
            val value2 = toWriteMap(value!!)
            map.putMap("value", value2)
        }
        return map
    }

    /**
     * If Gson's JSON is not an object, as for a list or a plain string, an empty map is returned.
     */
    fun toWriteMap(bean: Any): WritableMap {
        val json = JSONTokener(GsonUtils.toJson(bean)).nextValue()
        if (json !is JSONObject) {
            return Arguments.createMap()
        }
        return jsonToReact(json)
    }

    /**
     * JSON that is not an array, such as that of a single bean, yields an empty array.
     */
    fun toWriteArray(bean: Any): WritableArray {
        val json = JSONTokener(GsonUtils.toJson(bean)).nextValue()
        if (json !is JSONArray) {
            return Arguments.createArray()
        }
        return jsonToReact(json)
    }

    /**
     * Longs are pushed as doubles. Elements of any other type, such as JSONObject.NULL, are
     * skipped, so later elements move to lower indexes.
     */
    fun jsonToReact(json: JSONArray): WritableArray {
        val ret = Arguments.createArray()
        val size = json.length()
        for (i in 0 until size) {
            when (val value = json.opt(i)) {
                is Boolean -> {
                    ret.pushBoolean(value)
                }
                is Double -> {
                    ret.pushDouble(value)
                }
                is Int -> {
                    ret.pushInt(value)
                }
                is Long -> {
                    ret.pushDouble(value.toDouble())
                }
                is String -> {
                    ret.pushString(value)
                }
                is JSONArray -> {
                    ret.pushArray(jsonToReact(value))
                }
                is JSONObject -> {
                    ret.pushMap(jsonToReact(value))
                }
            }
        }
        return ret
    }

    fun jsonToReact(json: JSONObject): WritableMap {
        val ret = Arguments.createMap()
        for (key in json.keys()) {
            // Only Boolean, Double, Int, Long, String and nested JSON values are copied; any other type,
            // such as JSONObject.NULL, is left out.
            when (val value = json.opt(key)) {
                is Boolean -> {
                    ret.putBoolean(key, value)
                }
                is Double -> {
                    ret.putDouble(key, value)
                }
                is Int -> {
                    ret.putInt(key, value)
                }
                is Long -> {
                    // Converting to double loses precision for magnitudes above 2^53.
                    ret.putDouble(key, value.toDouble())
                }
                is String -> {
                    ret.putString(key, value)
                }
                is JSONArray -> {
                    ret.putArray(key, jsonToReact(value))
                }
                is JSONObject -> {
                    ret.putMap(key, jsonToReact(value))
                }
            }
        }
        return ret
    }

    /**
     * Builds a new JSONObject holding a recursive copy of the map.
     */
    fun ReadableMap.asString(): JSONObject {
        val ret = JSONObject()
        mapToJson(this, ret)
        return ret
    }

    private fun mapToJson(map: ReadableMap, json: JSONObject) {
        val iterator = map.keySetIterator()
        while (iterator.hasNextKey()) {
            val key = iterator.nextKey()
            val type = map.getType(key)
            when (type) {
                ReadableType.Null -> {
                    // A null entry is stored as an empty string, so the key stays present in the
                    // JSON.
                    json.put(key, "")
                }
                ReadableType.Boolean -> {
                    json.put(key, map.getBoolean(key))
                }
                ReadableType.Number -> {
                    // Whole numbers are written as integers and fractions are kept.
                    json.put(key, asInt(map.getDouble(key)))
                }
                ReadableType.String -> {
                    json.put(key, map.getString(key))
                }
                ReadableType.Map -> {
                    val obj = JSONObject()
                    mapToJson(map.getMap(key)!!, obj)
                    json.put(key, obj)
                }
                ReadableType.Array -> {
                    val array = JSONArray()
                    arrayToJson(map.getArray(key)!!, array)
                    json.put(key, array)
                }
            }
        }
    }

    /**
     * Unlike mapToJson, null elements fall to the else branch and are dropped, so later elements
     * shift to lower indexes.
     */
    fun arrayToJson(array: ReadableArray, json: JSONArray) {
        val size = array.size()
        for (i in 0 until size) {
            val type = array.getType(i)
            when (type) {
                ReadableType.Boolean -> {
                    json.put(array.getBoolean(i))
                }
                ReadableType.Number -> {
                    // Uses the same whole-number rule as maps, so 4.0 is put as 4.
                    json.put(asInt(array.getDouble(i)))
                }
                ReadableType.String -> {
                    json.put(array.getString(i))
                }
                ReadableType.Map -> {
                    val obj = JSONObject()
                    mapToJson(array.getMap(i), obj)
                    json.put(obj)
                }
                ReadableType.Array -> {
                    val obj = JSONArray()
                    arrayToJson(array.getArray(i), obj)
                    json.put(obj)
                }
                else -> {}
            }
        }
    }
}
