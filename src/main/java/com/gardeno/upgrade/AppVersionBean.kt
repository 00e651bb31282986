/*
 * Carries the latest-version data that AppUpgradeDialog reads from a Bundle, which Serializable
 * allows. forceUpgrade is true only when level equals 1.
 */
package com.gardeno.upgrade

import java.io.Serializable

/**
 * @Description  描述:app最新版本获取到的基本信息
 */
class AppVersionBean : Serializable {

    /**
     * 1 强制更新
     */
    var level: Int = 0

    //更新的名字
    val latestVersion: String = ""

    //更新包的地址
    val appUrl: String = ""

    //更新包的尺寸
    val appSize: String = ""

    //更新说明
    val versionDesc: String = ""

    val appMd5: String = ""

    fun forceUpgrade(): Boolean {
        return level == 1
    }
}
