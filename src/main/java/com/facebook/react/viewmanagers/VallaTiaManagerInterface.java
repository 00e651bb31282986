/*
 * Both setters accept null, which the delegate passes through unchanged.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;

public interface VallaTiaManagerInterface<T extends View> {
  void setSource(T view, @Nullable ReadableMap value);
  void setResizeMode(T view, @Nullable String value);
}
