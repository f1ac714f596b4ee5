package com.selmero.reader;

/**
 * Layout ids for the main screen and its tab items.
 */
public final class R$layout {
    public static int activity_main = 2131492893;
    public static int layout_main_tab = 2131492978;
    public static int view_main_tab_item = 2131493064;

    private R$layout() {
    }
}
