/*
 * Declares what a home view must accept: creating its fragment, then taking the family object, the
 * full device list, single device changes, the scene list and a new-message count.
 */
package com.lantaza.view

import com.lantaza.view.bean.HomeDeviceBean
import com.lantaza.view.bean.HomeDeviceChange
import com.lantaza.view.bean.HomeFamilyBean
import com.lantaza.view.bean.HomeSceneBean
import com.lantaza.view.fragment.HomeFragment

interface HomeViewDao {

    fun createHomeFragment(): HomeFragment

    /***
     * 处理对象
     *
     * */
    fun setFamilyObj(obj: HomeFamilyBean?)

    fun setDeviceList(list: List<HomeDeviceBean>)


    fun updateSingleDevice(device: HomeDeviceChange)

    fun setSceneList(scene: List<HomeSceneBean>)

    fun setNewMessage(newMessage: Int)
}
