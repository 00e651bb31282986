/*
 * Lists the two URL schemes; value is the text written before "://".
 */
package com.ixmenix.utils

enum class SchemeExtend(val value: String) {
    HTTP("http"), HTTPS("https")
}
