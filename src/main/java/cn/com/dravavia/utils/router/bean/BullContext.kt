/*
 * Collects one request's response in a single BullResponse and passes it to the given BullResult.
 * The body method only stores data, while success, result and fail each send the response.
 */
package cn.com.dravavia.utils.router.bean

import cn.com.dravavia.utils.router.dao.OnCompleteCallback

import org.json.JSONObject

class BullContext(val request: BullRequest, private val callback: BullResult) {

    private val response: BullResponse = BullResponse()

    /**
     * Stores the body without sending it; it goes out only when a later call sends the response.
     */
    fun body(data: JSONObject) {
        response.body = data
    }

    fun success(data: JSONObject) {
        response.body = data
        response.code = 200
        result()
    }

    /**
     * Also overwrites body, so calling it with the default data clears any body stored earlier.
     */
    fun result(code: Int = 200, data: JSONObject? = null, message: String = "成功") {
        response.body = data
        response.code = code
        response.message = message
        result()
    }

    fun resultWithCallback(): OnCompleteCallback = OnCompleteCallback { code, data, message ->
        result(code, data, message)
    }

    /**
     * Sets only code and message, so any body stored earlier is still sent.
     */
    fun fail(error: ERROR) {
        response.code = error.code
        response.message = error.message
        result()
    }

    fun result() {
        callback.result(response)
    }

    enum class ERROR(val code: Int, val message: String) {
        NOT_FOUND(104, "未找到该节点"),
        MISS_PARAMETERS(110, "缺少必要参数")
    }

}
