/*
 * Typed handle on the activity_provacy layout that exposes its consent checkbox and launch
 * container as fields.
 */
package com.gardeno.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

/** Binding of layout activity_provacy, in the shape the data-binding compiler writes. */
public abstract class ActivityProvacyBinding extends ViewDataBinding {
    public final CheckBox agreeCheckbox;
    public final FrameLayout launchLayout;

    /**
     * The views are fixed at construction, so the fields stay final for the life of the binding.
     */
    protected ActivityProvacyBinding(Object _bindingComponent, View _root, int _localFieldCount, CheckBox agreeCheckbox, FrameLayout launchLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.agreeCheckbox = agreeCheckbox;
        this.launchLayout = launchLayout;
    }
}
