/*
 * Holds the views of the home scene list item layout (the more label, the scene icon and the scene
 * name) together with its bindable scene. The static inflate and bind methods create or attach a
 * binding for R.layout.home_scene_list_item through ViewDataBinding, which hands back the
 * generated subclass. The shorter overloads pass DataBindingUtil's default component. setScene is
 * left to the subclass, which stores mScene and requests the rebind that fills the views, while
 * getScene only reads that field.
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
import com.lantaza.view.bean.HomeSceneBean;

public abstract class HomeSceneListItemBinding extends ViewDataBinding {
    public final TextView more;
    public final ImageView sceneIcon;
    public final TextView sceneName;

    /**
     * Written only by the subclass's setScene and may be null, in which case the icon and name are
     * bound to null.
     */
    @Bindable
    protected HomeSceneBean mScene;

    protected HomeSceneListItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView more2, ImageView sceneIcon2, TextView sceneName2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.more = more2;
        this.sceneIcon = sceneIcon2;
        this.sceneName = sceneName2;
    }

    public abstract void setScene(@Nullable HomeSceneBean scene);

    @Nullable
    public HomeSceneBean getScene() {
        return this.mScene;
    }

    public static HomeSceneListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeSceneListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (HomeSceneListItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.home_scene_list_item, root, attachToRoot, component);
    }

    public static HomeSceneListItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeSceneListItemBinding inflate(LayoutInflater inflater, Object component) {
        // No parent is given, so the root comes back unattached and the caller adds it to a
        // container itself.
        return (HomeSceneListItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.home_scene_list_item, null, false, component);
    }

    public static HomeSceneListItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeSceneListItemBinding bind(View view, Object component) {
        return (HomeSceneListItemBinding) bind(component, view, R.layout.home_scene_list_item);
    }
}
