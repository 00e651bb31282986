/*
 * Wraps a reflected method as a BullHandler: the request's param and header maps are turned into
 * JSON, parsed with Gson into the method's first two parameter types, and passed to the method
 * with the context.
 */
package cn.com.dravavia.utils.router.bean

import cn.com.dravavia.utils.router.dao.BullHandler

import com.blankj.utilcode.util.GsonUtils

import java.lang.reflect.Method

import org.json.JSONObject

data class Controller(private val clazz: Any, private val method: Method) : BullHandler {
    override fun action(context: BullContext): Boolean {
        val param = GsonUtils.fromJson(JSONObject(context.request.param.toMap()).toString(), method.parameterTypes[0])
        val header = GsonUtils.fromJson(JSONObject(context.request.header.toMap()).toString(), method.parameterTypes[1])
        // Expects the method to take param, header and context in that order; action returns true
        // whatever the method does.
        method.invoke(clazz, param, header, context)
        return true
    }
}
