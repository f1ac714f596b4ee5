/*
 * Holds its own copy of the items, which setData replaces all at once (null empties it) before a
 * full-refresh notification. getItemCount reports the size of that copy, and subclasses do the
 * binding.
 */
package com.selmero.reader.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a data list.
 */
public abstract class BaseRecyclerListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final List<T> mData = new ArrayList<>();

    public void setData(List<T> data) {
        mData.clear();
        if (data != null)
            mData.addAll(data);
        notifyDataSetChanged();
    }

    public int getCount() {
        return mData.size();
    }

    @Override
    public int getItemCount() {
        return getCount();
    }
}
