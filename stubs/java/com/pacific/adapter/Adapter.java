// Replacement for com.pacific:adapter 1.x (not served by any registry): a ListView/GridView adapter over a list, one item layout, rows filled by convert(), written from the app's calls.
package com.pacific.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class Adapter<T> extends BaseAdapter {
    private final ArrayList<T> data;
    private final int layoutResId;

    public Adapter(Context context, int... layoutResIds) {
        this(context, null, layoutResIds);
    }

    public Adapter(Context context, List<T> data, int... layoutResIds) {
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        // Only the first layout id is kept, so every row inflates it; the library can choose among
        // the given layouts per item.
        this.layoutResId = layoutResIds[0];
    }

    protected abstract void convert(AdapterHelper helper, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
        convert(new AdapterHelper(convertView, position), data.get(position));
        return convertView;
    }

    public T get(int position) {
        return data.get(position);
    }

    public ArrayList<T> getAll() {
        return data;
    }

    public int getSize() {
        return data.size();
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

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
