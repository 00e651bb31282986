// Stand-in for XPopup's BasePopupView (not served): show() lays the popup over the activity's
// decor view, inflating getImplLayoutId() and calling onCreate() the first time; dismiss()
// removes it. A touch outside the content dismisses it when dismissOnTouchOutside is on.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.util.XPopupUtils;

public abstract class BasePopupView extends FrameLayout {
    private View implView;
    private boolean created;
    private boolean showing;
    private boolean dismissOnTouchOutside = true;
    private boolean clickThrough;
    protected View atView;
    protected int popupWidth;

    public BasePopupView(Context context) {
        super(context);
    }

    public void setup(boolean dismissOnTouchOutside, boolean clickThrough, View atView, int popupWidth) {
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        this.clickThrough = clickThrough;
        this.atView = atView;
        this.popupWidth = popupWidth;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    /** The content view when getImplLayoutId() gives none. */
    protected View createImplView() {
        return new View(getContext());
    }

    protected void onCreate() {
    }

    public View getPopupImplView() {
        return implView;
    }

    public BasePopupView show() {
        if (showing) return this;
        if (!created) {
            int id = getImplLayoutId();
            implView = id != 0 ? LayoutInflater.from(getContext()).inflate(id, this, false) : createImplView();
            LayoutParams lp = new LayoutParams(popupWidth > 0 ? popupWidth : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getGravity());
            addView(implView, lp);
            implView.setClickable(true);
            if (!clickThrough) setOnClickListener(v -> {
                if (dismissOnTouchOutside) dismiss();
            });
            created = true;
            onCreate();
        }
        ViewGroup decor = (ViewGroup) XPopupUtils.context2Activity(getContext()).getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        return this;
    }

    /**
     * This stub removes the popup and calls onDismiss at once, whereas XPopup first plays its
     * dismiss animation and calls onDismiss only after it ends.
     */
    public void dismiss() {
        if (!showing) return;
        showing = false;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        onDismiss();
    }

    protected void onDismiss() {
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }
}
