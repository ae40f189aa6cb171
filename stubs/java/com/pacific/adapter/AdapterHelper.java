// Replacement for com.pacific:adapter 1.x (not served by any registry): the row being filled by Adapter.convert(), with chainable setters, written from the app's calls.
package com.pacific.adapter;

import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class AdapterHelper {
    private final View itemView;
    private final int position;

    AdapterHelper(View itemView, int position) {
        this.itemView = itemView;
        this.position = position;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        return (V) itemView.findViewById(viewId);
    }

    public View getItemView() {
        return itemView;
    }

    public int getPosition() {
        return position;
    }

    public AdapterHelper setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public AdapterHelper setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public AdapterHelper setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
        return this;
    }

    public AdapterHelper setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public AdapterHelper setImageUrl(int viewId, String url) {
        Glide.with(itemView.getContext()).load(url).into((ImageView) getView(viewId));
        return this;
    }

    public AdapterHelper setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    public AdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
