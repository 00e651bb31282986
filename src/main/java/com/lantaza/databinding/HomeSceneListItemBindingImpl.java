/*
 * Fills the scene list item from its HomeSceneBean: the icon URL and name come from the scene, and
 * the more label is set from the home_icon_more string. mDirtyFlags records what changed, with bit
 * 0x1 for the scene and 0x2 for a full invalidation. setScene and invalidateAll set bits and
 * request a rebind, and executeBindings takes and clears the bits under the same lock before it
 * touches any view.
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
import com.lantaza.view.bean.HomeSceneBean;
import com.lantaza.view.util.ViewHelper;

public class HomeSceneListItemBindingImpl extends HomeSceneListItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is the root LinearLayout, so the
     * array has four entries.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * All bits start set; the constructor's invalidateAll replaces this with 0x2 before any
     * binding runs.
     */
    private long mDirtyFlags = -1;
    private final LinearLayout mboundView0;

    static {
        sViewsWithIds.put(R.id.more, 1);
        sViewsWithIds.put(R.id.scene_icon, 2);
        sViewsWithIds.put(R.id.scene_name, 3);
    }

    public HomeSceneListItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private HomeSceneListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1], (ImageView) bindings[2], (TextView) bindings[3]);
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
            this.mDirtyFlags = 0x2L;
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
        if (BR.scene == variableId) {
            setScene((HomeSceneBean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setScene(@Nullable HomeSceneBean scene) {
        this.mScene = scene;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.scene);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HomeSceneBean scene = mScene;
        String sceneIcon = null;
        String sceneName = null;
        // Mask 0x3 means the scene changed or a full invalidation happened. After only setScene
        // the flags are 0x1, so the icon and name are rebound but the more label is not; with a
        // null scene both are bound to null.
        if ((dirtyFlags & 0x3L) != 0 && scene != null) {
            sceneIcon = scene.getIcon();
            sceneName = scene.getName();
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ViewHelper.setUrl(this.sceneIcon, sceneIcon);
            TextViewBindingAdapter.setText(this.sceneName, sceneName);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Runs only on full invalidation (bit 0x2), since this label depends on a resource
            // string and not on the scene.
            ViewHelper.isIcon(this.more, this.more.getResources().getString(R.string.home_icon_more));
        }
    }
}
