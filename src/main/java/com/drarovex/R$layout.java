/*
 * Holds two integer layout resource constants; the private constructor prevents instances.
 */
package com.drarovex;

public final class R$layout {
    public static int dialog_word_search = 2131492930;
    public static int layout_text_select_pop = 2131492980;

    private R$layout() {
    }
}
