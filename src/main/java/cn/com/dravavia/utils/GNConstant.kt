/*
 * Holds string keys for analytics events. UMENG_EVENT is a key name; every other constant is an
 * event name whose value is its own identifier in lowercase snake case, such as
 * gneventDevelopeMeshConnectTime giving gnevent_develope_mesh_connect_time.
 */
package cn.com.dravavia.utils

object GNConstant {
    object Umeng {

        /**
         * It is the only value here in uppercase and without the gnevent_develope_ prefix.
         */
        const val UMENG_EVENT = "GN_UMENG_EVENT_KEY"
        /**
         * The setnet events come in groups of four for mesh, udp and ble: a base name plus _time,
         * _success and _failed variants.
         */
        const val gneventDevelopeMeshsetnet = "gnevent_develope_meshsetnet"
        const val gneventDevelopeMeshsetnetTime = "gnevent_develope_meshsetnet_time"
        const val gneventDevelopeMeshsetnetSuccess = "gnevent_develope_meshsetnet_success"
        const val gneventDevelopeMeshsetnetFailed = "gnevent_develope_meshsetnet_failed"
        /**
         * Meshsend, sms and pnvs have success and failed variants but no _time variant.
         */
        const val gneventDevelopeMeshsend = "gnevent_develope_meshsend"
        const val gneventDevelopeMeshsendSuccess = "gnevent_develope_meshsend_success"
        const val gneventDevelopeMeshsendFailed = "gnevent_develope_meshsend_failed"
        const val gneventDevelopeUdpsetnet = "gnevent_develope_udpsetnet"
        const val gneventDevelopeUdpsetnetTime = "gnevent_develope_udpsetnet_time"
        const val gneventDevelopeUdpsetnetSuccess = "gnevent_develope_udpsetnet_success"
        const val gneventDevelopeUdpsetnetFailed = "gnevent_develope_udpsetnet_failed"
        const val gneventDevelopeBlesetnet = "gnevent_develope_blesetnet"
        const val gneventDevelopeBlesetnetTime = "gnevent_develope_blesetnet_time"
        const val gneventDevelopeBlesetnetSuccess = "gnevent_develope_blesetnet_success"
        const val gneventDevelopeBlesetnetFailed = "gnevent_develope_blesetnet_failed"
        const val gneventDevelopeSms = "gnevent_develope_sms"
        const val gneventDevelopeSmsSuccess = "gnevent_develope_sms_success"
        const val gneventDevelopeSmsFailed = "gnevent_develope_sms_failed"
        const val gneventDevelopePnvs = "gnevent_develope_pnvs"
        const val gneventDevelopePnvsSuccess = "gnevent_develope_pnvs_success"
        const val gneventDevelopePnvsFailed = "gnevent_develope_pnvs_failed"
        const val gneventDevelopeOrderClick = "gnevent_develope_order_click"
        const val gneventDevelopeCrash = "gnevent_develope_crash"
        const val gneventDevelopeBundle = "gnevent_develope_bundle"

        /**
         * Mesh connection metrics separate their words with underscores, unlike the single-word
         * meshsetnet and meshsend names above.
         */
        const val gneventDevelopeMeshConnectTime = "gnevent_develope_mesh_connect_time"
        const val gneventDevelopeMeshConnectFailed = "gnevent_develope_mesh_connect_failed"
        const val gneventDevelopeMeshCallbackTime = "gnevent_develope_mesh_callback_time"

        const val gneventDevelopeStart = "gnevent_develope_start"
    }
}
