/*
 * Holds typed references to the views of the permission_background_layout resource, and offers
 * static factories that inflate that layout or bind an existing view to it. The non-deprecated
 * inflate and bind overloads pass DataBindingUtil's default component to the deprecated ones.
 * Those cast the result of ViewDataBinding's internal inflate or bind to this type. A subclass
 * supplies the four view references through the protected constructor.
 */
package com.dravavia.utils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dravavia.utils.R;

public abstract class PermissionBackgroundLayoutBinding extends ViewDataBinding {
    /**
     * These fields are set once by the constructor, so they cannot be reassigned after binding.
     */
    public final LinearLayoutCompat bottomLayout;
    public final AppCompatTextView cancel;
    public final AppCompatTextView confirm;
    public final AppCompatImageView image;

    /**
     * Arguments arrive in the order bottom layout, cancel, confirm, image, matching the public
     * fields.
     */
    protected PermissionBackgroundLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayoutCompat bottomLayout2, AppCompatTextView cancel2, AppCompatTextView confirm2, AppCompatImageView image2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomLayout = bottomLayout2;
        this.cancel = cancel2;
        this.confirm = confirm2;
        this.image = image2;
    }

    public static PermissionBackgroundLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true, the inflated layout is added to root as a child.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PermissionBackgroundLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (PermissionBackgroundLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.permission_background_layout, root, attachToRoot, component);
    }

    public static PermissionBackgroundLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PermissionBackgroundLayoutBinding inflate(LayoutInflater inflater, Object component) {
        // The layout is inflated with no parent, and the caller must attach the returned binding's
        // root view.
        return (PermissionBackgroundLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.permission_background_layout, null, false, component);
    }

    public static PermissionBackgroundLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PermissionBackgroundLayoutBinding bind(View view, Object component) {
        // The view is matched against the permission_background_layout id to get or create its
        // binding.
        return (PermissionBackgroundLayoutBinding) bind(component, view, R.layout.permission_background_layout);
    }
}
