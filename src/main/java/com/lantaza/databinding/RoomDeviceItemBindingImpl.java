/*
 * Binds a room device tile from a LantaZaDeviceBean and the select-mode flag. Bits in mDirtyFlags
 * are 0x1 for the device, 0x2 for select mode and 0x4 for a full invalidation. Each setter sets
 * its bit and requests a rebind. executeBindings then takes and clears the bits under the lock and
 * passes the device fields and the flag to ViewHelper and TextViewBindingAdapter.
 */
package com.lantaza.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.lantaza.BR;
import com.lantaza.R;
import com.lantaza.view.bean.LantaZaDeviceBean;
import com.lantaza.view.util.ViewHelper;

public class RoomDeviceItemBindingImpl extends RoomDeviceItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 5 of the bindings array hold these views in this order; slot 0 is the root
     * LinearLayout, which gives six entries.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags = -1;
    private final LinearLayout mboundView0;

    static {
        sViewsWithIds.put(R.id.description, 1);
        sViewsWithIds.put(R.id.icon, 2);
        sViewsWithIds.put(R.id.name, 3);
        sViewsWithIds.put(R.id.select, 4);
        sViewsWithIds.put(R.id.status, 5);
    }

    public RoomDeviceItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private RoomDeviceItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1], (ImageView) bindings[2], (TextView) bindings[3], (ImageView) bindings[4], (ImageView) bindings[5]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any pending bits with 0x4, which both masks in executeBindings include,
            // so every view is rebound.
            this.mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.device == variableId) {
            setDevice((LantaZaDeviceBean) variable);
        } else         if (BR.selectModel == variableId) {
            setSelectModel((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setDevice(@Nullable LantaZaDeviceBean device) {
        this.mDevice = device;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.device);
        super.requestRebind();
    }

    @Override
    public void setSelectModel(@Nullable Boolean selectModel) {
        this.mSelectModel = selectModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.selectModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LantaZaDeviceBean device = mDevice;
        boolean selectModel = false;
        // Mask 0x6 means select mode changed or a full invalidation happened; safeUnbox turns a
        // null Boolean into false.
        if ((dirtyFlags & 0x6L) != 0) {
            selectModel = ViewDataBinding.safeUnbox(mSelectModel);
        }
        // Mask 0x5 means the device changed or a full invalidation happened. After only
        // setSelectModel(true) the flags are 0x2, so this block is skipped and only the selection
        // mark's visibility changes. A null device also skips it, leaving the tile as last bound.
        if ((dirtyFlags & 0x5L) != 0 && device != null) {
            ViewHelper.devicesItemBg(this.mboundView0, device);
            ViewHelper.setUrl(this.icon, device.getIcon());
            TextViewBindingAdapter.setText(this.name, device.getNickName());
            ViewHelper.setDeviceStatus(this.name, device);
            ViewHelper.setPowerSwitch(this.status, device.getDeviceSwitchStatus());
            ViewHelper.setSelect(this.select, device.isSelect());
        }
        if ((dirtyFlags & 0x6L) != 0) {
            ViewHelper.isShow(this.select, selectModel);
        }
    }
}
