/*
 * Holds integer view-id constants, each a public static field read by name; the private
 * constructor stops anyone from creating an instance.
 */
package com.drarovex;

public final class R$id {
    public static int ll_bg = 2131296701;
    public static int scroll_view = 2131296950;
    public static int tabs = 2131297100;
    public static int tv_content = 2131297172;
    public static int tv_content_web = 2131297173;
    public static int tv_copy = 2131297174;
    public static int tv_correctWord = 2131297175;
    public static int tv_search = 2131297197;
    public static int tv_source = 2131297206;
    public static int tv_title = 2131297219;

    private R$id() {
    }
}
