/*
 * Binding for the home top menu layout, which exposes no views by id and no variables. The inflate
 * overloads inflate R.layout.home_top_menu, either into a given parent or unattached, and bind
 * wraps a view already inflated from that layout. The overloads without a component use
 * DataBindingUtil's default one. Each returns the concrete subclass that ViewDataBinding creates
 * for the layout.
 */
package com.lantaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.lantaza.R;

public abstract class HomeTopMenuBinding extends ViewDataBinding {
    protected HomeTopMenuBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public static HomeTopMenuBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeTopMenuBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (HomeTopMenuBinding) ViewDataBinding.inflateInternal(inflater, R.layout.home_top_menu, root, attachToRoot, component);
    }

    public static HomeTopMenuBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeTopMenuBinding inflate(LayoutInflater inflater, Object component) {
        // With a null parent the root comes back unattached, for the caller to place.
        return (HomeTopMenuBinding) ViewDataBinding.inflateInternal(inflater, R.layout.home_top_menu, null, false, component);
    }

    public static HomeTopMenuBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeTopMenuBinding bind(View view, Object component) {
        return (HomeTopMenuBinding) bind(component, view, R.layout.home_top_menu);
    }
}
