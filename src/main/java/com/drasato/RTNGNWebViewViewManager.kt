/*
 * Registers a React Native view manager that creates RTNGNWebViewView instances sized to fill
 * their parent and passes the "url" prop to loadUrl. The goBack, goForward and reload commands go
 * to receiveCommand, which hands them to a delegate built with this manager. The manager also
 * declares one bubbling event, "topLoadingProgress", so that React Native accepts it from native
 * code.
 */
package com.drasato

import android.view.ViewGroup
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.RTNGNWebViewViewManagerDelegate
import com.facebook.react.viewmanagers.RTNGNWebViewViewManagerInterface
import com.dravavia.webview.Log
import java.util.LinkedHashMap

@ReactModule(name = RTNGNWebViewViewManager.NAME)
class RTNGNWebViewViewManager : SimpleViewManager<RTNGNWebViewView>(),
    RTNGNWebViewViewManagerInterface<RTNGNWebViewView> {
  /**
   * The delegate is assigned once in init, so getDelegate and receiveCommand always see the same
   * non-null instance.
   */
  private val mDelegate: ViewManagerDelegate<RTNGNWebViewView>

  init {
    mDelegate = RTNGNWebViewViewManagerDelegate(this)
  }

  override fun getDelegate(): ViewManagerDelegate<RTNGNWebViewView>? {
    return mDelegate
  }

  override fun getName(): String {
    return NAME
  }

  public override fun createViewInstance(context: ThemedReactContext): RTNGNWebViewView {
    val view = RTNGNWebViewView(context)
    // MATCH_PARENT in both directions makes the view take the full size its container gives it.
    view.layoutParams =  ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    )
    return view
  }

  @ReactProp(name = "url")
  override fun setUrl(view: RTNGNWebViewView?, value: String?) {
    Log.d("setUrl:$value")
    // A null view skips the load. A null value is still passed to loadUrl.
    view?.loadUrl(value)
  }

  override fun goBack(view: RTNGNWebViewView?) {
    Log.d("goBack:${view?.canGoBack()}")
    view?.goBack()
  }

  override fun goForward(view: RTNGNWebViewView?) {
    view?.goForward()

  }

  override fun reload(view: RTNGNWebViewView?) {
    view?.reload()

  }

  override fun getExportedCustomBubblingEventTypeConstants(): MutableMap<String, Any> {
    var export = super.getExportedCustomBubblingEventTypeConstants()
    // The inherited map is checked for null and replaced with an empty LinkedHashMap, so the entry
    // below always has a map to go into.
    if (export == null) {
      export  = LinkedHashMap()
    }
    // Under phasedRegistrationNames, "bubbled" maps the native event "topLoadingProgress" to the
    // JS prop name onBubblingEventHandler.
    export["topLoadingProgress"] = MapBuilder.of(
      "phasedRegistrationNames",
      MapBuilder.of("bubbled", "onBubblingEventHandler")
    )


    return export
  }

  override fun receiveCommand(view: RTNGNWebViewView, commandName: String?, args: ReadableArray?) {
    // Commands are dispatched by name through the delegate, which holds this manager and so can
    // call back into the overrides above.
    mDelegate.receiveCommand(view,commandName,args)
  }

  companion object {
    const val NAME = "RTNGNWebViewView"
  }
}
