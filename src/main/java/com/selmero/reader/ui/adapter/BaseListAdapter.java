/*
 * Keeps its own copy of the items and maps ListView positions onto it. Subclasses create and bind
 * holders. getView reuses a recycled row only when that row's tag already holds a holder.
 */
package com.selmero.reader.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter with a data list and a holder per item view. A given convertView is bound in
 * place; without one a new view and holder are made.
 */
public abstract class BaseListAdapter<T, VH extends BaseListViewHolder> extends BaseAdapter {

    protected final List<T> mData = new ArrayList<>();

    /**
     * Copies the items instead of keeping the caller's list, so later changes to that list go
     * unseen. Null only empties the adapter. The notify call comes after the copy so the list
     * re-reads getCount.
     */
    public void setData(List<T> data) {
        mData.clear();
        if (data != null)
            mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id can change after setData.
        return position;
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        // A recycled row without a holder tag is treated like no row at all, so a foreign view is
        // never bound as a holder.
        if (convertView == null || !(convertView.getTag() instanceof BaseListViewHolder)) {
            holder = onCreateViewHolder(parent, getItemViewType(position));
            // The tag is the only link from a recycled view back to its holder, so a later getView
            // can find it.
            holder.itemView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
