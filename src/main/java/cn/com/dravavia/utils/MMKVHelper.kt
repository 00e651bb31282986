package cn.com.dravavia.utils

import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * App key-value settings on MMKV's default store; MMKV.initialize must run first (init).
 */
object MMKVHelper {

    val kv: MMKV
        @JvmName("defaultKv") get() = MMKV.defaultMMKV()

    fun getKv(): MMKV = kv

    fun init(context: Context) {
        MMKV.initialize(context)
    }

    fun put(key: String, value: String) = kv.encode(key, value)

    fun put(key: String, value: Boolean) = kv.encode(key, value)

    fun put(key: String, value: Long) = kv.encode(key, value)

    fun remove(key: String) = kv.removeValueForKey(key)
}
