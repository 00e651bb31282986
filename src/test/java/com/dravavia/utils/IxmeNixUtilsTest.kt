/*
 * Checks the token store in IxmeNixUtils. With no stored token, getToken answers with Basic client
 * credentials built from clientID and clientSecret. After storeAccessToken it answers Bearer with
 * that token, and the login state survives re-initialising MMKVHelper until clearToken.
 */
package com.dravavia.utils

import cn.com.dravavia.utils.MMKVHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IxmeNixUtilsTest {

    @Test
    fun tokenStoreGivesBearerOrClientBasic() {
        MMKVHelper.init(RuntimeEnvironment.getApplication())
        IxmeNixUtils.clientID = "a"
        IxmeNixUtils.clientSecret = "b"
        assertFalse(IxmeNixUtils.isLogin())
        assertEquals("Basic YTpi", IxmeNixUtils.getToken(false))
        IxmeNixUtils.storeAccessToken("tok")
        assertTrue(IxmeNixUtils.isLogin())
        assertEquals("Bearer tok", IxmeNixUtils.getToken(false))
        // Passing true forces the client form even while a user token is stored.
        assertEquals("Basic YTpi", IxmeNixUtils.getToken(true))
        // the store is on disk: a fresh load still sees the token
        MMKVHelper.init(RuntimeEnvironment.getApplication())
        assertTrue(IxmeNixUtils.isLogin())
        IxmeNixUtils.clearToken()
        assertFalse(IxmeNixUtils.isLogin())
    }
}
