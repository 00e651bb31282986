/*
 * Single-method callback receiving a result code and a payload of type T.
 */
package cn.com.dravavia.utils.listener

fun interface OnCompleteListener<T> {
    fun onComplete(code: Int, data: T)
}
