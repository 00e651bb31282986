/*
 * Answers the data-binding lookups for one layout. getDataBinder checks the layout id, then the
 * root view's tag, and builds the binding. getLayoutId does the reverse lookup from tag to id.
 * collectDependencies adds the base adapters' mapper so that lookups can also be answered there.
 */
package com.dravavia.utils;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravavia.utils.databinding.PermissionBackgroundLayoutBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps this module's one data-binding layout, permission_background_layout, to its binding.
 * Layouts it does not know yield null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final String TAG_PERMISSION_BACKGROUND_LAYOUT = "layout/permission_background_layout_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId != R.layout.permission_background_layout) {
      return null;
    }
    final Object tag = view.getTag();
    // Once the layout id matches, a bad tag is an error rather than null: a missing tag throws
    // RuntimeException and a different one throws IllegalArgumentException.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    if (TAG_PERMISSION_BACKGROUND_LAYOUT.equals(tag)) {
      return new PermissionBackgroundLayoutBindingImpl(component, view);
    }
    throw new IllegalArgumentException("The tag for permission_background_layout is invalid. Received: " + tag);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Layouts with several root views are not mapped here, so this lookup always gives null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Unknown tags give 0, which is not a layout id.
    return TAG_PERMISSION_BACKGROUND_LAYOUT.equals(tag) ? R.layout.permission_background_layout : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has a name, "_all"; every other id gives null.
    return localId == 0 ? "_all" : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
