package com.selmero.reader;

/**
 * Drawable ids. Names such as lanucher are kept as spelled because field names follow the resource
 * names.
 */
public final class R$drawable {
    public static int cloud_slid_bar_layer = 2131230860;
    public static int ic_launcher_background = 2131230885;
    public static int ic_launcher_foreground = 2131230886;
    public static int lanucher = 2131230906;
    public static int lanucher2 = 2131230907;
    public static int layer_bottom_tab = 2131230908;
    public static int luanucher_logo = 2131230914;
    public static int luanucher_logo_mic = 2131230915;
    public static int theme_win_bg = 2131230998;

    private R$drawable() {
    }
}
