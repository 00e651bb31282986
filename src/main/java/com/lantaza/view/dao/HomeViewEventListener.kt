/*
 * Defines a single-method callback that receives a home view event along with a React Native
 * WritableMap of parameters. Because it is a fun interface, a Kotlin lambda can serve as the
 * listener.
 */
package com.lantaza.view.dao

import com.facebook.react.bridge.WritableMap

fun interface HomeViewEventListener {
    /**
     * Each constant carries a fixed camel-case method string that is separate from the constant's
     * own name.
     */
    enum class Event(val method: String) {
        /**
         * 点击我的家
         */
        ON_CLICK_MY_FAMILY_EVENT("onClickMyFamilyEvent"),

        /**
         * 点击我的消息
         */
        ON_CLICK_MY_MESSAGE_EVENT("onClickMyMessageEvent"),

        /**
         * 点击添加按钮
         */
        ON_CLICK_ADD_EVENT("onClickAddEvent"),

        /**
         * 点击场景
         */
        ON_CLICK_SCENE_ITEM_EVENT("onClickSceneItemEvent"),

        /**
         * 点击场景更多
         */
        ON_CLICK_SCENE_MORE_EVENT("onClickSceneMoreEvent"),

        /**
         * 点击设备
         */
        ON_CLICK_DEVICE_ITEM_EVENT("onClickDeviceItemEvent"),

        /**
         * 点击物业服务
         */
        ON_CLICK_PROPERTY_ITEM_EVENT("onClickPropertyItemEvent"),

        /**
         * 点击置顶设备
         */
        ON_CLICK_ON_TOP_EVENT("onClickOnTopEvent"),

        /**
         * 下拉刷新
         */
        ON_REFRESH_EVENT("onRefreshEvent"),
    }

    fun event(event: Event, param: WritableMap)
}
