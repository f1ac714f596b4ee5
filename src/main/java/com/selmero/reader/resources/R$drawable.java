package com.selmero.reader.resources;

/**
 * Static int identifiers of drawable resources; code refers to the field names, never to the raw
 * values.
 */
public final class R$drawable {
    public static int bg_blr = 2131230842;
    public static int bg_dashed = 2131230843;
    public static int bg_item = 2131230845;
    public static int bg_item_90 = 2131230846;
    public static int bg_tlr = 2131230847;
    public static int dialog_bg = 2131230866;
    public static int dialog_bottom_bg = 2131230868;
    public static int et1_bg = 2131230873;
    public static int et_bg = 2131230874;
    public static int shape1_bg = 2131230990;
    public static int shape2_bg = 2131230991;
    public static int shape_bg = 2131230992;
    public static int shelf_button = 2131230996;

    /**
     * Private so this holder cannot be instantiated.
     */
    private R$drawable() {}
}
