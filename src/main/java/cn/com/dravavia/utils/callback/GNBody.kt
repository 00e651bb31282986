/*
 * Wraps a result with a code, a message and mac, type and key strings, all but the result
 * defaulted, and hands itself to a GNCallback through call.
 */
package cn.com.dravavia.utils.callback

/**
 * A result with its code: 200 is success, anything else a failure.
 */
class GNBody<T>(
    val result: T,
    val code: Int = 200,
    val message: String = "",
    val mac: String = "",
    val type: String = "",
    val key: String = ""
) {
    constructor(result: T, code: Int, msg: String) : this(result, code, msg, "", "", "")

    /**
     * Only exactly 200 passes, so 201 or 204 count as failures too.
     */
    val isSuccess: Boolean get() = code == 200

    fun call(callback: GNCallback<T>) = callback.call(this)

    override fun toString() = "GNBody(code=$code, message='$message', mac='$mac', type='$type', key='$key', result=$result)"
}
