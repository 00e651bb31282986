/*
 * Maps four scroll-related props onto the typed setters of the wrapped view manager and forwards
 * the single setContentOffset command. Other prop names go to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class RNPageScrollViewManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & RNPageScrollViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RNPageScrollViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "bounces":
        mViewManager.setBounces(view, value == null ? false : (boolean) value);
        break;
      case "contentWidth":
        // A null width becomes Float.NaN rather than 0. NaN is unequal to every number, itself
        // included, so a setter must test for it with Float.isNaN.
        mViewManager.setContentWidth(view, value == null ? Float.NaN : ((Double) value).floatValue());
        break;
      case "scrollEnable":
        mViewManager.setScrollEnable(view, value == null ? false : (boolean) value);
        break;
      case "showIndicator":
        mViewManager.setShowIndicator(view, value == null ? false : (boolean) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
  @Override
  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
    switch (commandName) {
      case "setContentOffset":
        // Expects x at index 0 and y at index 1, each narrowed from double to float. Command names
        // with no case are ignored.
        mViewManager.setContentOffset(view, (float) args.getDouble(0), (float) args.getDouble(1));
        break;
    }
  }
}
