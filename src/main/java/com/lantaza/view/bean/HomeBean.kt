/*
 * Extension functions that copy the id, element identifier, nickname and sort index of either
 * device type into a HomeDeviceSortBean.
 */
package com.lantaza.view.bean

/**
 * 转换为排序用的数据
 */
fun HomeDeviceBean.toHomeDeviceSortBean(): HomeDeviceSortBean = HomeDeviceSortBean(
        iotId,
        elementIdentifier,
        nickName,
        sortIndex
)


fun LantaZaDeviceBean.toHomeDeviceSortBean(): HomeDeviceSortBean = HomeDeviceSortBean(
        iotId,
        elementIdentifier,
        nickName,
        sortIndex
)
