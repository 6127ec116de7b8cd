/*
 * Gives each name a fixed int value as a public static final field, with no methods or instance
 * state, so other code only reads the fields statically. Each field is a constant variable, so the
 * Java compiler inlines its value into every referencing class, and it can serve as a switch case
 * label; editing a value here leaves already-compiled callers unchanged until they are rebuilt.
 * Values rise strictly from 2131230729 to 2131231582 in declaration order, so no two fields
 * collide. They are not contiguous, and the gaps between runs hold no name in this class.
 */
package com.google.android.material;

/**
 * Declared final so it cannot be subclassed; its fields are meant to be read through the class
 * name, not through instances.
 */
public final class MaterialDrawables {
    /**
     * Starts a consecutive run: from here through abc_spinner_textfield_background_material, each
     * value is one above the previous, from 2131230729 to 2131230791.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230729;
    public static final int abc_action_bar_item_background_material = 2131230730;
    public static final int abc_btn_borderless_material = 2131230731;
    public static final int abc_btn_check_material = 2131230732;
    public static final int abc_btn_check_material_anim = 2131230733;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230734;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230735;
    public static final int abc_btn_colored_material = 2131230736;
    public static final int abc_btn_default_mtrl_shape = 2131230737;
    public static final int abc_btn_radio_material = 2131230738;
    public static final int abc_btn_radio_material_anim = 2131230739;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230740;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230741;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230742;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230743;
    public static final int abc_cab_background_internal_bg = 2131230744;
    public static final int abc_cab_background_top_material = 2131230745;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230746;
    public static final int abc_control_background_material = 2131230747;
    public static final int abc_dialog_material_background = 2131230748;
    public static final int abc_edit_text_material = 2131230749;
    public static final int abc_ic_ab_back_material = 2131230750;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230751;
    public static final int abc_ic_clear_material = 2131230752;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230753;
    public static final int abc_ic_go_search_api_material = 2131230754;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230755;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230756;
    public static final int abc_ic_menu_overflow_material = 2131230757;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230758;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230759;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230760;
    public static final int abc_ic_search_api_material = 2131230761;
    public static final int abc_ic_voice_search_api_material = 2131230762;
    public static final int abc_item_background_holo_dark = 2131230763;
    public static final int abc_item_background_holo_light = 2131230764;
    public static final int abc_list_divider_material = 2131230765;
    public static final int abc_list_divider_mtrl_alpha = 2131230766;
    public static final int abc_list_focused_holo = 2131230767;
    public static final int abc_list_longpressed_holo = 2131230768;
    public static final int abc_list_pressed_holo_dark = 2131230769;
    public static final int abc_list_pressed_holo_light = 2131230770;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
    public static final int abc_list_selector_background_transition_holo_light = 2131230772;
    public static final int abc_list_selector_disabled_holo_dark = 2131230773;
    public static final int abc_list_selector_disabled_holo_light = 2131230774;
    public static final int abc_list_selector_holo_dark = 2131230775;
    public static final int abc_list_selector_holo_light = 2131230776;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
    public static final int abc_popup_background_mtrl_mult = 2131230778;
    public static final int abc_ratingbar_indicator_material = 2131230779;
    public static final int abc_ratingbar_material = 2131230780;
    public static final int abc_ratingbar_small_material = 2131230781;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
    public static final int abc_seekbar_thumb_material = 2131230787;
    public static final int abc_seekbar_tick_mark_material = 2131230788;
    public static final int abc_seekbar_track_material = 2131230789;
    public static final int abc_spinner_mtrl_am_alpha = 2131230790;
    public static final int abc_spinner_textfield_background_material = 2131230791;
    /**
     * The value is 2131230794, three above the previous field, so 2131230792 and 2131230793 have
     * no name here; code must use the field names rather than offsets from neighbouring values.
     */
    public static final int abc_switch_thumb_material = 2131230794;
    public static final int abc_switch_track_mtrl_alpha = 2131230795;
    public static final int abc_tab_indicator_material = 2131230796;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230797;
    public static final int abc_text_cursor_material = 2131230798;
    /**
     * abc_text_cursor_material ends at 2131230798 and this field is 2131230802, skipping three
     * values; the five textfield entries then run consecutively to 2131230806.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230802;
    public static final int abc_textfield_default_mtrl_alpha = 2131230803;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230804;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230805;
    public static final int abc_textfield_search_material = 2131230806;
    public static final int abc_vector_test = 2131230807;
    /**
     * After abc_vector_test at 2131230807, this pair takes 2131230812 and 2131230813, leaving four
     * values in between with no name.
     */
    public static final int avd_hide_password = 2131230812;
    public static final int avd_show_password = 2131230813;
    /**
     * The value jumps from 2131230813 to 2131230823; the eight btn_ fields from here are
     * consecutive up to 2131230830.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230823;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230824;
    public static final int btn_checkbox_unchecked_mtrl = 2131230825;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230826;
    public static final int btn_radio_off_mtrl = 2131230827;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230828;
    public static final int btn_radio_on_mtrl = 2131230829;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230830;
    /**
     * The five design_ fields take 2131230902 through 2131230906, well above the preceding
     * 2131230830, so order by value still matches order in the file.
     */
    public static final int design_fab_background = 2131230902;
    public static final int design_ic_visibility = 2131230903;
    public static final int design_ic_visibility_off = 2131230904;
    public static final int design_password_eye = 2131230905;
    public static final int design_snackbar_background = 2131230906;
    /**
     * Values become sparse here: 2131231247, then 2131231301, then a run starting at 2131231312,
     * so neighbouring names can differ by dozens.
     */
    public static final int ic_clock_black_24dp = 2131231247;
    public static final int ic_keyboard_black_24dp = 2131231301;
    public static final int ic_m3_chip_check = 2131231312;
    public static final int ic_m3_chip_checked_circle = 2131231313;
    public static final int ic_m3_chip_close = 2131231314;
    /**
     * ic_m3_chip_close ends at 2131231314, and this group of four resumes at 2131231320,
     * consecutive through 2131231323.
     */
    public static final int ic_mtrl_checked_circle = 2131231320;
    public static final int ic_mtrl_chip_checked_black = 2131231321;
    public static final int ic_mtrl_chip_checked_circle = 2131231322;
    public static final int ic_mtrl_chip_close_circle = 2131231323;
    /**
     * The next value is 2131231498, 175 above the previous field; the eight m3_ entries run
     * consecutively to 2131231505.
     */
    public static final int m3_appbar_background = 2131231498;
    public static final int m3_popupmenu_background_overlay = 2131231499;
    public static final int m3_radiobutton_ripple = 2131231500;
    public static final int m3_selection_control_ripple = 2131231501;
    public static final int m3_tabs_background = 2131231502;
    public static final int m3_tabs_line_indicator = 2131231503;
    public static final int m3_tabs_rounded_line_indicator = 2131231504;
    public static final int m3_tabs_transparent_background = 2131231505;
    /**
     * Skips 2131231506 to 2131231508; this run of ten covers 2131231509 through 2131231518 with no
     * gaps.
     */
    public static final int material_cursor_drawable = 2131231509;
    public static final int material_ic_calendar_black_24dp = 2131231510;
    public static final int material_ic_clear_black_24dp = 2131231511;
    public static final int material_ic_edit_black_24dp = 2131231512;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231513;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231514;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231515;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231516;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231517;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231518;
    /**
     * Resumes at 2131231521 after skipping two values, and the next ten fields are consecutive
     * through 2131231530.
     */
    public static final int mtrl_dialog_background = 2131231521;
    public static final int mtrl_dropdown_arrow = 2131231522;
    public static final int mtrl_ic_arrow_drop_down = 2131231523;
    public static final int mtrl_ic_arrow_drop_up = 2131231524;
    public static final int mtrl_ic_cancel = 2131231525;
    public static final int mtrl_ic_error = 2131231526;
    public static final int mtrl_navigation_bar_item_background = 2131231527;
    public static final int mtrl_popupmenu_background = 2131231528;
    public static final int mtrl_popupmenu_background_overlay = 2131231529;
    public static final int mtrl_tabs_default_indicator = 2131231530;
    /**
     * Single gaps surround this pair: 2131231531 and 2131231534 have no name, so
     * notification_action_background at 2131231533 and notification_bg at 2131231535 are two
     * apart.
     */
    public static final int navigation_empty_icon = 2131231532;
    public static final int notification_action_background = 2131231533;
    /**
     * From here the notification entries are consecutive, eleven values ending at 2131231545.
     */
    public static final int notification_bg = 2131231535;
    public static final int notification_bg_low = 2131231536;
    public static final int notification_bg_low_normal = 2131231537;
    public static final int notification_bg_low_pressed = 2131231538;
    public static final int notification_bg_normal = 2131231539;
    public static final int notification_bg_normal_pressed = 2131231540;
    public static final int notification_icon_background = 2131231541;
    public static final int notification_template_icon_bg = 2131231542;
    public static final int notification_template_icon_low_bg = 2131231543;
    public static final int notification_tile_bg = 2131231544;
    public static final int notify_panel_notification_icon_bg = 2131231545;
    /**
     * The last values jump to 2131231579 and, after skipping 2131231580, end at 2131231582, the
     * largest value in the class.
     */
    public static final int test_custom_background = 2131231579;
    public static final int tooltip_frame_dark = 2131231581;
    public static final int tooltip_frame_light = 2131231582;
}
