/*
 * Provides the native React Native component named "LantazaView": it creates LantaZaView instances
 * and turns JS props into calls on a HomeViewModel, on HomeConfig or on the event bus. Each new
 * view registers a view-model callback that sends events back to JS as LantaZaEvent, and the
 * manager registers onBubblingEventHandler as a bubbling event type. The view model comes from
 * HomeConfig when one is set, and otherwise from the hosting FragmentActivity. View creation and a
 * changed "now" prop both ask HomeConfig for the device and scene lists. Commands are routed
 * through the generated delegate.
 */
package com.lantaza

import android.view.View

import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity

import cn.com.dravavia.utils.log.GNSmartLog

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.util.ReactFindViewUtil
import com.facebook.react.viewmanagers.LantazaViewManagerDelegate
import com.facebook.react.viewmanagers.LantazaViewManagerInterface
import com.lantaza.view.HomeConfig
import com.lantaza.view.bean.LantaZaEvent
import com.lantaza.view.bean.HomeDeviceChange
import com.lantaza.view.util.ObjectHelper
import com.lantaza.view.viewmodel.HomeViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.google.gson.reflect.TypeToken

import java.util.concurrent.atomic.AtomicInteger

@ReactModule(name = LantazaViewManager.NAME)
class LantazaViewManager : SimpleViewManager<LantaZaView>(), LantazaViewManagerInterface<LantaZaView> {
    /**
     * This holds the id of the last view found with nativeID "home_view". It is only read by the
     * log line in the event callback.
     */
    private val mViewId = AtomicInteger(0)
    /**
     * This is added to ReactFindViewUtil in createViewInstance. It reacts only to views whose
     * nativeID is "home_view".
     */
    private val listener: ReactFindViewUtil.OnViewFoundListener = object: ReactFindViewUtil.OnViewFoundListener {
        override fun getNativeId(): String {
            return "home_view"
        }

        override fun onViewFound(view: View) {
            Log.d(TAG, "onViewFound(${view.id}:${view})")
            mViewId.set(view.id)
        }
    }

    /**
     * This is the last "now" prop value seen. A null value never equals it, so every null "now"
     * triggers a refresh and then resets it to "".
     */
    private var nowKey = ""

    /**
     * The delegate calls back into this manager's setters and command methods, so the overrides
     * below are what it ends up running.
     */
    private val mDelegate: ViewManagerDelegate<LantaZaView> = LantazaViewManagerDelegate(this)


    override fun getDelegate(): ViewManagerDelegate<LantaZaView>? {
        return mDelegate
    }

    override fun getName(): String {
        return NAME
    }

    /**
     * The view-model callback sends each event to JS as a LantaZaEvent addressed to this view's id.
     * The type comes from event.method and the data from param rendered as a string. param must be
     * a ReadableMap, or the cast throws.
     */
    public override fun createViewInstance(context: ThemedReactContext): LantaZaView {
        val view = LantaZaView(context)
        Log.d(TAG, "createViewInstance:viewId-->${view.id}")
        getViewModel(view)?.let {viewModel ->
            viewModel.setEvent { event, param ->
                Log.d(
                    TAG,
                    "onStateJSModule:viewId-->${view.id}==$mViewId;event-->${event.toString()},param-->${param.toString()}"
                )
                val args: WritableMap = Arguments.createMap()
                args.putString("type", event.method)
                args.putString("data", with(ObjectHelper) { (param as ReadableMap).asString() }.toString())
                // If no dispatcher is found for the view's tag, the safe call drops the event
                // without any error.
                UIManagerHelper.getEventDispatcherForReactTag(
                    context,
                    view.getId()
                )?.dispatchEvent(
                    LantaZaEvent(
                        context.surfaceId,
                        view.getId(),
                        args,
                    )
                )
            }
        }
        // These load requests run for every view created, in addition to the ones setNow makes.
        HomeConfig.getHomeDeviceList()
        HomeConfig.getSceneList()
        // The same listener object is added again each time a view is created.
        ReactFindViewUtil.addViewListener(listener)
        return view
    }

    override fun getExportedCustomBubblingEventTypeConstants(): MutableMap<String, Any>? {
        // The parent may return null, so a map is created before the custom entry is added.
        var exportedCustomBubblingEventTypeConstants = super.getExportedCustomBubblingEventTypeConstants()
        if (exportedCustomBubblingEventTypeConstants == null) {
            exportedCustomBubblingEventTypeConstants = mutableMapOf()
        }
        exportedCustomBubblingEventTypeConstants["onBubblingEventHandler"] = MapBuilder.of(
            "phasedRegistrationNames",
            MapBuilder.of("bubbled", "onBubblingEventHandler")
        )
        return exportedCustomBubblingEventTypeConstants
    }

    override fun receiveCommand(root: LantaZaView, commandId: String?, args: ReadableArray?) {
        Log.d(TAG, "receiveCommand:${commandId}")
        // The delegate maps commandId to the matching command method of this manager.
        mDelegate.receiveCommand(root, commandId, args)
    }

    @ReactProp(name = "width")
    override fun setWidth(view: LantaZaView?, value: Int) {
        // Props that arrive with a null view are ignored.
        view?.setViewWidth(value)
    }

    @ReactProp(name = "height")
    override fun setHeight(view: LantaZaView?, value: Int) {
        view?.setViewHeight(value)
    }

    @ReactProp(name = "now")
    override fun setNow(view: LantaZaView?, value: String?) {
        Log.d(TAG, "setNow-->${view?.id} --- $value")
        // For example, "a" then "a" refreshes once, while "a" then "b" refreshes twice.
        if (nowKey == value) {
            return
        }
        nowKey = value.orEmpty()
        HomeConfig.getHomeDeviceList()
        HomeConfig.getSceneList()
    }

    @ReactProp(name = "familyObj")
    override fun setFamilyObj(view: LantaZaView?, familyObj: String?) {
        // The value is only logged and has no other effect.
        Log.d(TAG, "familyObj-->${view?.id} --- $familyObj")
    }

    @ReactProp(name = "newMessage")
    override fun setNewMessage(view: LantaZaView, newMessage: Int) {
        Log.d(TAG, "newMessage-->${newMessage}")
        // A value of 1 posts true and any other number posts false. If there is no view model, or
        // hasNewMessage is null, nothing happens.
        getViewModel(view)?.let {viewModel ->
            viewModel.hasNewMessage?.postValue(newMessage == 1)
        }
    }

    @ReactProp(name = "showSelect")
    override fun setShowSelect(view: LantaZaView, showSelect: Boolean) {
        Log.d(TAG, "showSelect-->${showSelect}")
        getViewModel(view)?.let {viewModel ->
            viewModel.showBottomMenu?.postValue(showSelect)
        }
    }

    /**
     * The view model is looked up in order: HomeConfig's view model first, then the
     * activity-scoped HomeViewModel of the FragmentActivity behind the view's context. If neither
     * exists, it logs and returns null, and callers then do nothing.
     */
    private fun getViewModel(view: LantaZaView): HomeViewModel? {
        val viewModel =  HomeConfig.getViewModel()
        if (viewModel != null) {
           return viewModel
        }
        val activity = ActivityUtils.getActivityByContext(view.context)
        if (activity != null && activity is FragmentActivity) {
            // The viewModels delegate is scoped to the activity, so every view in the same
            // activity gets the same instance.
            val activityViewModel: HomeViewModel by activity.viewModels()
            return activityViewModel
        }
        GNSmartLog.d(TAG, "currentActivity==>$activity")
        return null
    }


    @ReactProp(name = "updateSingleDevice")
    override fun setUpdateSingleDevice(view: LantaZaView?, value: String?) {
        Log.d(TAG, "setUpdateSingleDevice-->${value}")
        // A missing view or a missing value skips parsing entirely.
        if (view == null || value == null) {
            return
        }
        val config = GsonUtils.fromJson<HomeDeviceChange>(
            value,
            (object : TypeToken<HomeDeviceChange>() {}).type
        )
        // Updates with an empty or missing iotId (Gson leaves it null) are dropped. The rest go out
        // on the "GN_HOME_UPDATE_SINGLE_DEVICE" bus channel, which each RoomFragment observes.
        if (config.iotId.isNullOrEmpty()) {
            return
        }
        LiveEventBus.get("GN_HOME_UPDATE_SINGLE_DEVICE", HomeDeviceChange::class.java).post(config)
    }

    companion object {
        /**
         * This must match the component name used on the JS side and the name given in the
         * ReactModule annotation.
         */
        const val NAME: String = "LantazaView"
        private const val TAG = "LantazaViewManager"
    }
}
