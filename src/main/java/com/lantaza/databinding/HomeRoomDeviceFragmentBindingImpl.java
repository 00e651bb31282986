/*
 * Concrete binding for home_room_device_fragment. It looks up the root FrameLayout and deviceList
 * once and has nothing to keep in step afterwards. No fields are observed, and executeBindings
 * only clears the flag that invalidateAll sets.
 */
package com.lantaza.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.lantaza.R;

public class HomeRoomDeviceFragmentBindingImpl extends HomeRoomDeviceFragmentBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags = -1;
    private final FrameLayout mboundView0;

    static {
        // deviceList goes into slot 1; slot 0 is the root.
        sViewsWithIds.put(R.id.device_list, 1);
    }

    public HomeRoomDeviceFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Two slots: the root and deviceList.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private HomeRoomDeviceFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // deviceList is cast from slot 1 and handed to the base-class field, and no local fields
        // are tracked.
        super(bindingComponent, root, 0, (RecyclerView) bindings[1]);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets bit 0x1, so hasPendingBindings is true until the first pass clears it.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x1L;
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
        // Accepts any id without storing the variable.
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
