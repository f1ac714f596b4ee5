package com.selmero.reader.ui.toolbar;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds the MetaToolbar in a page's view and hands its clicks to the page (an IToolbar).
 */
public class ToolbarManager {

    private IToolbar mPage;
    private MetaToolbar mToolbar;

    public ToolbarManager() {
    }

    /**
     * @return the page's toolbar, or null when its view has none
     */
    public MetaToolbar createFragmentToolbar(IToolbar page, View view) {
        mPage = page;
        mToolbar = findToolbar(view);
        return mToolbar;
    }

    public void initToolbar(boolean immersive) {
        if (mToolbar == null)
            return;
        mToolbar.setImmersive(immersive);
        mToolbar.setNavigationOnClickListener(v -> mPage.onNavigationClick(v));
        mToolbar.setOnMenuItemClickListener(item -> mPage.onToolMenuItemClick(item));
        mPage.assembleToolbar();
    }

    private static MetaToolbar findToolbar(View view) {
        if (view instanceof MetaToolbar)
            return (MetaToolbar) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MetaToolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null)
                    return toolbar;
            }
        }
        return null;
    }
}
