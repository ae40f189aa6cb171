// Replacement for com.pacific:adapter 1.x (not served by any registry): wraps any ViewHolder being filled by RecyclerAdapter.convert(), with chainable setters, written from the app's calls.
package com.pacific.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class RecyclerAdapterHelper {
    private final RecyclerView.ViewHolder holder;

    RecyclerAdapterHelper(RecyclerView.ViewHolder holder) {
        this.holder = holder;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        return (V) holder.itemView.findViewById(viewId);
    }

    public View getItemView() {
        return holder.itemView;
    }

    public int getAdapterPosition() {
        return holder.getAdapterPosition();
    }

    public int getLayoutPosition() {
        return holder.getLayoutPosition();
    }

    public int getItemViewType() {
        return holder.getItemViewType();
    }

    public RecyclerAdapterHelper setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public RecyclerAdapterHelper setRating(int viewId, float rating) {
        ((RatingBar) getView(viewId)).setRating(rating);
        return this;
    }

    public RecyclerAdapterHelper setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public RecyclerAdapterHelper setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
        return this;
    }

    public RecyclerAdapterHelper setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public RecyclerAdapterHelper setImageUrl(int viewId, String url) {
        Glide.with(holder.itemView.getContext()).load(url).into((ImageView) getView(viewId));
        return this;
    }

    public RecyclerAdapterHelper setBackgroundRes(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public RecyclerAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
