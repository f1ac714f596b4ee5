package com.selmero.reader.ui.adapter;

import android.view.View;

/**
 * Holder of one list item view; BaseListAdapter keeps it in the view's tag.
 */
public class BaseListViewHolder {

    public final View itemView;

    public BaseListViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
