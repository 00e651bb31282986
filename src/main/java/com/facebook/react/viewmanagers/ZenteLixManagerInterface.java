/*
 * Declares the seven setters ZenteLixManagerDelegate calls. The float heights may receive
 * Float.NaN when the prop value is null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

public interface ZenteLixManagerInterface<T extends View> {
  void setBounces(T view, boolean value);
  void setContentHeight(T view, float value);
  void setScrollUp(T view, boolean value);
  void setScrollDown(T view, boolean value);
  void setScrollEnable(T view, boolean value);
  void setShowIndicator(T view, boolean value);
  void setStickyHeight(T view, float value);
}
