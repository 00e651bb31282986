/*
 * Wraps a Callback so it is delivered at most once: the synchronized call runs it, logs the time
 * since construction, then clears it. The callGNCallback overloads build a GNBody, mapping success
 * to code 200 and failure to 100.
 */
package cn.com.dravavia.utils.callback

import cn.com.dravavia.utils.log.GNSmartLog

/*
 * 注意: Callback中尽量不含耗时操作
 */
class GNCallback<T>(callback: Callback<T>) {
    private var call: Callback<T>? = callback
    private val createTime = System.currentTimeMillis()
    private val TAG = "[Callback]"
    /**
     * Reads index 3 of the creating thread's stack for the log line, or empty if the stack is
     * shorter.
     */
    private val stackTrace = Thread.currentThread().stackTrace.getOrNull(3)?.methodName ?: ""

    @Synchronized
    fun call(body: GNBody<T>) {
        call?.let {
            it.call(body)
            GNSmartLog.d(TAG, "$stackTrace ==> 耗时${System.currentTimeMillis() - createTime}ms")
        }
        call = null
    }

    fun callGNCallback(result: T, code: Int = 200, message: String = "", mac: String = "", type: String = "", key: String = "") {
        call(GNBody(result, code, message, mac, type, key))
    }

    fun callGNCallback(isSuccess: Boolean, result: T) {
        val body = GNBody(result, code = if (isSuccess) 200 else 100)
        call(body)
    }

    fun callGNCallback(isSuccess: Boolean, mac: String, result: T) {
        val body = GNBody(result, code = if (isSuccess) 200 else 100, mac = mac)
        call(body)
    }

    fun interface Callback<T> {
        fun call(body: GNBody<T>)
    }
}
