/*
 * Declares the setters and the one command method that RNPageScrollViewManagerDelegate calls.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

public interface RNPageScrollViewManagerInterface<T extends View> {
  void setBounces(T view, boolean value);
  void setContentWidth(T view, float value);
  void setScrollEnable(T view, boolean value);
  void setShowIndicator(T view, boolean value);
  void setContentOffset(T view, float x, float y);
}
