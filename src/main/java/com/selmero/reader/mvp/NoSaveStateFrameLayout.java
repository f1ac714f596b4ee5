package com.selmero.reader.mvp;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Container that skips its children's state save and restore; pages rebuild their own state.
 */
public class NoSaveStateFrameLayout extends FrameLayout {

    /**
     * Puts the view into a NoSaveStateFrameLayout that takes the view's place and layout params.
     */
    public static View wrap(View child) {
        NoSaveStateFrameLayout layout = new NoSaveStateFrameLayout(child.getContext());
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params != null)
            layout.setLayoutParams(params);
        if (child.getParent() != null)
            ((ViewGroup) child.getParent()).removeView(child);
        layout.addView(child, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public NoSaveStateFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }
}
