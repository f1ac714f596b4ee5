package com.selmero.reader.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.selmero.reader.util.Util;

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
        int statusBar = Util.getStatusBarHeight();
        setPadding(getPaddingLeft(), getPaddingTop() + (immersive ? statusBar : -statusBar),
                getPaddingRight(), getPaddingBottom());
    }
}
