package com.selmero.reader;

/**
 * Style and theme ids. An underscore stands for the dot in a nested style name, so
 * MetaActivityDayTheme_ActionBarStyle refers to MetaActivityDayTheme.ActionBarStyle.
 */
public final class R$style {
    public static int ActionBarDayStyle = 2131951616;
    public static int ActionBarDayTitleTextStyle = 2131951617;
    public static int AppTheme_NoActionBar = 2131951630;
    public static int MetaActivityDayTheme = 2131951932;
    public static int MetaActivityDayTheme_ActionBarStyle = 2131951933;
    public static int MetaActivityDayTheme_ActionBarStyle_TitleTextStyle = 2131951934;
    public static int MetaDayTheme = 2131951935;
    public static int TextViewStyle = 2131952150;
    public static int Theme_Splash = 2131952258;
    public static int Theme_Splash_big = 2131952259;
    public static int Theme_Splash_sdk = 2131952260;
    public static int ToolbarStyle = 2131952377;

    private R$style() {
    }
}
