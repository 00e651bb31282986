/*
 * Keeps the home screen's views in step with HomeViewModel using a bit set of pending changes.
 * Bits 0 to 2 stand for the three LiveData fields, bit 3 (0x8) for a new view model and bit 4
 * (0x10) for a full invalidation. onFieldChange, setViewModel and invalidateAll set these bits,
 * and executeBindings takes and clears them under the object's lock. Each view is then refreshed
 * only when its own LiveData bit, bit 3 or bit 4 is set, and the menu and add icons only on bit 4.
 * Reading each LiveData also registers it, so its later changes come back through onFieldChange.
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
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.lantaza.BR;
import com.lantaza.R;
import com.lantaza.view.bean.HomeFamilyBean;
import com.lantaza.view.util.ViewHelper;
import com.lantaza.view.viewmodel.HomeViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class FragmentHomeBindingImpl extends FragmentHomeBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces that with bit 4.
     */
    private long mDirtyFlags = -1;
    private final LinearLayout mboundView0;

    static {
        sViewsWithIds.put(R.id.add_device, 1);
        sViewsWithIds.put(R.id.add_device_bt, 2);
        sViewsWithIds.put(R.id.home_title, 3);
        sViewsWithIds.put(R.id.home_title_img, 4);
        sViewsWithIds.put(R.id.menu, 5);
        sViewsWithIds.put(R.id.notify, 6);
        sViewsWithIds.put(R.id.refresh_layout, 7);
        sViewsWithIds.put(R.id.scene_list, 8);
        sViewsWithIds.put(R.id.tablayout, 9);
        sViewsWithIds.put(R.id.viewpager_view, 10);
    }

    public FragmentHomeBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 11 slots: the root plus the ten views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private FragmentHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of LiveData fields watched, matching localFieldId 0 to 2 in
        // onFieldChange.
        super(bindingComponent, root, 3, (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (ImageView) bindings[4], (TextView) bindings[5], (ImageView) bindings[6], (SmartRefreshLayout) bindings[7], (RecyclerView) bindings[8], (TabLayout) bindings[9], (ViewPager2) bindings[10]);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tag the root carried in the inflated layout.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Bit 4 passes every check in executeBindings, so the first pass fills every view.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change under any other field id, or from outside the three tracked fields, leaves the
        // flags alone and reports false.
        if (fieldId != BR._all || localFieldId < 0 || localFieldId > 2) {
            return false;
        }
        // 0: viewModel.homeFamily, 1: viewModel.hasNewMessage, 2: viewModel.isEmpty
        synchronized (this) {
            // For example, a new hasNewMessage value (field 1) sets bit 0x2. Only the 0x1a checks
            // below see that bit, so only the notify view is refreshed.
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: bit 4 alone already passes every check in executeBindings,
            // so the other bits need not be kept.
            this.mDirtyFlags = 0x10L;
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
        // Only BR.viewModel is accepted, and other ids return false without changing anything. A
        // variable of the wrong type throws ClassCastException at the cast.
        if (BR.viewModel == variableId) {
            setViewModel((HomeViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable HomeViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Bit 0x8 makes the next pass reread all three LiveData fields from the new model.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Takes the flags and clears them in one locked step. A change that arrives during
            // this pass sets fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so the whole pass uses one model, even if setViewModel runs meanwhile.
        HomeViewModel viewModel = mViewModel;
        String viewModelHomeFamilyName = null;
        boolean viewModelHasNewMessage = false;
        boolean viewModelIsEmpty = false;
        // 0x19 is bit 4, bit 3 and bit 0 together: a full refresh, a new model or a homeFamily
        // change.
        if ((dirtyFlags & 0x19L) != 0) {
            LiveData<HomeFamilyBean> viewModelHomeFamily = viewModel != null ? viewModel.getHomeFamily() : null;
            // Registers the current LiveData as local field 0, replacing any earlier registration,
            // so its later changes arrive in onFieldChange with id 0.
            updateLiveDataRegistration(0, viewModelHomeFamily);
            HomeFamilyBean family = viewModelHomeFamily != null ? viewModelHomeFamily.getValue() : null;
            // A null model, LiveData, value or family each ends in a null title.
            viewModelHomeFamilyName = family != null ? family.getName() : null;
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            LiveData<Boolean> viewModelHasNewMessageLive = viewModel != null ? viewModel.getHasNewMessage() : null;
            updateLiveDataRegistration(1, viewModelHasNewMessageLive);
            // safeUnbox turns a missing value into false.
            viewModelHasNewMessage = ViewDataBinding.safeUnbox(viewModelHasNewMessageLive != null ? viewModelHasNewMessageLive.getValue() : null);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            LiveData<Boolean> viewModelIsEmptyLive = viewModel != null ? viewModel.isEmpty() : null;
            updateLiveDataRegistration(2, viewModelIsEmptyLive);
            viewModelIsEmpty = ViewDataBinding.safeUnbox(viewModelIsEmptyLive != null ? viewModelIsEmptyLive.getValue() : null);
        }
        // The views are written only after all values have been read. The masks repeat the ones
        // above, so each view changes only when its value was reread.
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.homeTitle, viewModelHomeFamilyName);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            ViewHelper.setNotify(this.notify, viewModelHasNewMessage);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            ViewHelper.isShow(this.addDeviceBt, viewModelIsEmpty);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Bit 4 only: these texts come from string resources, not from the view model, so a
            // model change does not touch them.
            ViewHelper.isIcon(this.menu, this.menu.getResources().getString(R.string.home_icon_menu));
            ViewHelper.isIcon(this.addDevice, this.addDevice.getResources().getString(R.string.home_icon_add));
        }
    }
}
