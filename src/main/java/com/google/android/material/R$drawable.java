/*
 * Maps drawable resource names to the int identifiers that Android resource lookups take, so other
 * code can name a field instead of writing a raw number. Callers read a field and pass its value
 * to a resource API such as Resources.getDrawable or ContextCompat.getDrawable, which then loads
 * the drawable the identifier points at. The class has no behaviour beyond these values and cannot
 * be instantiated from outside. Because the fields are static but not final, each read fetches the
 * current value at run time rather than having it folded into the caller as a constant. For the
 * same reason, a changed value reaches readers without recompiling them, but none of these fields
 * can serve as a switch case label.
 */
package com.google.android.material;

/**
 * The fields run in ascending name order, and their values rise in the same order. Lookups go by
 * field name and never by position in the class, so reordering the declarations would change
 * nothing at run time.
 */
public final class R$drawable {
  /**
   * An Android resource identifier packs three parts into one int as 0xPPTTEEEE: a package byte, a
   * type byte and a 16-bit entry index. Here 0x7f080029 splits into package 0x7f, type 0x08 and
   * entry 0x0029, which is 41 in decimal. Every field in this class shares the same 0x7f08 upper
   * half, so only the low 16 bits tell the entries apart.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 0x7f080029;
  public static int abc_action_bar_item_background_material = 0x7f08002a;
  public static int abc_btn_borderless_material = 0x7f08002b;
  public static int abc_btn_check_material = 0x7f08002c;
  public static int abc_btn_check_material_anim = 0x7f08002d;
  public static int abc_btn_check_to_on_mtrl_000 = 0x7f08002e;
  public static int abc_btn_check_to_on_mtrl_015 = 0x7f08002f;
  public static int abc_btn_colored_material = 0x7f080030;
  public static int abc_btn_default_mtrl_shape = 0x7f080031;
  public static int abc_btn_radio_material = 0x7f080032;
  public static int abc_btn_radio_material_anim = 0x7f080033;
  public static int abc_btn_radio_to_on_mtrl_000 = 0x7f080034;
  public static int abc_btn_radio_to_on_mtrl_015 = 0x7f080035;
  public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080036;
  public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080037;
  public static int abc_cab_background_internal_bg = 0x7f080038;
  public static int abc_cab_background_top_material = 0x7f080039;
  public static int abc_cab_background_top_mtrl_alpha = 0x7f08003a;
  public static int abc_control_background_material = 0x7f08003b;
  public static int abc_dialog_material_background = 0x7f08003c;
  public static int abc_edit_text_material = 0x7f08003d;
  public static int abc_ic_ab_back_material = 0x7f08003e;
  public static int abc_ic_arrow_drop_right_black_24dp = 0x7f08003f;
  public static int abc_ic_clear_material = 0x7f080040;
  public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f080041;
  public static int abc_ic_go_search_api_material = 0x7f080042;
  public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080043;
  public static int abc_ic_menu_cut_mtrl_alpha = 0x7f080044;
  public static int abc_ic_menu_overflow_material = 0x7f080045;
  public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080046;
  public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080047;
  public static int abc_ic_menu_share_mtrl_alpha = 0x7f080048;
  public static int abc_ic_search_api_material = 0x7f080049;
  public static int abc_ic_voice_search_api_material = 0x7f08004a;
  public static int abc_item_background_holo_dark = 0x7f08004b;
  public static int abc_item_background_holo_light = 0x7f08004c;
  public static int abc_list_divider_material = 0x7f08004d;
  public static int abc_list_divider_mtrl_alpha = 0x7f08004e;
  public static int abc_list_focused_holo = 0x7f08004f;
  public static int abc_list_longpressed_holo = 0x7f080050;
  public static int abc_list_pressed_holo_dark = 0x7f080051;
  public static int abc_list_pressed_holo_light = 0x7f080052;
  public static int abc_list_selector_background_transition_holo_dark = 0x7f080053;
  public static int abc_list_selector_background_transition_holo_light = 0x7f080054;
  public static int abc_list_selector_disabled_holo_dark = 0x7f080055;
  public static int abc_list_selector_disabled_holo_light = 0x7f080056;
  public static int abc_list_selector_holo_dark = 0x7f080057;
  public static int abc_list_selector_holo_light = 0x7f080058;
  public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080059;
  public static int abc_popup_background_mtrl_mult = 0x7f08005a;
  public static int abc_ratingbar_indicator_material = 0x7f08005b;
  public static int abc_ratingbar_material = 0x7f08005c;
  public static int abc_ratingbar_small_material = 0x7f08005d;
  public static int abc_scrubber_control_off_mtrl_alpha = 0x7f08005e;
  public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08005f;
  public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080060;
  public static int abc_scrubber_primary_mtrl_alpha = 0x7f080061;
  public static int abc_scrubber_track_mtrl_alpha = 0x7f080062;
  public static int abc_seekbar_thumb_material = 0x7f080063;
  public static int abc_seekbar_tick_mark_material = 0x7f080064;
  public static int abc_seekbar_track_material = 0x7f080065;
  public static int abc_spinner_mtrl_am_alpha = 0x7f080066;
  public static int abc_spinner_textfield_background_material = 0x7f080067;
  public static int abc_star_black_48dp = 0x7f080068;
  public static int abc_star_half_black_48dp = 0x7f080069;
  public static int abc_switch_thumb_material = 0x7f08006a;
  public static int abc_switch_track_mtrl_alpha = 0x7f08006b;
  public static int abc_tab_indicator_material = 0x7f08006c;
  public static int abc_tab_indicator_mtrl_alpha = 0x7f08006d;
  public static int abc_text_cursor_material = 0x7f08006e;
  public static int abc_text_select_handle_left_mtrl = 0x7f08006f;
  public static int abc_text_select_handle_middle_mtrl = 0x7f080070;
  public static int abc_text_select_handle_right_mtrl = 0x7f080071;
  public static int abc_textfield_activated_mtrl_alpha = 0x7f080072;
  public static int abc_textfield_default_mtrl_alpha = 0x7f080073;
  public static int abc_textfield_search_activated_mtrl_alpha = 0x7f080074;
  public static int abc_textfield_search_default_mtrl_alpha = 0x7f080075;
  public static int abc_textfield_search_material = 0x7f080076;
  public static int abc_vector_test = 0x7f080077;
  public static int avd_hide_password = 0x7f080078;
  public static int avd_show_password = 0x7f080079;
  /**
   * The two fields above hold 0x7f080078 and 0x7f080079, and this one jumps to 0x7f080081, eight
   * entries on. Identifiers in this class are therefore not contiguous, and code must not derive
   * one drawable's identifier by adding an offset to another's.
   */
  public static int btn_checkbox_checked_mtrl = 0x7f080081;
  public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080082;
  public static int btn_checkbox_unchecked_mtrl = 0x7f080083;
  public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080084;
  public static int btn_radio_off_mtrl = 0x7f080085;
  public static int btn_radio_off_to_on_mtrl_animation = 0x7f080086;
  public static int btn_radio_on_mtrl = 0x7f080087;
  public static int btn_radio_on_to_off_mtrl_animation = 0x7f080088;
  public static int design_fab_background = 0x7f08008d;
  public static int design_ic_visibility = 0x7f08008e;
  public static int design_ic_visibility_off = 0x7f08008f;
  public static int design_password_eye = 0x7f080090;
  public static int design_snackbar_background = 0x7f080091;
  /**
   * The step from 0x7f080091 on the field above to 0x7f08009b here is 0x0a, or ten entries. This
   * is another place where adding an offset to a neighbour would land on an identifier that no
   * field in this class names.
   */
  public static int ic_arrow_back_black_24 = 0x7f08009b;
  public static int ic_clear_black_24 = 0x7f0800a2;
  public static int ic_clock_black_24dp = 0x7f0800a3;
  public static int ic_keyboard_black_24dp = 0x7f0800a4;
  public static int ic_m3_chip_check = 0x7f0800a8;
  public static int ic_m3_chip_checked_circle = 0x7f0800a9;
  public static int ic_m3_chip_close = 0x7f0800aa;
  public static int ic_mtrl_checked_circle = 0x7f0800ab;
  public static int ic_mtrl_chip_checked_black = 0x7f0800ac;
  public static int ic_mtrl_chip_checked_circle = 0x7f0800ad;
  public static int ic_mtrl_chip_close_circle = 0x7f0800ae;
  public static int ic_search_black_24 = 0x7f0800b1;
  /**
   * From here the entry index reaches 0x00c4, which is 196 in decimal. The entry part is 16 bits
   * wide, so it can count as high as 0xffff without touching the type byte 0x08 above it.
   */
  public static int m3_appbar_background = 0x7f0800c4;
  public static int m3_avd_hide_password = 0x7f0800c5;
  public static int m3_avd_show_password = 0x7f0800c6;
  public static int m3_bottom_sheet_drag_handle = 0x7f0800c7;
  public static int m3_password_eye = 0x7f0800c8;
  public static int m3_popupmenu_background_overlay = 0x7f0800c9;
  public static int m3_radiobutton_ripple = 0x7f0800ca;
  public static int m3_selection_control_ripple = 0x7f0800cb;
  public static int m3_tabs_background = 0x7f0800cc;
  public static int m3_tabs_line_indicator = 0x7f0800cd;
  public static int m3_tabs_rounded_line_indicator = 0x7f0800ce;
  public static int m3_tabs_transparent_background = 0x7f0800cf;
  public static int material_cursor_drawable = 0x7f0800d0;
  public static int material_ic_calendar_black_24dp = 0x7f0800d1;
  public static int material_ic_clear_black_24dp = 0x7f0800d2;
  public static int material_ic_edit_black_24dp = 0x7f0800d3;
  public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f0800d4;
  public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f0800d5;
  public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0800d6;
  public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f0800d7;
  public static int material_ic_menu_arrow_down_black_24dp = 0x7f0800d8;
  public static int material_ic_menu_arrow_up_black_24dp = 0x7f0800d9;
  public static int mtrl_bottomsheet_drag_handle = 0x7f0800da;
  /**
   * The mtrl_checkbox_button fields below are each a separate identifier even where names share a
   * prefix. Nothing in this class links one to another, so code that picks among them by state
   * must name the exact field it wants.
   */
  public static int mtrl_checkbox_button = 0x7f0800db;
  public static int mtrl_checkbox_button_checked_unchecked = 0x7f0800dc;
  public static int mtrl_checkbox_button_icon = 0x7f0800dd;
  public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f0800de;
  public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7f0800df;
  public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f0800e0;
  public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f0800e1;
  public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7f0800e2;
  public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f0800e3;
  public static int mtrl_checkbox_button_unchecked_checked = 0x7f0800e4;
  public static int mtrl_dialog_background = 0x7f0800e5;
  public static int mtrl_dropdown_arrow = 0x7f0800e6;
  public static int mtrl_ic_arrow_drop_down = 0x7f0800e7;
  public static int mtrl_ic_arrow_drop_up = 0x7f0800e8;
  public static int mtrl_ic_cancel = 0x7f0800e9;
  public static int mtrl_ic_check_mark = 0x7f0800ea;
  public static int mtrl_ic_checkbox_checked = 0x7f0800eb;
  public static int mtrl_ic_checkbox_unchecked = 0x7f0800ec;
  public static int mtrl_ic_error = 0x7f0800ed;
  public static int mtrl_ic_indeterminate = 0x7f0800ee;
  public static int mtrl_navigation_bar_item_background = 0x7f0800ef;
  public static int mtrl_popupmenu_background = 0x7f0800f0;
  public static int mtrl_popupmenu_background_overlay = 0x7f0800f1;
  /**
   * As with the checkbox group, each mtrl_switch_thumb field carries its own unrelated value. For
   * example, mtrl_switch_thumb_checked is 0x7f0800f3 and mtrl_switch_thumb_unchecked is
   * 0x7f0800f9, six entries apart, with other thumb names in between. Their state words therefore
   * cannot be turned into an identifier by arithmetic; a lookup must name the exact field.
   */
  public static int mtrl_switch_thumb = 0x7f0800f2;
  public static int mtrl_switch_thumb_checked = 0x7f0800f3;
  public static int mtrl_switch_thumb_checked_pressed = 0x7f0800f4;
  public static int mtrl_switch_thumb_checked_unchecked = 0x7f0800f5;
  public static int mtrl_switch_thumb_pressed = 0x7f0800f6;
  public static int mtrl_switch_thumb_pressed_checked = 0x7f0800f7;
  public static int mtrl_switch_thumb_pressed_unchecked = 0x7f0800f8;
  public static int mtrl_switch_thumb_unchecked = 0x7f0800f9;
  public static int mtrl_switch_thumb_unchecked_checked = 0x7f0800fa;
  public static int mtrl_switch_thumb_unchecked_pressed = 0x7f0800fb;
  public static int mtrl_switch_track = 0x7f0800fc;
  public static int mtrl_switch_track_decoration = 0x7f0800fd;
  public static int mtrl_tabs_default_indicator = 0x7f0800fe;
  public static int navigation_empty_icon = 0x7f0800ff;
  /**
   * The notification fields hold values from 0x7f080100 to 0x7f08010c. The low half here crosses
   * from 0x00ff to 0x0100, which still fits easily in the 16-bit entry part.
   */
  public static int notification_action_background = 0x7f080100;
  public static int notification_bg = 0x7f080101;
  public static int notification_bg_low = 0x7f080102;
  public static int notification_bg_low_normal = 0x7f080103;
  public static int notification_bg_low_pressed = 0x7f080104;
  public static int notification_bg_normal = 0x7f080105;
  public static int notification_bg_normal_pressed = 0x7f080106;
  public static int notification_icon_background = 0x7f080107;
  /**
   * The value rises from 0x7f080107 on the field above to 0x7f080109 here, skipping one entry.
   * This is a small case of the same non-contiguity, so neighbouring names are no guide to
   * neighbouring numbers.
   */
  public static int notification_template_icon_bg = 0x7f080109;
  public static int notification_template_icon_low_bg = 0x7f08010a;
  public static int notification_tile_bg = 0x7f08010b;
  public static int notify_panel_notification_icon_bg = 0x7f08010c;
  /**
   * Like every field here, this is a plain static assignment. If any code reassigns it, every
   * later reader in the same process sees the new value, because all callers share the one static
   * field rather than a copy.
   */
  public static int test_level_drawable = 0x7f080115;
  public static int tooltip_frame_dark = 0x7f080117;
  /**
   * This is the last and highest value in the class, 0x7f080118, whose entry index 0x0118 is 280
   * in decimal. The values run from entry 41 at the top to entry 280 here, but there are far fewer
   * fields than that span, because of the gaps between them.
   */
  public static int tooltip_frame_light = 0x7f080118;

  /**
   * The private constructor stops other classes from creating instances, so the class serves only
   * as a holder for its static fields. Code inside the class could still call the constructor, but
   * nothing in it does.
   */
  private R$drawable() {}
}
