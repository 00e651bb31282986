package com.gardeno.config

import cn.com.dravavia.utils.MMKVHelper
import com.dravavia.utils.IxmeNixConstant

/**
 * The app's settings. Each can be given as a system property "gardeno.<name>"; e.g.
 * -Dgardeno.host=localhost:8080 and -Dgardeno.mqttBroker=tcp://localhost:1883 point the cloud
 * calls at local servers. Keys default to empty.
 */
object MosHomeConstants {

    private fun setting(name: String, def: String = ""): String = System.getProperty("gardeno.$name") ?: def

    class Keys(val appKey: String, val appSecret: String)

    object AliConfig {
        fun get() = Keys(setting("aliAppKey"), setting("aliAppSecret"))
        val xiaoMiPush get() = setting("xiaoMiAppId") to setting("xiaoMiAppKey")
        val oppoPush get() = setting("oppoAppKey") to setting("oppoAppSecret")
    }

    class App(
        val umengKey: String = setting("umengKey"),
        val appKey: String = setting("appKey"),
        val appSecret: String = setting("appSecret"),
        val host: String = setting("host", "localhost"),
        val isTest: Boolean = setting("isTest", "false").toBoolean(),
        val isPre: Boolean = setting("isPre", "false").toBoolean(),
        val openLog: Boolean = setting("openLog", "true").toBoolean(),
        val buglyKey: String = setting("buglyKey"),
        val mqttBroker: String = setting("mqttBroker", "tcp://localhost:1883"),
        val env: String = if (isTest) "test" else if (isPre) "pre" else "release",
    )

    object AppConfig {
        fun get() = App()

        /** The logged-in user's id and access token, as the network layer stored them. */
        fun getUserId(): String = MMKVHelper.kv.decodeString(IxmeNixConstant.Account.USERID, "") ?: ""

        fun getToken(): String = MMKVHelper.kv.decodeString(IxmeNixConstant.Account.ACCESS_TOKEN, "") ?: ""
    }

    object FeiYan {
        val config get() = Keys(setting("feiyanAppKey"), setting("feiyanAppSecret"))
    }

    object SpeechConfig {
        fun getParam(): String = setting("speechParam")
    }
}
