/*
 * Routes React Native prop updates and view commands for the RTNGNWebView component to the typed
 * manager interface, so the manager does no string matching of its own.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class RTNGNWebViewViewManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & RTNGNWebViewViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RTNGNWebViewViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      // Only "url" is handled here. A null value passes through as null, and any other type fails
      // the String cast. Every other prop goes to the base delegate, which handles the common view
      // props.
      case "url":
        mViewManager.setUrl(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
  @Override
  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
    // None of the commands take arguments, so args is ignored. An unknown command name matches no
    // case and is dropped without notice.
    switch (commandName) {
      case "goBack":
        mViewManager.goBack(view);
        break;
      case "goForward":
        mViewManager.goForward(view);
        break;
      case "reload":
        mViewManager.reload(view);
        break;
    }
  }
}
