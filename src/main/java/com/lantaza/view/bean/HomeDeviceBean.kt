/*
 * Holds one device-property tile for a home screen and keeps it current from incoming change
 * messages. update() is the entry point: a status message sets online or offline, while a
 * properties message matched on elementIdentifier must pass a timestamp check, then has its value
 * normalised and written into rightTopShow.online. Reads such as getIcon, getPropertyValue and
 * getStatusType pick the online or offline Style according to status, so status must be set before
 * their results mean anything.
 */
package com.lantaza.view.bean

import androidx.annotation.ColorInt
import cn.com.dravavia.utils.log.GNSmartLog
import com.blankj.utilcode.util.ColorUtils
import com.lantaza.view.util.ObjectHelper

/**
 * Only the constructor fields take part in equals, hashCode and copy; sortIndex is declared in the
 * body, so it is left out and a copy starts again at -1.
 */
data class HomeDeviceBean(
        /**
         *  设备IOT Id
         */
        val iotId: String = "",

        /**
         * 属性标识符
         */
        val elementIdentifier: String = "",

        /**
         * 开icon
         */
        val openIconUrl: String? = "",

        /**
         * 关icon
         */
        val closeIconUrl: String? = "",

        /**
         * 离线 icon
         */
        val offlineIconUrl: String? = "",

        /**
         * 昵称
         */
        val nickName: String = "",

        /**
         * 状态0在线 1离线 2未激活
         * null时为未知
         */
        var status: Status?,

        /**
         * 房间名称
         */
        val roomName: String = "",

        /**
         * 房间Id
         */
        val roomId: String = "",

        /**
         *  是否显示 异常icon
         */
        val isError: Boolean,

        /**
         *  属性展示
         */
        var rightTopShow: VirtualClick,

        /**
         * 产品各种
         */
        val product: Any?,

        /**
         * 其他参数，根据不同页面序列化成其他对象
         */
        val otherObj: Any?,

        /**
         * 一个产品支持多种类型的控制
         */
        val multiControl: Boolean,

        /**
         * 是否选中状态
         */
        var isSelect: Boolean = false,

        /**
         * 上次更新的数据时间， 介绍当有多条数据更新时可以利用这点去过滤掉以前的那些并不是最新的时间。
         * 解释如下：
         * 如果不过滤，偶尔会出现 开了马上又关了， 但是刷新出来却是开了的。，
         */
        var time: Long? = null
) {
    /**
     *  排序
     */
    var sortIndex = -1

    /**
     * 获取唯一索引
     */
    val key: Int
        get() {
            // Based on object identity rather than data-class equality, so two equal copies can
            // give different keys, and the value is not guaranteed distinct across objects.
            return System.identityHashCode(this)
        }

    enum class Status {
        ONLINE, OFFLINE, UNACTIVE
    }

    /**
     * In both overloads a null argument leaves the current status untouched.
     */
    fun setStatus(isOnline: Boolean?) {
        isOnline ?: return
        status = if (isOnline) {
            Status.ONLINE
        } else {
            Status.OFFLINE
        }
    }

    fun setStatus(isOnline: String?) {
        isOnline ?: return
        // Only the exact string "OFFLINE" maps to OFFLINE; any other non-null string, such as
        // "offline" or "UNACTIVE", yields ONLINE, so UNACTIVE is never set here.
        status = when (isOnline) {
            "OFFLINE" -> {
                Status.OFFLINE
            }
            "ONLINE" -> {
                Status.ONLINE
            }
            else -> {
                Status.ONLINE
            }
        }
    }


    /**
     * 获取值 int 形式
     */
    fun getIntPropertyValue(): Int {
        // Text that is not an integer gives 0, e.g. "1.5" or "abc" -> 0.
        return if (isOnline()) {
            rightTopShow.online.value?.toIntOrNull() ?: 0
        } else {
            rightTopShow.offline.value?.toIntOrNull() ?: 0
        }
    }

    /**
     * 根据是否在线获取下，返回值，不要修改
     */
    fun getPropertyValue(): String {
        return if (isOnline()) {
            rightTopShow.online.value ?: ""
        } else {
            rightTopShow.offline.value ?: ""
        }
    }

    /**
     * 获取 icon
     */
    fun getIcon(): String? {
        if (status == Status.ONLINE) {
            // Any positive integer counts as open, e.g. "2" -> open, while "0", "1.5" or null ->
            // closed.
            val isOpen = (rightTopShow.online.value?.toIntOrNull() ?: 0) > 0
            //开关
            if (getStatusType() == StatusType.SWITCH) {
                if (isOpen) {
                    return openIconUrl
                } else {
                    return closeIconUrl
                }
            }
        }
        // Reached when the tile is offline or unknown, or is not a SWITCH type, so an online POWER
        // tile also shows the offline icon.
        return offlineIconUrl
    }

    fun isOnline(): Boolean {
        return status == Status.ONLINE
    }

    /**
     * 显示类型
     */
    enum class StatusType(
            /**
             * 是否允许更新
             */
            val update: Boolean = true) {
        /**
         * 无显示 类型
         */
        NO_VIEW(false),

        /**
         * 开关
         */
        SWITCH,

        /**
         * 功率
         */
        POWER,

        /**
         * 其他
         */
        TEXT_FINALLY(false),

    }

    /**
     * 获取状态类型
     */
    fun getStatusType(): StatusType {
        return if (isOnline()) {
            getStatusType(rightTopShow.online.showType)
        } else {
            getStatusType(rightTopShow.offline.showType)
        }
    }

    private fun canUpdateValue(): Boolean {
        // Always checks the online style, whatever the current status, because update writes only
        // to rightTopShow.online.
        return getStatusType(rightTopShow.online.showType).update
    }

    /**
     * showType is used as the enum ordinal: 0 NO_VIEW, 1 SWITCH, 2 POWER, 3 TEXT_FINALLY; any
     * other number, such as -1 or 4, falls back to NO_VIEW.
     */
    private fun getStatusType(type: Int): StatusType {
        if (type in StatusType.values().indices) {
            return StatusType.values()[type]
        }
        return StatusType.NO_VIEW
    }

    /**
     * 状态 描述
     */
    fun getDescribe(): String {
        return if (isOnline()) "在线" else "离线"
    }

    /**
     * 该设备收到更新后，该设备自身进行设备更新
     */
    fun update(change: HomeDeviceChange): Boolean {
        // Returns true when the tile changed and should be redrawn; unknown methods return false.
        var isUpdate = false
        when (change.method) {
            "thing.status" -> {
                setStatus(change.online)
                isUpdate = true
            }

            "thing.properties" -> {
                isUpdate = false
                val items = change.items
                if (items.isNullOrEmpty()) {
                    return false
                }
                val acceptKey = elementIdentifier
                //当前类型与属性供应端相同
                if (items.containsKey(acceptKey)) {
                    GNSmartLog.d("HomeDeviceBean", "compare-->$acceptKey===$change")
                    // Status comes from the message's own online flag before the value is read; a
                    // null flag keeps the old status.
                    setStatus(change.online)
                    //获取属性值
                    val item = items[acceptKey] as Map<String, Any>?
                    var value = item?.get("value")?.toString()
                    // A missing or non-numeric time gives null, which skips the staleness check
                    // below.
                    val time = (item?.get("time")?.toString())?.toLongOrNull()


                    //对比以前  更新数据的时间， 如果过期就不更新
                    if (time != null) {
                        // Only a strictly newer time is accepted: with 100 stored, 120 is stored
                        // and applied, while 100 or 90 is dropped. The stored time still advances
                        // even if the value then turns out to be null.
                        if (this.time == null || this.time!! < time) {
                            this.time = time
                        } else {
                            return false
                        }
                    }

                    // 空处理
                    if (value == null) {
                        return false
                    }

                    /**
                     * 数字处理
                     */
                    setStatus(true)
                    // Numeric text is passed through ObjectHelper.asInt and stored as that
                    // result's string; non-numeric text such as "on" is kept as received.
                    value = (value.toDoubleOrNull()?.let { ObjectHelper.asInt(it) })?.toString() ?: value
                    //程序处理，是否将其赋值给属性
                    if (canUpdateValue()) {
                        GNSmartLog.d("HomeDeviceBean", "update-->(${rightTopShow.online.value})->($value)")
                        rightTopShow.online.value = value
                    }
                    isUpdate = true
                }
            }
            else -> {
            }
        }
        return isUpdate
    }

    /**
     *  右边标签颜色
     */
    @ColorInt
    fun getColor(): Int {
        return ColorUtils.string2Int("#999999")
    }

    /**
     * 虚拟按钮 ， 因为人家state 有肯能有多个
     * 所以这里，需要加上原始信息。 属性， 显示类型
     */
    data class VirtualClick(
            /**
             * 配合 在线离线
             * 显示类型 （参考家庭快捷功能），
             * （0：不显示，1：开关图标，2：功率，3：最后一个元素）
             */
            val online: Style,
            val offline: Style
    ) {
        /**
         * showType selects the StatusType ordinal; value is mutable so update can overwrite it in
         * place.
         */
        data class Style(
                val showType: Int,
                var value: String?
        )
    }
}
