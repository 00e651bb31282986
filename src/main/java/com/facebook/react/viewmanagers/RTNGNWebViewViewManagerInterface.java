/*
 * These are the typed hooks a manager implements for the url prop and the three navigation
 * commands.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

public interface RTNGNWebViewViewManagerInterface<T extends View> {
  void setUrl(T view, @Nullable String value);
  void goBack(T view);
  void goForward(T view);
  void reload(T view);
}
