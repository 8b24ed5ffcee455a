/*
 * Declares named int constants, one per color entry, sorted by name, with values that rise in
 * declaration order and are mostly one apart. Most fields are initialized where they are declared,
 * which makes them compile-time constants that the compiler copies into any class reading them.
 * Eight are blank finals declared without a value and filled in by the static initializer at the
 * end, so they are read from this class at run time. There are no methods and no mutable state:
 * callers look values up by field name.
 */
package app.aboutlibraries.internal;

/**
 * Every member is a public static final int, so nothing here changes after initialization and
 * nothing checks how callers use the values.
 */
public final class ColorRes2 {
    /**
     * A value initialized at its declaration is a compile-time constant, so 2131099648 is copied
     * into every class that reads this field; changing it here has no effect on such a class until
     * that class is recompiled too.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099648;
    /**
     * Dark and light variants sit side by side and differ by one, dark first: 2131099648 for the
     * dark entry, 2131099649 for the light one.
     */
    public static final int abc_background_cache_hint_selector_material_light = 2131099649;
    public static final int abc_btn_colored_borderless_text_material = 2131099650;
    public static final int abc_btn_colored_text_material = 2131099651;
    public static final int abc_color_highlight_material = 2131099652;
    /**
     * Values are not contiguous: abc_color_highlight_material above holds 2131099652 and this
     * field holds 2131099655, so an id cannot be found from its neighbour by adding one.
     */
    public static final int abc_hint_foreground_material_dark = 2131099655;
    public static final int abc_hint_foreground_material_light = 2131099656;
    public static final int abc_primary_text_disable_only_material_dark = 2131099657;
    public static final int abc_primary_text_disable_only_material_light = 2131099658;
    public static final int abc_primary_text_material_dark = 2131099659;
    public static final int abc_primary_text_material_light = 2131099660;
    public static final int abc_search_url_text = 2131099661;
    public static final int abc_search_url_text_normal = 2131099662;
    public static final int abc_search_url_text_pressed = 2131099663;
    public static final int abc_search_url_text_selected = 2131099664;
    public static final int abc_secondary_text_material_dark = 2131099665;
    public static final int abc_secondary_text_material_light = 2131099666;
    public static final int abc_tint_btn_checkable = 2131099667;
    public static final int abc_tint_default = 2131099668;
    public static final int abc_tint_edittext = 2131099669;
    public static final int abc_tint_seek_thumb = 2131099670;
    public static final int abc_tint_spinner = 2131099671;
    public static final int abc_tint_switch_track = 2131099672;
    public static final int about_libraries_accent = 2131099673;
    /**
     * A blank final gets its value, 2131099674, exactly once in the static block at the end, so it
     * cannot appear as a switch case label or as an annotation element value.
     */
    public static final int about_libraries_card;
    /**
     * For the about_libraries entries the plain name comes first and its _dark variant follows at
     * the next value: the card takes 2131099674 and the dark card takes 2131099675.
     */
    public static final int about_libraries_card_dark = 2131099675;
    public static final int about_libraries_dividerDark_openSource = 2131099676;
    public static final int about_libraries_dividerDark_openSource_dark = 2131099677;
    /**
     * Assigned 2131099678 in the static block, between 2131099677 above and 2131099679 below;
     * dropping that assignment fails to compile because a blank static final must be definitely
     * assigned when initialization ends.
     */
    public static final int about_libraries_dividerLight_openSource;
    public static final int about_libraries_dividerLight_openSource_dark = 2131099679;
    public static final int about_libraries_divider_description;
    public static final int about_libraries_primary = 2131099681;
    public static final int about_libraries_primary_dark = 2131099682;
    /**
     * Its static-block value 2131099683 pairs with the _dark variant at 2131099684 on the next
     * line.
     */
    public static final int about_libraries_special_button_openSource;
    public static final int about_libraries_special_button_openSource_dark = 2131099684;
    /**
     * This field and the next are both blank finals with consecutive static-block values,
     * 2131099685 and 2131099686, and text_openSource_dark continues at 2131099687.
     */
    public static final int about_libraries_text_description;
    public static final int about_libraries_text_openSource;
    public static final int about_libraries_text_openSource_dark = 2131099687;
    /**
     * The two title fields follow the same pattern and take 2131099688 and 2131099689, with the
     * _dark variant at 2131099690.
     */
    public static final int about_libraries_title_description;
    public static final int about_libraries_title_openSource;
    public static final int about_libraries_title_openSource_dark = 2131099690;
    /**
     * The window background pair ends the about_libraries run at 2131099691 and 2131099692; the
     * next field, accent_material_dark, jumps to 2131099695.
     */
    public static final int about_libraries_window_background = 2131099691;
    public static final int about_libraries_window_background_dark = 2131099692;
    /**
     * From here on the dark-before-light pairing returns, each pair on consecutive values such as
     * 2131099695 and 2131099696.
     */
    public static final int accent_material_dark = 2131099695;
    public static final int accent_material_light = 2131099696;
    public static final int background_floating_material_dark = 2131099705;
    public static final int background_floating_material_light = 2131099706;
    public static final int background_material_dark = 2131099707;
    public static final int background_material_light = 2131099708;
    public static final int bright_foreground_disabled_material_dark = 2131099710;
    public static final int bright_foreground_disabled_material_light = 2131099711;
    public static final int bright_foreground_inverse_material_dark = 2131099712;
    public static final int bright_foreground_inverse_material_light = 2131099713;
    public static final int bright_foreground_material_dark = 2131099714;
    public static final int bright_foreground_material_light = 2131099715;
    public static final int button_material_dark = 2131099720;
    public static final int button_material_light = 2131099721;
    public static final int cardview_dark_background = 2131099724;
    public static final int cardview_light_background = 2131099725;
    public static final int cardview_shadow_end_color = 2131099726;
    public static final int cardview_shadow_start_color = 2131099727;
    public static final int checkbox_themeable_attribute_color = 2131099728;
    /**
     * These camelCase names sort after checkbox_themeable_attribute_color by plain character
     * order, which matches their larger values 2131099730, 2131099740 and 2131099741.
     */
    public static final int colorAccent = 2131099730;
    public static final int colorPrimary = 2131099740;
    public static final int colorPrimaryDark = 2131099741;
    /**
     * The design_ entries form one run from 2131099780 to 2131099817 with no value skipped.
     */
    public static final int design_bottom_navigation_shadow_color = 2131099780;
    public static final int design_box_stroke_color = 2131099781;
    public static final int design_dark_default_color_background = 2131099782;
    public static final int design_dark_default_color_error = 2131099783;
    public static final int design_dark_default_color_on_background = 2131099784;
    public static final int design_dark_default_color_on_error = 2131099785;
    public static final int design_dark_default_color_on_primary = 2131099786;
    public static final int design_dark_default_color_on_secondary = 2131099787;
    public static final int design_dark_default_color_on_surface = 2131099788;
    public static final int design_dark_default_color_primary = 2131099789;
    public static final int design_dark_default_color_primary_dark = 2131099790;
    public static final int design_dark_default_color_primary_variant = 2131099791;
    public static final int design_dark_default_color_secondary = 2131099792;
    public static final int design_dark_default_color_secondary_variant = 2131099793;
    public static final int design_dark_default_color_surface = 2131099794;
    /**
     * The plain defaults repeat the dark default list entry for entry, each value 13 above its
     * dark twin: design_dark_default_color_background is 2131099782 and this field is 2131099795.
     */
    public static final int design_default_color_background = 2131099795;
    public static final int design_default_color_error = 2131099796;
    public static final int design_default_color_on_background = 2131099797;
    public static final int design_default_color_on_error = 2131099798;
    public static final int design_default_color_on_primary = 2131099799;
    public static final int design_default_color_on_secondary = 2131099800;
    public static final int design_default_color_on_surface = 2131099801;
    public static final int design_default_color_primary = 2131099802;
    public static final int design_default_color_primary_dark = 2131099803;
    public static final int design_default_color_primary_variant = 2131099804;
    public static final int design_default_color_secondary = 2131099805;
    public static final int design_default_color_secondary_variant = 2131099806;
    public static final int design_default_color_surface = 2131099807;
    public static final int design_error = 2131099808;
    public static final int design_fab_shadow_end_color = 2131099809;
    public static final int design_fab_shadow_mid_color = 2131099810;
    public static final int design_fab_shadow_start_color = 2131099811;
    public static final int design_fab_stroke_end_inner_color = 2131099812;
    public static final int design_fab_stroke_end_outer_color = 2131099813;
    public static final int design_fab_stroke_top_inner_color = 2131099814;
    public static final int design_fab_stroke_top_outer_color = 2131099815;
    public static final int design_icon_tint = 2131099816;
    public static final int design_snackbar_background_color = 2131099817;
    public static final int dim_foreground_disabled_material_dark = 2131099818;
    public static final int dim_foreground_disabled_material_light = 2131099819;
    public static final int dim_foreground_material_dark = 2131099820;
    public static final int dim_foreground_material_light = 2131099821;
    public static final int error_color_material_dark = 2131099829;
    public static final int error_color_material_light = 2131099830;
    public static final int foreground_material_dark = 2131099831;
    public static final int foreground_material_light = 2131099832;
    public static final int highlighted_text_material_dark = 2131099846;
    public static final int highlighted_text_material_light = 2131099847;
    /**
     * The material_ colors start a new range at 2131100210, far above the previous field's
     * 2131099847, so the values fall in widely separated blocks rather than one dense sequence.
     */
    public static final int material_blue_grey_800 = 2131100210;
    public static final int material_blue_grey_900 = 2131100211;
    public static final int material_blue_grey_950 = 2131100212;
    public static final int material_deep_teal_200 = 2131100214;
    public static final int material_deep_teal_500 = 2131100215;
    /**
     * Grey shades are ordered by name as text, not by shade number: grey_50 at 2131100285 comes
     * after grey_300 at 2131100284.
     */
    public static final int material_grey_100 = 2131100283;
    public static final int material_grey_300 = 2131100284;
    public static final int material_grey_50 = 2131100285;
    public static final int material_grey_600 = 2131100286;
    public static final int material_grey_800 = 2131100287;
    public static final int material_grey_850 = 2131100288;
    public static final int material_grey_900 = 2131100289;
    /**
     * The nine material_on_ fields run from 2131100294 to 2131100302, three per surface in the
     * order disabled, emphasis_high_type, emphasis_medium.
     */
    public static final int material_on_background_disabled = 2131100294;
    public static final int material_on_background_emphasis_high_type = 2131100295;
    public static final int material_on_background_emphasis_medium = 2131100296;
    public static final int material_on_primary_disabled = 2131100297;
    public static final int material_on_primary_emphasis_high_type = 2131100298;
    public static final int material_on_primary_emphasis_medium = 2131100299;
    public static final int material_on_surface_disabled = 2131100300;
    public static final int material_on_surface_emphasis_high_type = 2131100301;
    public static final int material_on_surface_emphasis_medium = 2131100302;
    /**
     * The mtrl_ group spans 2131100317 to 2131100372 with breaks; for instance 2131100338 is
     * followed by 2131100341, and 2131100345 by 2131100350.
     */
    public static final int mtrl_bottom_nav_item_tint = 2131100317;
    public static final int mtrl_bottom_nav_ripple_color = 2131100318;
    public static final int mtrl_btn_bg_color_selector = 2131100319;
    public static final int mtrl_btn_ripple_color = 2131100320;
    public static final int mtrl_btn_stroke_color_selector = 2131100321;
    public static final int mtrl_btn_text_btn_bg_color_selector = 2131100322;
    public static final int mtrl_btn_text_btn_ripple_color = 2131100323;
    public static final int mtrl_btn_text_color_disabled = 2131100324;
    public static final int mtrl_btn_text_color_selector = 2131100325;
    public static final int mtrl_btn_transparent_bg_color = 2131100326;
    public static final int mtrl_calendar_item_stroke_color = 2131100327;
    public static final int mtrl_calendar_selected_range = 2131100328;
    public static final int mtrl_card_view_foreground = 2131100329;
    public static final int mtrl_card_view_ripple = 2131100330;
    public static final int mtrl_chip_background_color = 2131100331;
    public static final int mtrl_chip_close_icon_tint = 2131100332;
    public static final int mtrl_chip_surface_color = 2131100333;
    public static final int mtrl_chip_text_color = 2131100334;
    public static final int mtrl_choice_chip_background_color = 2131100335;
    public static final int mtrl_choice_chip_ripple_color = 2131100336;
    public static final int mtrl_choice_chip_text_color = 2131100337;
    public static final int mtrl_error = 2131100338;
    public static final int mtrl_fab_ripple_color = 2131100341;
    public static final int mtrl_filled_background_color = 2131100342;
    public static final int mtrl_filled_icon_tint = 2131100343;
    public static final int mtrl_filled_stroke_color = 2131100344;
    public static final int mtrl_indicator_text_color = 2131100345;
    public static final int mtrl_navigation_item_background_color = 2131100350;
    public static final int mtrl_navigation_item_icon_tint = 2131100351;
    public static final int mtrl_navigation_item_text_color = 2131100352;
    public static final int mtrl_on_primary_text_btn_text_color_selector = 2131100353;
    public static final int mtrl_outlined_icon_tint = 2131100358;
    public static final int mtrl_outlined_stroke_color = 2131100359;
    public static final int mtrl_popupmenu_overlay_color = 2131100360;
    public static final int mtrl_scrim_color = 2131100361;
    public static final int mtrl_tabs_colored_ripple_color = 2131100362;
    public static final int mtrl_tabs_icon_color_selector = 2131100363;
    public static final int mtrl_tabs_icon_color_selector_colored = 2131100364;
    public static final int mtrl_tabs_legacy_text_color_selector = 2131100365;
    public static final int mtrl_tabs_ripple_color = 2131100366;
    public static final int mtrl_text_btn_text_color_selector = 2131100367;
    public static final int mtrl_textinput_default_box_stroke_color = 2131100368;
    public static final int mtrl_textinput_disabled_color = 2131100369;
    public static final int mtrl_textinput_filled_box_default_background_color = 2131100370;
    public static final int mtrl_textinput_focused_box_stroke_color = 2131100371;
    public static final int mtrl_textinput_hovered_box_stroke_color = 2131100372;
    public static final int notification_action_color_filter = 2131100379;
    public static final int notification_icon_bg_color = 2131100380;
    public static final int primary_dark_material_dark = 2131100388;
    public static final int primary_dark_material_light = 2131100389;
    public static final int primary_material_dark = 2131100390;
    public static final int primary_material_light = 2131100391;
    public static final int primary_text_default_material_dark = 2131100392;
    public static final int primary_text_default_material_light = 2131100393;
    public static final int primary_text_disabled_material_dark = 2131100394;
    public static final int primary_text_disabled_material_light = 2131100395;
    public static final int ripple_material_dark = 2131100405;
    public static final int ripple_material_light = 2131100406;
    public static final int secondary_text_default_material_dark = 2131100408;
    public static final int secondary_text_default_material_light = 2131100409;
    public static final int secondary_text_disabled_material_dark = 2131100410;
    public static final int secondary_text_disabled_material_light = 2131100411;
    /**
     * The six switch_thumb fields again pair dark and light on consecutive values, 2131100452
     * through 2131100457.
     */
    public static final int switch_thumb_disabled_material_dark = 2131100452;
    public static final int switch_thumb_disabled_material_light = 2131100453;
    public static final int switch_thumb_material_dark = 2131100454;
    public static final int switch_thumb_material_light = 2131100455;
    public static final int switch_thumb_normal_material_dark = 2131100456;
    public static final int switch_thumb_normal_material_light = 2131100457;
    /**
     * These two test_ fields take 2131100464 and 2131100465 and are declared exactly like every
     * other field in the class.
     */
    public static final int test_mtrl_calendar_day = 2131100464;
    public static final int test_mtrl_calendar_day_selected = 2131100465;
    /**
     * The theme_ fields run from 2131100466 to 2131100468, and the next field skips to 2131100470.
     */
    public static final int theme_accent = 2131100466;
    public static final int theme_default_primary = 2131100467;
    public static final int theme_default_primary_dark = 2131100468;
    public static final int tooltip_background_dark = 2131100470;
    /**
     * This is the last and largest declared value, 2131100471; the blank finals assigned below all
     * fall inside the earlier about_libraries range, so the ascending order still holds once the
     * static block has run.
     */
    public static final int tooltip_background_light = 2131100471;

    // Assigned at class initialization, so these ids are not compile-time constants.
    static {
        // Reading one of the compile-time constants above does not initialize the class, but
        // reading any of these eight does, and that is when this block runs; each field must be
        // assigned exactly once, since a missing or repeated assignment fails to compile.
        about_libraries_card = 2131099674;
        about_libraries_dividerLight_openSource = 2131099678;
        about_libraries_divider_description = 2131099680;
        about_libraries_special_button_openSource = 2131099683;
        about_libraries_text_description = 2131099685;
        about_libraries_text_openSource = 2131099686;
        about_libraries_title_description = 2131099688;
        // This is the last of the eight; its value 2131099689 sits directly below
        // about_libraries_title_openSource_dark at 2131099690.
        about_libraries_title_openSource = 2131099689;
    }
}
