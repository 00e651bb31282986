/*
 * Resolves data-binding requests for layout activity_provacy. A layout id becomes a binding over
 * an inflated view, and a root tag maps back to its layout id.
 */
package com.gardeno;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.gardeno.databinding.ActivityProvacyBindingImpl;

/** Maps this module's data-binding layouts (activity_provacy) to their binding classes. */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Any other layout id gives null. The view's tag must match the marker on this layout's
        // root, or the request fails with an exception that shows the tag it received.
        if (layoutId != R.layout.activity_provacy) return null;
        if (!"layout/activity_provacy_0".equals(view.getTag())) {
            throw new IllegalArgumentException("The tag for activity_provacy is invalid. Received: " + view.getTag());
        }
        return new ActivityProvacyBindingImpl(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No multi-root layouts are mapped, so this lookup always gives null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // An unknown tag gives 0, which means no layout.
        return "layout/activity_provacy_0".equals(tag) ? R.layout.activity_provacy : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
