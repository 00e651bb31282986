/*
 * Maps seven scroll-related props onto the typed setters of the wrapped view manager. A per-prop
 * default replaces null, and unknown names go to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class ZenteLixManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & ZenteLixManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public ZenteLixManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "bounces":
        mViewManager.setBounces(view, value == null ? false : (boolean) value);
        break;
      case "contentHeight":
        // The height is cast from Double to float. Null becomes Float.NaN, which a setter must
        // detect with Float.isNaN.
        mViewManager.setContentHeight(view, value == null ? Float.NaN : ((Double) value).floatValue());
        break;
      case "scrollUp":
        // scrollUp, scrollDown and scrollEnable default to true on null, while bounces and
        // showIndicator default to false. A null value therefore does not always turn a flag off.
        mViewManager.setScrollUp(view, value == null ? true : (boolean) value);
        break;
      case "scrollDown":
        mViewManager.setScrollDown(view, value == null ? true : (boolean) value);
        break;
      case "scrollEnable":
        mViewManager.setScrollEnable(view, value == null ? true : (boolean) value);
        break;
      case "showIndicator":
        mViewManager.setShowIndicator(view, value == null ? false : (boolean) value);
        break;
      case "stickyHeight":
        mViewManager.setStickyHeight(view, value == null ? Float.NaN : ((Double) value).floatValue());
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
