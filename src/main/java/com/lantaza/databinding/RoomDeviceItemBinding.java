/*
 * Holds the views of the room device tile (description, icon, name, selection mark and status
 * switch) plus two bindable values: the device and whether select mode is on. Static inflate and
 * bind methods create or attach a binding for R.layout.room_device_item through ViewDataBinding
 * and return the generated subclass. The shorter overloads use DataBindingUtil's default
 * component. The setters are left to the subclass, which records a dirty bit per value and
 * requests a rebind, while the getters only read the fields.
 */
package com.lantaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.lantaza.R;
import com.lantaza.view.bean.LantaZaDeviceBean;

public abstract class RoomDeviceItemBinding extends ViewDataBinding {
    public final TextView description;
    public final ImageView icon;
    public final TextView name;
    public final ImageView select;
    public final ImageView status;

    /**
     * May be null; the subclass then skips every device view, so the tile keeps whatever it last
     * showed.
     */
    @Bindable
    protected LantaZaDeviceBean mDevice;

    /**
     * A boxed Boolean, so it can be null; the subclass unboxes null as false before passing it on.
     */
    @Bindable
    protected Boolean mSelectModel;

    protected RoomDeviceItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView description2, ImageView icon2, TextView name2, ImageView select2, ImageView status2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.description = description2;
        this.icon = icon2;
        this.name = name2;
        this.select = select2;
        this.status = status2;
    }

    public abstract void setDevice(@Nullable LantaZaDeviceBean device);

    @Nullable
    public LantaZaDeviceBean getDevice() {
        return this.mDevice;
    }

    public abstract void setSelectModel(@Nullable Boolean selectModel);

    @Nullable
    public Boolean getSelectModel() {
        return this.mSelectModel;
    }

    public static RoomDeviceItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RoomDeviceItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (RoomDeviceItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.room_device_item, root, attachToRoot, component);
    }

    public static RoomDeviceItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RoomDeviceItemBinding inflate(LayoutInflater inflater, Object component) {
        return (RoomDeviceItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.room_device_item, null, false, component);
    }

    public static RoomDeviceItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RoomDeviceItemBinding bind(View view, Object component) {
        return (RoomDeviceItemBinding) bind(component, view, R.layout.room_device_item);
    }
}
