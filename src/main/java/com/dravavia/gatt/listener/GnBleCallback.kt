/*
 * Single-method callback receiving one value of T, usable as lambda.
 */
package com.dravavia.gatt.listener

fun interface GnBleCallback<T> {
    fun call(data: T)
}
