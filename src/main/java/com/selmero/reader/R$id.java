package com.selmero.reader;

/**
 * View ids for the main tab layouts. None of these values equals one in com.drarovex.R$id, so use the
 * class of the module that owns the layout.
 */
public final class R$id {
    public static int iv_exit = 2131296669;
    public static int main_tab_item_image0 = 2131296728;
    public static int main_tab_item_image1 = 2131296729;
    public static int main_tab_item_line = 2131296730;
    public static int main_tab_item_parent = 2131296731;
    public static int main_tab_item_text = 2131296732;
    public static int main_tab_page_parent = 2131296733;
    public static int tab_show_button = 2131297095;
    public static int tab_show_content = 2131297096;
    public static int tab_show_text = 2131297097;
    public static int tab_show_tip = 2131297098;
    public static int texture_view = 2131297138;

    private R$id() {
    }
}
