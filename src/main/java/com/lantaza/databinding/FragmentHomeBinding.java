/*
 * Gives typed access to the views of R.layout.fragment_home and holds the HomeViewModel they are
 * bound to. The static inflate and bind methods all end in the library's inflateInternal or bind
 * with that layout id. Those without a component argument pass
 * DataBindingUtil.getDefaultComponent(). Tracking changes and writing view-model values into the
 * views is left to subclasses such as FragmentHomeBindingImpl, which implements setViewModel;
 * getViewModel only reads the stored field.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.lantaza.R;
import com.lantaza.view.viewmodel.HomeViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public abstract class FragmentHomeBinding extends ViewDataBinding {
    /**
     * Each public field is a view from the layout that has an id. The constructor sets each one
     * once from the views the subclass finds.
     */
    public final TextView addDevice;
    public final TextView addDeviceBt;
    public final TextView homeTitle;
    public final ImageView homeTitleImg;
    public final TextView menu;
    public final ImageView notify;
    public final SmartRefreshLayout refreshLayout;
    public final RecyclerView sceneList;
    public final TabLayout tablayout;
    public final ViewPager2 viewpagerView;

    @Bindable
    protected HomeViewModel mViewModel;

    /**
     * _localFieldCount is how many observable fields the subclass tracks; FragmentHomeBindingImpl
     * passes 3.
     */
    protected FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView addDevice2, TextView addDeviceBt2, TextView homeTitle2, ImageView homeTitleImg2, TextView menu2, ImageView notify2, SmartRefreshLayout refreshLayout2, RecyclerView sceneList2, TabLayout tablayout2, ViewPager2 viewpagerView2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addDevice = addDevice2;
        this.addDeviceBt = addDeviceBt2;
        this.homeTitle = homeTitle2;
        this.homeTitleImg = homeTitleImg2;
        this.menu = menu2;
        this.notify = notify2;
        this.refreshLayout = refreshLayout2;
        this.sceneList = sceneList2;
        this.tablayout = tablayout2;
        this.viewpagerView = viewpagerView2;
    }

    /**
     * FragmentHomeBindingImpl stores the model, marks it dirty and schedules a rebind.
     */
    public abstract void setViewModel(@Nullable HomeViewModel viewModel);

    @Nullable
    public HomeViewModel getViewModel() {
        return this.mViewModel;
    }

    /**
     * root supplies the layout parameters, and when attachToRoot is true it also receives the
     * inflated view.
     */
    public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (FragmentHomeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_home, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the view comes back unattached.
     */
    public static FragmentHomeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentHomeBinding inflate(LayoutInflater inflater, Object component) {
        return (FragmentHomeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_home, null, false, component);
    }

    /**
     * view is expected to be the root inflated from R.layout.fragment_home.
     */
    public static FragmentHomeBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentHomeBinding bind(View view, Object component) {
        return (FragmentHomeBinding) bind(component, view, R.layout.fragment_home);
    }
}
