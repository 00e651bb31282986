// Stand-in for XPopup's AttachListPopupView (not served): a vertical list of the items, each
// inflated from the item layout (text in its tv_text view, or the root when that is a TextView);
// a tap reports position and text, then dismisses.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.interfaces.OnSelectListener;

public class AttachListPopupView extends BasePopupView {
    private final String[] data;
    private final OnSelectListener listener;
    private final int itemLayoutId;

    public AttachListPopupView(Context context, String[] data, OnSelectListener listener, int itemLayoutId) {
        super(context);
        this.data = data;
        this.listener = listener;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    protected View createImplView() {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int textId = getResources().getIdentifier("tv_text", "id", getContext().getPackageName());
        for (int i = 0; i < data.length; i++) {
            View item = itemLayoutId != 0 ? LayoutInflater.from(getContext()).inflate(itemLayoutId, list, false) : new TextView(getContext());
            View found = textId != 0 ? item.findViewById(textId) : null;
            TextView text = found instanceof TextView ? (TextView) found : item instanceof TextView ? (TextView) item : null;
            if (text != null) text.setText(data[i]);
            final int position = i;
            item.setOnClickListener(v -> {
                if (listener != null) listener.onSelect(position, data[position]);
                dismiss();
            });
            list.addView(item);
        }
        return list;
    }
}
