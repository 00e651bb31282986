/*
 * Binding type for R.layout.home_bottom_menu, a layout with no views by id and no variables, so it
 * holds nothing beyond the root. Its inflate and bind overloads all hand that layout id to the
 * library's inflateInternal or bind. Those without a component argument use
 * DataBindingUtil.getDefaultComponent().
 */
package com.lantaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.lantaza.R;

public abstract class HomeBottomMenuBinding extends ViewDataBinding {
    protected HomeBottomMenuBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * root gives the layout parameters, and with attachToRoot true the inflated view is also added
     * to it.
     */
    public static HomeBottomMenuBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeBottomMenuBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (HomeBottomMenuBinding) ViewDataBinding.inflateInternal(inflater, R.layout.home_bottom_menu, root, attachToRoot, component);
    }

    /**
     * No parent is given, so the view is returned unattached.
     */
    public static HomeBottomMenuBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeBottomMenuBinding inflate(LayoutInflater inflater, Object component) {
        return (HomeBottomMenuBinding) ViewDataBinding.inflateInternal(inflater, R.layout.home_bottom_menu, null, false, component);
    }

    /**
     * view is expected to be the root inflated from R.layout.home_bottom_menu.
     */
    public static HomeBottomMenuBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeBottomMenuBinding bind(View view, Object component) {
        return (HomeBottomMenuBinding) bind(component, view, R.layout.home_bottom_menu);
    }
}
