package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

/**
 * One setter per Lantaza prop. String props receive null when cleared, while int props get 0 and
 * the boolean gets false.
 */
public interface LantazaViewManagerInterface<T extends View> {
  void setFamilyObj(T view, @Nullable String value);
  void setUpdateSingleDevice(T view, @Nullable String value);
  void setNow(T view, @Nullable String value);
  void setWidth(T view, int value);
  void setHeight(T view, int value);
  void setShowSelect(T view, boolean value);
  void setNewMessage(T view, int value);
}
