package com.selmero.reader.ui.widget;

import android.content.Context;

/**
 * androidx LinearLayoutManager taking a plain orientation int: HORIZONTAL (0) lays out across,
 * any other value down.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation) {
        super(context, orientation == HORIZONTAL ? HORIZONTAL : VERTICAL, false);
    }
}
