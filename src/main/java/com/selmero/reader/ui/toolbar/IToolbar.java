package com.selmero.reader.ui.toolbar;

import android.view.MenuItem;
import android.view.View;

/**
 * Toolbar callbacks of a page.
 */
public interface IToolbar {

    void onNavigationClick(View view);

    void assembleToolbar();

    boolean onToolMenuItemClick(MenuItem item);
}
