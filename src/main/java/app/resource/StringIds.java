/*
 * Holds named int identifiers as public static final fields of a final class with no methods. Most
 * fields carry an int literal and are compile-time constants that javac inlines into callers.
 * Twelve are blank finals assigned once by the static initializer at the bottom, so their values
 * are read from this class at run time after it is initialized. Fields are grouped by topic, not
 * by value, and none refers to another.
 */
package app.resource;

public final class StringIds
{

	/**
	 * Values do not follow declaration order: androidx_startup is 2131951903, label two lines down
	 * is 2131953333, and icon_content_description after it drops back to 2131953225.
	 */
	public static final int androidx_startup = 2131951903;
	public static final int chip_text = 2131952179;
	public static final int label = 2131953333;
	public static final int icon_content_description = 2131953225;
	public static final int item_view_role_description = 2131953296;
	public static final int expand_button_title = 2131952783;

	public static final int copy = 2131952288;
	public static final int log_in = 2131956338;
	public static final int log_out = 2131956343;
	public static final int refresh = 2131956939;
	/**
	 * your_profile, at 2131957776, holds the largest value in this class; the smallest,
	 * 2131951618, belongs to abc_action_bar_home_description.
	 */
	public static final int your_profile = 2131957776;
	/**
	 * next and done are blank finals set to 2131956509 and 2131952692 in the static block. Unlike
	 * skip and share around them, they are not constant expressions, so they cannot serve as
	 * switch case labels or annotation element values.
	 */
	public static final int next;
	public static final int done;
	public static final int skip = 2131957214;
	public static final int share = 2131957168;
	public static final int search_menu_title = 2131957083;

	public static final int app_name = 2131951943;
	/**
	 * key_version_code and key_custom_tabs are literal constants, while the other key_* fields
	 * below, key_learned_drawer, key_preference_targets and key_generated_device_id, are blank
	 * finals.
	 */
	public static final int key_version_code = 2131953332;
	public static final int key_custom_tabs = 2131953313;
	/**
	 * These six fields have no initializer. The static block sets the three storage permission
	 * fields to 2131953241, 2131952016 and 2131957624, and sets unsupported_operation,
	 * terrible_failure and no_results to 2131957519, 2131957341 and 2131956521.
	 */
	public static final int image_requires_storage_permission;
	public static final int audio_requires_storage_permission;
	public static final int video_requires_storage_permission;
	public static final int unsupported_operation;
	public static final int terrible_failure;
	public static final int no_results;

	public static final int key_learned_drawer;

	public static final int key_preference_targets;

	public static final int app_version_s_v_s_d = 2131951980;
	/**
	 * app_name_full is a blank final set to 2131951944, one past the literal app_name at
	 * 2131951943, so a single numeric run can hold both kinds of field.
	 */
	public static final int app_name_full;
	public static final int transition_screen = 2131957465;

	/**
	 * Set in the static block to 2131953319, just below key_learned_drawer at 2131953320.
	 */
	public static final int key_generated_device_id;


	/** material ★ **/
	public static final int not_set = 2131956533;
	/**
	 * v7_preference_on is 2131957615, and v7_preference_off, declared after it, is one lower at
	 * 2131957614; the order of lines carries no meaning.
	 */
	public static final int v7_preference_on = 2131957615;
	public static final int v7_preference_off = 2131957614;
	public static final int preference_copied = 2131956852;
	/**
	 * The 27 abc_* fields run one per line from 2131951618 to 2131951644 with no gap.
	 */
	public static final int abc_action_bar_home_description = 2131951618;
	public static final int abc_action_bar_up_description = 2131951619;
	public static final int abc_action_menu_overflow_description = 2131951620;
	public static final int abc_action_mode_done = 2131951621;
	public static final int abc_activity_chooser_view_see_all = 2131951622;
	public static final int abc_activitychooserview_choose_application = 2131951623;
	public static final int abc_capital_off = 2131951624;
	public static final int abc_capital_on = 2131951625;
	public static final int abc_menu_alt_shortcut_label = 2131951626;
	public static final int abc_menu_ctrl_shortcut_label = 2131951627;
	public static final int abc_menu_delete_shortcut_label = 2131951628;
	public static final int abc_menu_enter_shortcut_label = 2131951629;
	public static final int abc_menu_function_shortcut_label = 2131951630;
	public static final int abc_menu_meta_shortcut_label = 2131951631;
	public static final int abc_menu_shift_shortcut_label = 2131951632;
	public static final int abc_menu_space_shortcut_label = 2131951633;
	public static final int abc_menu_sym_shortcut_label = 2131951634;
	public static final int abc_prepend_shortcut_label = 2131951635;
	public static final int abc_search_hint = 2131951636;
	public static final int abc_searchview_description_clear = 2131951637;
	public static final int abc_searchview_description_query = 2131951638;
	public static final int abc_searchview_description_search = 2131951639;
	public static final int abc_searchview_description_submit = 2131951640;
	public static final int abc_searchview_description_voice = 2131951641;
	public static final int abc_shareactionprovider_share_with = 2131951642;
	public static final int abc_shareactionprovider_share_with_application = 2131951643;
	public static final int abc_toolbar_collapse_description = 2131951644;

	public static final int status_bar_notification_info_overflow = 2131957258;
	public static final int summary_collapsed_preference_list = 2131957307;
	public static final int password_toggle_content_description = 2131956725;
	/**
	 * The four path_password_* values are declared as 2131956726, 2131956729, 2131956727 and
	 * 2131956728, so neighbouring lines do not hold neighbouring numbers.
	 */
	public static final int path_password_eye = 2131956726;
	public static final int path_password_strike_through = 2131956729;
	public static final int path_password_eye_mask_strike_through = 2131956727;
	public static final int path_password_eye_mask_visible = 2131956728;
	public static final int character_counter_content_description = 2131952168;
	public static final int character_counter_overflowed_content_description = 2131952169;
	public static final int character_counter_pattern = 2131952170;
	public static final int error_icon_content_description = 2131952775;
	public static final int exposed_dropdown_menu_content_description = 2131952793;
	public static final int clear_text_end_icon_content_description = 2131952200;
	public static final int appbar_scrolling_view_behavior = 2131951986;
	public static final int bottom_sheet_behavior = 2131952059;
	public static final int bottomsheet_action_expand_halfway = 2131952060;
	public static final int fab_transformation_scrim_behavior = 2131952796;
	public static final int fab_transformation_sheet_behavior = 2131952797;
	public static final int hide_bottom_view_on_scroll_behavior = 2131953186;

	public static final int forever_alone = 2131952867;

	public static final int m3_ref_typeface_plain_regular = 2131956357;

	/* material ★ */
	public static final int material_hour_suffix = 2131956407;
	/**
	 * The hour and minute suffix and selection fields share 2131956406 to 2131956409, but in
	 * declared order they are 2131956407, 2131956409, 2131956408 and 2131956406.
	 */
	public static final int material_minute_suffix = 2131956409;
	public static final int material_minute_selection = 2131956408;
	public static final int material_hour_selection = 2131956406;

	public static final int material_clock_display_divider = 2131956404;
	public static final int material_timepicker_am = 2131956417;
	public static final int material_timepicker_pm = 2131956421;
	public static final int material_timepicker_hour = 2131956419;
	public static final int material_timepicker_minute = 2131956420;
	public static final int material_timepicker_select_time = 2131956422;
	public static final int material_timepicker_text_input_mode_description = 2131956423;
	public static final int material_timepicker_clock_mode_description = 2131956418;
	public static final int mtrl_timepicker_confirm = 2131956482;
	/**
	 * invalid_format is 2131956460, invalid_format_use is 2131956462 and invalid_format_example is
	 * 2131956461; nothing ties a field's position to its value.
	 */
	public static final int mtrl_picker_invalid_format = 2131956460;
	public static final int mtrl_picker_invalid_format_use = 2131956462;
	public static final int mtrl_picker_invalid_format_example = 2131956461;
	public static final int mtrl_picker_invalid_range = 2131956463;
	public static final int mtrl_picker_out_of_range = 2131956465;
	public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131956478;
	public static final int mtrl_picker_toggle_to_text_input_mode = 2131956480;
	public static final int mtrl_picker_toggle_to_year_selection = 2131956481;
	public static final int mtrl_picker_toggle_to_day_selection = 2131956479;
	public static final int mtrl_picker_navigate_to_year_description = 2131956464;
	public static final int mtrl_picker_cancel = 2131956454;
	public static final int mtrl_picker_confirm = 2131956455;
	public static final int mtrl_picker_save = 2131956471;
	public static final int mtrl_picker_text_input_date_hint = 2131956472;
	public static final int mtrl_picker_text_input_date_range_start_hint = 2131956474;
	public static final int mtrl_picker_text_input_date_range_end_hint = 2131956473;
	public static final int mtrl_picker_text_input_month_abbr = 2131956476;
	public static final int mtrl_picker_text_input_day_abbr = 2131956475;
	public static final int mtrl_picker_text_input_year_abbr = 2131956477;
	/**
	 * The three typefaces here descend from 2131956356 to 2131956354, and
	 * m3_ref_typeface_plain_regular, declared further up, completes the run at 2131956357.
	 */
	public static final int m3_ref_typeface_plain_medium = 2131956356;
	public static final int m3_ref_typeface_brand_regular = 2131956355;
	public static final int m3_ref_typeface_brand_medium = 2131956354;
	/**
	 * The m3_sys_motion_easing_* fields fill 2131956358 to 2131956368. emphasized_path_data,
	 * declared here beside its base name, is 2131956361, which comes after the accelerate and
	 * decelerate values on the following lines.
	 */
	public static final int m3_sys_motion_easing_emphasized = 2131956358;
	public static final int m3_sys_motion_easing_emphasized_path_data = 2131956361;

	public static final int m3_sys_motion_easing_emphasized_accelerate = 2131956359;
	public static final int m3_sys_motion_easing_emphasized_decelerate = 2131956360;
	public static final int m3_sys_motion_easing_standard = 2131956366;
	public static final int m3_sys_motion_easing_standard_accelerate = 2131956367;
	public static final int m3_sys_motion_easing_standard_decelerate = 2131956368;
	public static final int m3_sys_motion_easing_legacy = 2131956362;
	public static final int m3_sys_motion_easing_legacy_accelerate = 2131956363;
	public static final int m3_sys_motion_easing_legacy_decelerate = 2131956364;
	public static final int m3_sys_motion_easing_linear = 2131956365;
	public static final int material_clock_toggle_content_description = 2131956405;
	public static final int material_slider_range_start = 2131956416;
	public static final int material_slider_range_end = 2131956415;
	/**
	 * The five material_motion_easing_* fields take 2131956410 to 2131956414; accelerated is
	 * lowest in value, while emphasized is declared first.
	 */
	public static final int material_motion_easing_emphasized = 2131956412;
	public static final int material_motion_easing_accelerated = 2131956410;
	public static final int material_motion_easing_decelerated = 2131956411;
	public static final int material_motion_easing_linear = 2131956413;
	public static final int material_motion_easing_standard = 2131956414;
	public static final int mtrl_picker_date_header_selected = 2131956456;
	public static final int mtrl_picker_date_header_unselected = 2131956458;
	public static final int mtrl_picker_day_of_week_column_header = 2131956459;
	public static final int mtrl_picker_date_header_title = 2131956457;
	public static final int mtrl_picker_announce_current_selection = 2131956453;
	public static final int mtrl_picker_a11y_next_month = 2131956451;
	public static final int mtrl_picker_a11y_prev_month = 2131956452;
	public static final int mtrl_picker_range_header_title = 2131956469;
	public static final int mtrl_picker_range_header_selected = 2131956468;
	public static final int mtrl_picker_range_header_only_start_selected = 2131956467;
	public static final int mtrl_picker_range_header_only_end_selected = 2131956466;
	public static final int mtrl_picker_range_header_unselected = 2131956470;
	/**
	 * The four badge and chip fields close the class with 2131956449, 2131956450, 2131956447 and
	 * 2131956448.
	 */
	public static final int mtrl_exceed_max_badge_number_content_description = 2131956449;
	public static final int mtrl_exceed_max_badge_number_suffix = 2131956450;
	public static final int mtrl_badge_numberless_content_description = 2131956447;
	public static final int mtrl_chip_close_icon_content_description = 2131956448;

	// Assigned here, so these are not compile-time constants
	static
	{
		// Twelve assignments, one per blank final above, sorted by name rather than by
		// declaration. Each runs once during class initialization, and the fields never change
		// after that. Values range from 2131951944 for app_name_full to 2131957624 for
		// video_requires_storage_permission.
		app_name_full = 2131951944;
		audio_requires_storage_permission = 2131952016;
		done = 2131952692;
		image_requires_storage_permission = 2131953241;
		key_generated_device_id = 2131953319;
		key_learned_drawer = 2131953320;
		key_preference_targets = 2131953328;
		next = 2131956509;
		no_results = 2131956521;
		terrible_failure = 2131957341;
		unsupported_operation = 2131957519;
		video_requires_storage_permission = 2131957624;
	}
}
