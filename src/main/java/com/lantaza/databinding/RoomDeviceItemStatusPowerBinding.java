/*
 * Holds the two views of the room device power status layout, a ProgressBar and its TextView, and
 * declares no bindable variables. The inflate overloads inflate
 * R.layout.room_device_item_status_power into a given parent or unattached, and bind wraps a view
 * already inflated from that layout. The overloads without a component pass DataBindingUtil's
 * default one. Each returns the concrete subclass that ViewDataBinding creates, whose constructor
 * supplies the two views.
 */
package com.lantaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.lantaza.R;

public abstract class RoomDeviceItemStatusPowerBinding extends ViewDataBinding {
    public final ProgressBar power;
    /**
     * Both fields are final and set once by the constructor from the subclass's mapped views.
     * Nothing in the binding writes to these views afterwards, so callers set the progress and
     * text themselves.
     */
    public final TextView powerText;

    protected RoomDeviceItemStatusPowerBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar power2, TextView powerText2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.power = power2;
        this.powerText = powerText2;
    }

    public static RoomDeviceItemStatusPowerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RoomDeviceItemStatusPowerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (RoomDeviceItemStatusPowerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.room_device_item_status_power, root, attachToRoot, component);
    }

    public static RoomDeviceItemStatusPowerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RoomDeviceItemStatusPowerBinding inflate(LayoutInflater inflater, Object component) {
        return (RoomDeviceItemStatusPowerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.room_device_item_status_power, null, false, component);
    }

    public static RoomDeviceItemStatusPowerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RoomDeviceItemStatusPowerBinding bind(View view, Object component) {
        return (RoomDeviceItemStatusPowerBinding) bind(component, view, R.layout.room_device_item_status_power);
    }
}
