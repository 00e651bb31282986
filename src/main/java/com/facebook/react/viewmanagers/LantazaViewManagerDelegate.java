/*
 * Turns each prop name and raw value from React Native into a call on the matching typed setter of
 * the wrapped view manager. A null value is replaced by a fixed default for its type. Names that
 * match no case fall through to the base delegate, so props shared by all views still reach it.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

/**
 * Routes props set from JavaScript to the typed setters of a view manager that implements both the
 * base interface and the Lantaza interface.
 */
public class LantazaViewManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & LantazaViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public LantazaViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "familyObj":
        mViewManager.setFamilyObj(view, value == null ? null : (String) value);
        break;
      case "updateSingleDevice":
        mViewManager.setUpdateSingleDevice(view, value == null ? null : (String) value);
        break;
      case "now":
        mViewManager.setNow(view, value == null ? null : (String) value);
        break;
      case "width":
        // Numbers are cast to Double and truncated toward zero by intValue, so 120.9 becomes 120
        // and -3.5 becomes -3. A null value becomes 0.
        mViewManager.setWidth(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "height":
        mViewManager.setHeight(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "showSelect":
        mViewManager.setShowSelect(view, value == null ? false : (boolean) value);
        break;
      case "newMessage":
        mViewManager.setNewMessage(view, value == null ? 0 : ((Double) value).intValue());
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
