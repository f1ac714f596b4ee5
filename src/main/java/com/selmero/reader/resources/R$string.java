package com.selmero.reader.resources;

/**
 * Holds generated Android resource ids as static ints. They are not final, so they are not
 * compile-time constants: javac reads them at run time instead of inlining them, and they cannot
 * be used as switch case labels.
 */
public final class R$string {
    /**
     * An id packs three parts. 2131886163 is 0x7F120053: the top byte 0x7F is the package, the
     * next byte 0x12 is the resource type, and the low 16 bits 0x0053 are the entry. Every id in
     * this class shares the 0x7F12 prefix, so they all belong to one type.
     */
    public static int ic_about = 2131886163;
    public static int ic_activity = 2131886164;
    public static int ic_add = 2131886165;
    public static int ic_bi = 2131886166;
    public static int ic_bluetooth = 2131886167;
    public static int ic_certificate = 2131886168;
    public static int ic_clear = 2131886169;
    public static int ic_close = 2131886170;
    public static int ic_data = 2131886171;
    public static int ic_home = 2131886172;
    public static int ic_identity = 2131886173;
    public static int ic_listening = 2131886174;
    public static int ic_menu_bottom_brightness = 2131886175;
    public static int ic_menu_bottom_brightness_select = 2131886176;
    public static int ic_menu_bottom_catalogue = 2131886177;
    public static int ic_menu_bottom_catalogue_select = 2131886178;
    public static int ic_menu_bottom_setting = 2131886179;
    public static int ic_menu_bottom_setting_select = 2131886180;
    public static int ic_menu_bottom_sign = 2131886181;
    public static int ic_menu_bottom_sign_select = 2131886182;
    public static int ic_mine_msg = 2131886183;
    public static int ic_more_mm = 2131886184;
    public static int ic_personalbook = 2131886185;
    public static int ic_player1 = 2131886186;
    public static int ic_player2 = 2131886187;
    public static int ic_qr_code = 2131886188;
    public static int ic_rank_title_left = 2131886189;
    public static int ic_rank_title_right = 2131886190;
    public static int ic_read_record = 2131886191;
    public static int ic_recommend_1 = 2131886192;
    public static int ic_recommend_2 = 2131886193;
    public static int ic_recommend_3 = 2131886194;
    public static int ic_scan = 2131886195;
    public static int ic_see_add_shelf = 2131886196;
    public static int ic_see_in = 2131886197;
    public static int ic_see_like = 2131886198;
    public static int ic_see_out = 2131886199;
    public static int ic_see_share = 2131886200;
    public static int ic_see_share2 = 2131886201;
    public static int ic_setting = 2131886202;
    public static int ic_teams_logo = 2131886203;
    public static int ic_tip = 2131886204;
    public static int ic_topping = 2131886205;
    public static int ic_update = 2131886206;
    public static int ic_user = 2131886207;
    public static int ic_video_h_v = 2131886208;
    public static int ic_video_v_h = 2131886209;
    public static int ic_volume_down = 2131886210;
    public static int ic_volume_up = 2131886211;
    public static int ic_wifi = 2131886212;
    /**
     * The icon_ names continue the same numbering directly after the ic_ names, one past ic_wifi.
     */
    public static int icon_action_line = 2131886213;
    public static int icon_afferent = 2131886214;
    public static int icon_already_add_book_shelf = 2131886215;
    public static int icon_arrow_down = 2131886216;
    public static int icon_arrow_down1 = 2131886217;
    public static int icon_arrow_down2 = 2131886218;
    public static int icon_arrow_left = 2131886219;
    public static int icon_arrow_left1 = 2131886220;
    public static int icon_arrow_right = 2131886221;
    public static int icon_arrow_right1 = 2131886222;
    public static int icon_arrow_right2 = 2131886223;
    public static int icon_arrow_up = 2131886224;
    public static int icon_arrow_up1 = 2131886225;
    public static int icon_audio_loading = 2131886226;
    public static int icon_audio_pause = 2131886227;
    public static int icon_audio_pause1 = 2131886228;
    public static int icon_audio_player = 2131886229;
    public static int icon_audio_player_add15 = 2131886230;
    public static int icon_audio_player_catalog = 2131886231;
    public static int icon_audio_player_double_speed = 2131886232;
    public static int icon_audio_player_next = 2131886233;
    public static int icon_audio_player_priv = 2131886234;
    public static int icon_audio_player_reduce15 = 2131886235;
    public static int icon_audio_player_regular_time = 2131886236;
    public static int icon_bookmark = 2131886237;
    public static int icon_bookmark2 = 2131886238;
    public static int icon_bottom_menu_group_to = 2131886239;
    public static int icon_bottom_menu_private_read = 2131886240;
    public static int icon_bottom_menu_private_read_clear = 2131886241;
    public static int icon_bottom_menu_stick_top = 2131886242;
    public static int icon_bottom_menu_stick_top_clear = 2131886243;
    public static int icon_briefcase = 2131886244;
    public static int icon_check = 2131886245;
    public static int icon_check1 = 2131886246;
    public static int icon_close = 2131886247;
    public static int icon_comment = 2131886248;
    /**
     * The value skips 2131886249: icon_comment is 2131886248 and this is 2131886250. Arithmetic
     * that assumes consecutive ids across this point lands on an id not declared here.
     */
    public static int icon_delete = 2131886250;
    public static int icon_delete1 = 2131886251;
    public static int icon_detail = 2131886252;
    public static int icon_dialog_copy = 2131886253;
    public static int icon_dialog_idea = 2131886254;
    public static int icon_dialog_scribing = 2131886255;
    public static int icon_dialog_scribing_clear = 2131886256;
    public static int icon_dialog_search = 2131886257;
    public static int icon_dialog_share = 2131886258;
    public static int icon_edit = 2131886259;
    public static int icon_exit = 2131886260;
    public static int icon_function_book_info_img = 2131886261;
    public static int icon_function_book_list_img = 2131886262;
    public static int icon_function_bookmark_img_a = 2131886263;
    public static int icon_function_bookmark_img_m = 2131886264;
    public static int icon_function_download_img = 2131886265;
    public static int icon_function_error_img = 2131886266;
    public static int icon_function_private_img = 2131886267;
    public static int icon_group_folder = 2131886268;
    public static int icon_group_to_shelf = 2131886269;
    public static int icon_help = 2131886270;
    public static int icon_import = 2131886271;
    public static int icon_in = 2131886272;
    public static int icon_instructions = 2131886273;
    public static int icon_like = 2131886274;
    public static int icon_like1 = 2131886275;
    public static int icon_like1_no = 2131886276;
    public static int icon_location = 2131886277;
    public static int icon_main_tab_activity = 2131886278;
    public static int icon_main_tab_activity_selected = 2131886279;
    public static int icon_main_tab_ai = 2131886280;
    public static int icon_main_tab_ai_selected = 2131886281;
    public static int icon_main_tab_classify = 2131886282;
    public static int icon_main_tab_classify_selected = 2131886283;
    public static int icon_main_tab_fast_see = 2131886284;
    public static int icon_main_tab_fast_see_selected = 2131886285;
    public static int icon_main_tab_group = 2131886286;
    public static int icon_main_tab_group_selected = 2131886287;
    public static int icon_main_tab_mine = 2131886288;
    public static int icon_main_tab_mine_selected = 2131886289;
    public static int icon_main_tab_shelf = 2131886290;
    public static int icon_main_tab_shelf_selected = 2131886291;
    public static int icon_main_tab_store = 2131886292;
    public static int icon_main_tab_store_selected = 2131886293;
    public static int icon_medal = 2131886294;
    public static int icon_mine = 2131886295;
    public static int icon_more = 2131886296;
    public static int icon_more2 = 2131886297;
    public static int icon_no_like = 2131886298;
    public static int icon_no_like1 = 2131886299;
    public static int icon_no_like1_no = 2131886300;
    public static int icon_off = 2131886301;
    public static int icon_on = 2131886302;
    public static int icon_open = 2131886303;
    public static int icon_out = 2131886304;
    public static int icon_points = 2131886305;
    public static int icon_preview_close = 2131886306;
    public static int icon_preview_open = 2131886307;
    public static int icon_private = 2131886308;
    public static int icon_ranking = 2131886309;
    public static int icon_reader_group = 2131886310;
    public static int icon_restore = 2131886311;
    public static int icon_right3 = 2131886312;
    public static int icon_search3 = 2131886313;
    public static int icon_select = 2131886314;
    public static int icon_select1 = 2131886315;
    public static int icon_select2 = 2131886316;
    public static int icon_select_center = 2131886317;
    public static int icon_select_normal = 2131886318;
    public static int icon_select_text = 2131886319;
    public static int icon_setting = 2131886320;
    public static int icon_sign = 2131886321;
    public static int icon_sort_donw = 2131886322;
    public static int icon_sort_up = 2131886323;
    public static int icon_tel = 2131886324;
    public static int icon_time = 2131886325;
    public static int icon_topic = 2131886326;
    public static int icon_upload = 2131886327;
    public static int icon_vip = 2131886328;
    public static int icon_volume_close = 2131886329;
    public static int icon_volume_open = 2131886330;

    /**
     * Private so the class cannot be instantiated; it only carries static fields.
     */
    private R$string() {
    }
}
