/*
 * Concrete binding for the permission background layout: it finds the root and four child views by
 * id once, at construction. A dirty flag guarded by the instance lock tracks whether a rebind is
 * pending. The layout declares no variables or observed fields, so executing bindings only clears
 * that flag.
 */
package com.dravavia.utils.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravavia.utils.R;

public class PermissionBackgroundLayoutBindingImpl extends PermissionBackgroundLayoutBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each child view id to its slot in the bindings array. Slot 0 is the root, so the count
     * of 5 passed to mapBindings must cover slots 0 to 4.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags = -1;
    private final LinearLayoutCompat mboundView0;

    static {
        sViewsWithIds.put(R.id.image, 1);
        sViewsWithIds.put(R.id.bottom_layout, 2);
        sViewsWithIds.put(R.id.cancel, 3);
        sViewsWithIds.put(R.id.confirm, 4);
    }

    public PermissionBackgroundLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private PermissionBackgroundLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are unpacked by the ids set in the static block: bottom_layout is 2, cancel 3,
        // confirm 4 and image 1.
        super(bindingComponent, root, 0, (LinearLayoutCompat) bindings[2], (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[4], (AppCompatImageView) bindings[1]);
        this.mboundView0 = (LinearLayoutCompat) bindings[0];
        // The root's lookup tag is cleared so that setRootTag can tag it with this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so that the first pass runs executeBindings.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change can need a rebind.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1 is the only dirty bit, so any value other than zero means a rebind is pending.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is accepted and its value ignored, since the layout declares no
        // variables.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag under the lock makes hasPendingBindings report false until the
            // next invalidateAll.
            this.mDirtyFlags = 0;
        }
    }
}
