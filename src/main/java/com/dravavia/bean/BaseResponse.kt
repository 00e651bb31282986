package com.dravavia.bean

import com.dravavia.utils.IxmeNixConstant

/**
 * The cloud's answer envelope: {code, message, result}; code 200 means the call did its job.
 */
class BaseResponse<T> {
    var code: Int = 0
    var message: String? = null
    var result: T? = null

    val isValid: Boolean
        get() = code == IxmeNixConstant.Error.DEFAULT_SUCCESS
}
