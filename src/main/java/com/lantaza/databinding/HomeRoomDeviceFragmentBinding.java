/*
 * Binding type for R.layout.home_room_device_fragment, exposing its one view with an id, the
 * RecyclerView deviceList, and no variables. All inflate and bind overloads pass that layout id to
 * the library's inflateInternal or bind. The overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent().
 */
package com.lantaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.lantaza.R;

public abstract class HomeRoomDeviceFragmentBinding extends ViewDataBinding {
    /**
     * Set once by the constructor from the view the subclass finds in its bindings array.
     */
    public final RecyclerView deviceList;

    protected HomeRoomDeviceFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView deviceList2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deviceList = deviceList2;
    }

    /**
     * root gives the layout parameters, and with attachToRoot true the inflated view is also added
     * to it.
     */
    public static HomeRoomDeviceFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeRoomDeviceFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (HomeRoomDeviceFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.home_room_device_fragment, root, attachToRoot, component);
    }

    /**
     * No parent is given, so the view is returned unattached.
     */
    public static HomeRoomDeviceFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeRoomDeviceFragmentBinding inflate(LayoutInflater inflater, Object component) {
        return (HomeRoomDeviceFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.home_room_device_fragment, null, false, component);
    }

    /**
     * view is expected to be the root inflated from R.layout.home_room_device_fragment.
     */
    public static HomeRoomDeviceFragmentBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeRoomDeviceFragmentBinding bind(View view, Object component) {
        return (HomeRoomDeviceFragmentBinding) bind(component, view, R.layout.home_room_device_fragment);
    }
}
