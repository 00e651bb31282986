/*
 * Groups the constants used by the utils package: HTTP method names, numeric result codes,
 * relative auth endpoint paths, storage keys and event name strings. Each group is a nested
 * object, so callers refer to values as, for example, IxmeNixConstant.Account.ACCESS_TOKEN.
 */
package com.dravavia.utils

object IxmeNixConstant {

    /**
     * Values are the standard HTTP verb names, passed as plain strings.
     */
    object Method {
        const val POST = "POST"
        const val GET = "GET"
        const val PUT = "PUT"
        const val DELETE = "DELETE"
    }

    object Error {
        const val INVALID_NETWORK = 1004
        const val DEFAULT_SUCCESS = 200
        const val DEFAULT_ERROR = 100
        const val INVALID_TOKEN = 9008
    }

    object Path {
        const val LOGIN_WITH_PASSWORD = "/uic/v1/auth/form"
        const val LOGIN_WITH_SMS = "/uic/v1/auth/mobile"
        const val FORGOT_PASSWORD = "/uic/v1/auth/password"
        const val GET_SMS_AUTH_CODE = "/uic/v1/auth/code/sms"
        const val LOGOUT = "/uic/v1/users/logout"

    }

    /**
     * Storage keys written and removed by IxmeNixUtils.
     */
    object Account {
        const val ACCESS_TOKEN = "com_gong_niu_access_token"
        const val REFRESH_TOKEN = "com_gong_niu_refresh_token"
        const val USERID = "account_user_id"
    }

    /**
     * Event identifiers are plain strings, so a sender and a listener only match when the text is
     * identical.
     */
    object Event {
        const val EVENT_LOGIN = "event_login_success"
        const val EVENT_LOGOUT = "event_logout"
        const val EVENT_UTILS_CLEAR_CACHE = "gn_utils_clear_cache"
    }
}
