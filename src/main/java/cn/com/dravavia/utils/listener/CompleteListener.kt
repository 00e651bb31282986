/*
 * Single-method callback receiving a result code and a string payload.
 */
package cn.com.dravavia.utils.listener

fun interface CompleteListener {
    fun onComplete(code: Int, data: String)
}
