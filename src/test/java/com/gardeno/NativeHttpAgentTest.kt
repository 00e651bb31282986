/*
 * Points GNHttpWrapper at a locally started IotCloud and reads device and scene lists through
 * NativeHttpAgent. It uses the callback form for devices and the suspending form for scenes. It
 * then stops the server to see the failure code.
 */
package com.gardeno

import cn.com.dravavia.utils.MMKVHelper
import com.dravavia.GNHttpWrapper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.IotCloud
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NativeHttpAgentTest {
    @Test
    fun deviceAndSceneLists() {
        MMKVHelper.init(RuntimeEnvironment.getApplication())
        val cloud = IotCloud().start()
        GNHttpWrapper.baseUrl = cloud.host
        // The callback may run on another thread, so its three arguments are passed through a
        // future that is read with a five-second limit.
        val rooms = CompletableFuture<Triple<Int, String, String>>()
        NativeHttpAgent.getDeviceList { code, message, data -> rooms.complete(Triple(code, message, data)) }
        val (code, _, data) = rooms.get(5, TimeUnit.SECONDS)
        assertEquals(0, code)
        assertEquals("iot-1", JSONObject(data).getJSONObject("result").getJSONArray("devices").getJSONObject(0)
            .getJSONArray("deviceList").getJSONObject(0).getString("iotId"))

        val scenes = runBlocking { NativeHttpAgent.getSceneList() }
        assertEquals(0, scenes.code)
        assertEquals("s1", JSONObject(scenes.data).getJSONArray("result").getJSONObject(0).getString("id"))

        cloud.stop()
        // With the server stopped, getSceneList still returns a result rather than throwing, and
        // its code is 1004.
        assertEquals(1004, runBlocking { NativeHttpAgent.getSceneList() }.code)
    }
}
