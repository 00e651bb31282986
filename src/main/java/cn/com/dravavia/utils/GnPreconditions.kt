/*
 * Checks arguments. One overload throws NoParamError when its condition is false; the others
 * return false at the first null or blank String, or at the first key missing from a map.
 */
package cn.com.dravavia.utils

object GnPreconditions {
    class NoParamError : Exception("缺少参数")

    @Throws(NoParamError::class)
    fun checkArgument(hasParam: Boolean) {
        if (!hasParam) {
            throw NoParamError()
        }
    }

    fun checkParam(vararg param: Any?): Boolean {
        param.forEach {
            if (it == null) {
                return false
            }
            // A whitespace-only string counts as missing.
            if (it is String && it.isBlank()) {
                return false
            }
        }
        return true
    }

    fun checkArgument(param: Map<String, *>, vararg key: String): Boolean{
        key.forEach {
            // A key that is present with a null value still passes.
            if (!param.containsKey(it)) return false
        }
        return true
    }
}
