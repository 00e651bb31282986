/*
 * Holds the home screen's state as LiveData and turns the full device list into a per-room lookup
 * that selection and refresh code read from. An observer registered in init reacts to each
 * allDeviceList change by rebuilding roomDevice keyed by room id and updating isEmpty. Selection
 * helpers read roomDevice for currentRoomId and write back through allDeviceList, so that observer
 * runs again. UI events go to the single registered listener, filtered by whether the bottom menu
 * is open.
 */
package com.lantaza.view.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.lantaza.view.HomeConfig
import com.lantaza.view.bean.AllDeviceListBean
import com.lantaza.view.bean.LantaZaDeviceBean
import com.lantaza.view.bean.HomeDeviceSortBean
import com.lantaza.view.bean.HomeFamilyBean
import com.lantaza.view.bean.HomeSceneBean
import com.lantaza.view.bean.toHomeDeviceSortBean
import com.lantaza.view.dao.HomeViewEventListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class HomeViewModel: ViewModel() {

    val homeFamily = MutableLiveData<HomeFamilyBean>()
    val hasNewMessage = MutableLiveData<Boolean>()

    val sceneList = MutableLiveData<List<HomeSceneBean>>()

    val allDeviceList: MutableLiveData<List<AllDeviceListBean>> = MutableLiveData()

    val roomDevice: MutableLiveData<Map<String, List<LantaZaDeviceBean>>> = MutableLiveData()

    val isEmpty = MutableLiveData<Boolean>()

    val showBottomMenu = MutableLiveData<Boolean>()

    private val TAG = "HomeViewModel"

    val currentRoomId: MutableLiveData<String> = MutableLiveData()

    init {
        // Starts out empty until the first device list is posted.
        isEmpty.postValue(true)
        // Rebuild the room -> devices map whenever the full device list changes
        allDeviceList.observeForever {

            // Two items with the same room id leave only the later item's devices in the map, and
            // a null list gives an empty map with isEmpty set to true.
            val map = mutableMapOf<String, List<LantaZaDeviceBean>>()
            for (item in it ?: emptyList()) {
                map[item.roomIdNonNull] = item.deviceList
            }
            isEmpty.postValue(it.isNullOrEmpty())
            // postValue runs later on the main thread, so roomDevice can still hold the old map
            // right after allDeviceList changes.
            roomDevice.postValue(map)
        }
    }

    fun getRoomLiveDataByRoomId(roomId: String): List<LantaZaDeviceBean> {
        // An unknown room, or a map that has not been posted yet, yields an empty list rather than
        // null.
        return roomDevice.value?.get(roomId) ?: mutableListOf()
    }
    
    /**
     * While no listener has been set, event() drops every event.
     */
    private var listener: HomeViewEventListener? = null

    fun setEvent(listener: HomeViewEventListener) {
        this.listener = listener
    }

    fun event(event: HomeViewEventListener.Event, param: WritableMap) {
        // While the bottom menu is shown, only top click events are forwarded
        if(showBottomMenu.value == true && event != HomeViewEventListener.Event.ON_CLICK_ON_TOP_EVENT) {
            return
        }
        listener?.event(event, param)
    }

    fun getSelectDevice(): List<HomeDeviceSortBean> {
        val list = mutableListOf<HomeDeviceSortBean>()
        // A null currentRoomId looks up the "" key, which normally finds no room and returns no
        // devices.
        for (item in getRoomLiveDataByRoomId(currentRoomId.value ?: "")) {
            if(item.isSelect) {
                list.add(item.toHomeDeviceSortBean())
            }
        }
        // Ascending by sort: selected items with sort 3, 1 and 2 come back ordered 1, 2, 3.
        return list.sortedBy { it.sort }
    }

    /**
     * Pull to refresh: tells JS, reloads the family, rooms and scenes, and ends the refresh after
     * HomeConfig.REFRESH_DELAY.
     */
    suspend fun refreshData(refreshLayout: RefreshLayout) {
        event(HomeViewEventListener.Event.ON_REFRESH_EVENT, Arguments.createMap())
        HomeConfig.getHomeDeviceList()
        HomeConfig.getSceneList()
        // The delay runs before finishRefresh, so the refresh indicator stays up for at least
        // REFRESH_DELAY.
        delay(HomeConfig.REFRESH_DELAY)
        withContext(Dispatchers.Main) { refreshLayout.finishRefresh() }
    }

    fun clearSelect() {
        for (item in getRoomLiveDataByRoomId(currentRoomId.value ?: "")) {
            // Changes the bean objects inside the list that allDeviceList already holds.
            item.isSelect = false
        }
        // Posting the same list again fires the observer, which rebuilds roomDevice and tells the
        // views to redraw without selections.
        allDeviceList.postValue(allDeviceList.value)
    }
}
