/*
 * Passes the source map and the resizeMode string to the wrapped view manager, and hands all other
 * props to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class VallaTiaManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & VallaTiaManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public VallaTiaManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "source":
        // No default is substituted here, so a null value reaches the setter as null. The cast
        // does not check the map's contents.
        mViewManager.setSource(view, (ReadableMap) value);
        break;
      case "resizeMode":
        mViewManager.setResizeMode(view, (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
