/*
 * Stores, reads and clears the access token, refresh token and user id through MMKVHelper under
 * the IxmeNixConstant.Account keys. It also builds HTTP credential strings. getToken gives
 * "Bearer" plus the stored access token, but falls back to a Basic credential built from clientID
 * and clientSecret when no token is stored or a login is requested.
 */
package com.dravavia.utils

import cn.com.dravavia.utils.MMKVHelper
import com.dravavia.utils.IxmeNixConstant.Account.ACCESS_TOKEN
import com.dravavia.utils.IxmeNixConstant.Account.REFRESH_TOKEN
import com.dravavia.utils.IxmeNixConstant.Account.USERID

object IxmeNixUtils {




    var hasInitialized = false

    var enableLog = true

    var isDebugEnv = false

    var isPreEnv = false

    var clientID = ""

    var clientSecret = ""

    var appSource: String? = null






    fun storeAccessToken(token: String?) {
        // A null token is stored as an empty string, which isLogin and getToken both treat as
        // having no token.
        MMKVHelper.put(ACCESS_TOKEN, token ?: "")
    }

    fun storeFreshToken(token: String?) {
        MMKVHelper.put(REFRESH_TOKEN, token ?: "")
    }

    fun storeUserId(userId: String?) {
        MMKVHelper.put(USERID, userId ?: "")
    }

    fun getToken(isLogin: Boolean): String {
        val accessToken = MMKVHelper.kv.decodeString(ACCESS_TOKEN, "") as String
        // Example: stored "abc" with isLogin false gives "Bearer abc"; an empty stored token or
        // isLogin true gives the Basic credential.
        return if (accessToken.isEmpty() || isLogin) {
            genDefaultToken()
        } else {
            "Bearer $accessToken"
        }
    }

    fun clearToken() {
        MMKVHelper.remove(ACCESS_TOKEN)
        MMKVHelper.remove(REFRESH_TOKEN)
        MMKVHelper.remove(USERID)

    }


    fun isLogin(): Boolean{
        val accessToken = MMKVHelper.kv.decodeString(ACCESS_TOKEN, "") as String
        return accessToken.isNotEmpty()
    }

    private fun genDefaultToken(): String {
        // Joins the fields as "clientID:clientSecret", encodes the UTF-8 bytes in Base64 and
        // prefixes the result with "Basic ".
        val plainStr = "$clientID:$clientSecret"
        val basicToken = GNBase64.encodeBase64String(plainStr.toByteArray())
        return "Basic $basicToken"
    }
}
