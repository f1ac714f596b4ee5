package com.selmero.reader.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * A page's toolbar; ToolbarManager finds it in the page view and binds it to the page.
 */
public class MetaToolbar extends Toolbar {

    private boolean mImmersive = false;

    public MetaToolbar(Context context) {
        super(context);
    }

    public MetaToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Immersive: the toolbar sits under a transparent status bar and pads itself below it.
     */
    public void setImmersive(boolean immersive) {
        if (mImmersive == immersive)
            return;
        mImmersive = immersive;
        int statusBar = getStatusBarHeight();
        setPadding(getPaddingLeft(), getPaddingTop() + (immersive ? statusBar : -statusBar),
                getPaddingRight(), getPaddingBottom());
    }

    public boolean isImmersive() {
        return mImmersive;
    }

    private int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }
}
