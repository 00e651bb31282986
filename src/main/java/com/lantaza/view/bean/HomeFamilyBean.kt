package com.lantaza.view.bean

import com.google.gson.annotations.SerializedName

/**
 * 家庭列表 数据源
 */
data class HomeFamilyBean(
    @SerializedName("familyName")
    val name: String = "",
    @SerializedName("familyId")
    val id: String = "",
    @SerializedName("roomCount")
    val roomSize: Int? = 0,
    @SerializedName("deviceCount")
    val deviceSize: Int? = 0,
)
