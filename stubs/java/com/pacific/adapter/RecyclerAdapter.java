// Replacement for com.pacific:adapter 1.x (not served by any registry): a RecyclerView adapter over a list, one item layout, rows filled by convert() for any ViewHolder, written from the app's calls.
package com.pacific.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<T> data;
    private final int[] layoutResIds;

    public RecyclerAdapter(Context context, int... layoutResIds) {
        this(context, null, layoutResIds);
    }

    public RecyclerAdapter(Context context, List<T> data, int... layoutResIds) {
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        this.layoutResIds = layoutResIds;
    }

    protected abstract void convert(RecyclerAdapterHelper helper, T item);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored and the first layout id is always inflated; the library maps items
        // to the given layouts by view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResIds[0], parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        convert(new RecyclerAdapterHelper(holder), data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
