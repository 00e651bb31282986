// Stand-in for XPopup (com.github.li-xiaojun:XPopup, JitPack only, not served): the members this
// tree calls. Popups are views laid over the activity's decor view (see core.BasePopupView).
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.AttachListPopupView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {
    private static boolean lightStatusBar;

    public static void setIsLightStatusBar(boolean isLightStatusBar) {
        lightStatusBar = isLightStatusBar;
    }

    public static class Builder {
        private final Context context;
        private boolean dismissOnTouchOutside = true;
        private boolean clickThrough;
        private View atView;
        private int popupWidth;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnTouchOutside(boolean value) {
            dismissOnTouchOutside = value;
            return this;
        }

        /** Popups here are always views in the activity. */
        public Builder isViewMode(boolean value) {
            return this;
        }

        public Builder isClickThrough(boolean value) {
            clickThrough = value;
            return this;
        }

        public Builder atView(View view) {
            atView = view;
            return this;
        }

        /** Corners are not drawn by the stand-in. */
        public Builder borderRadius(int radius) {
            return this;
        }

        public Builder popupWidth(int width) {
            popupWidth = width;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.setup(dismissOnTouchOutside, clickThrough, atView, popupWidth);
            return popup;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText, CharSequence confirmText,
                                          OnConfirmListener confirm, OnCancelListener cancel, boolean isHideCancel, int bindLayoutId) {
            return (ConfirmPopupView) asCustom(new ConfirmPopupView(context, bindLayoutId, title, content, cancelText, confirmText, confirm, cancel, isHideCancel));
        }

        /**
         * The icon ids and bindLayoutId are ignored in this stub, so each item shows only its
         * text, unlike XPopup, which draws each icon beside its item and uses a given list layout.
         */
        public AttachListPopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener, int bindLayoutId, int bindItemLayoutId) {
            return (AttachListPopupView) asCustom(new AttachListPopupView(context, data, listener, bindItemLayoutId));
        }
    }
}
