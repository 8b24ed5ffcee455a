/*
 * Holds named int identifiers as public static final fields of a final class that has no methods.
 * Most fields are initialized in their declaration with an int literal, which makes each a
 * compile-time constant that javac copies into the classes that read it. The others are blank
 * finals that get their values from the static initializer at the end, so they are read from this
 * class at run time, once it has been initialized. No field refers to another, and fields are
 * grouped by topic rather than by value, so moving a line changes no value.
 */
package app.resource;

public final class LayoutIds
{
	/**
	 * Values rise by one per line through this run, from 2131623936 here to 2131623963 at
	 * abc_tooltip, which gives 28 consecutive numbers for 28 fields. Because these are inlined
	 * constants, a changed value reaches other classes only when those classes are recompiled.
	 */
	public static final int abc_action_bar_title_item = 2131623936;
	public static final int abc_action_bar_up_container = 2131623937;
	public static final int abc_action_menu_item_layout = 2131623938;
	public static final int abc_action_menu_layout = 2131623939;
	public static final int abc_action_mode_bar = 2131623940;
	public static final int abc_action_mode_close_item_material = 2131623941;
	public static final int abc_activity_chooser_view = 2131623942;
	public static final int abc_activity_chooser_view_list_item = 2131623943;
	public static final int abc_alert_dialog_button_bar_material = 2131623944;
	public static final int abc_alert_dialog_material = 2131623945;
	public static final int abc_alert_dialog_title_material = 2131623946;
	public static final int abc_cascading_menu_item_layout = 2131623947;
	public static final int abc_dialog_title_material = 2131623948;
	public static final int abc_expanded_menu_layout = 2131623949;
	public static final int abc_list_menu_item_checkbox = 2131623950;
	public static final int abc_list_menu_item_icon = 2131623951;
	public static final int abc_list_menu_item_layout = 2131623952;
	public static final int abc_list_menu_item_radio = 2131623953;
	public static final int abc_popup_menu_header_item_layout = 2131623954;
	public static final int abc_popup_menu_item_layout = 2131623955;
	public static final int abc_screen_content_include = 2131623956;
	public static final int abc_screen_simple = 2131623957;
	public static final int abc_screen_simple_overlay_action_mode = 2131623958;
	public static final int abc_screen_toolbar = 2131623959;
	public static final int abc_search_dropdown_item_icons_2line = 2131623960;
	public static final int abc_search_view = 2131623961;
	public static final int abc_select_dialog_material = 2131623962;
	public static final int abc_tooltip = 2131623963;

	/**
	 * action_add_image takes 2131623964, the number after abc_tooltip, but the next value in this
	 * class is 2131623967 for activity_container_no_toolbar, so 2131623965 and 2131623966 belong
	 * to no field here.
	 */
	public static final int action_add_image = 2131623964;
	/**
	 * Blank final with no initializer: the static block gives it 2131623967 during class
	 * initialization. Because it is not a constant expression, it cannot be a case label in a
	 * switch or an annotation element value, and reading it from another class first triggers
	 * initialization of LayoutIds.
	 */
	public static final int activity_container_no_toolbar;
	public static final int activity_container_scrolling_toolbar;
	public static final int activity_container_toolbar;
	public static final int activity_container_transparent_toolbar;

	/**
	 * Both list fields are blank finals, set to 2131623985 and 2131623986 below, while
	 * activity_main just after is the literal 2131623988. Callers compiled against activity_main
	 * keep its old value if this line is edited, but they pick up new values for these two without
	 * recompiling.
	 */
	public static final int activity_list;
	public static final int activity_list_with_refresh_button;
	public static final int activity_main = 2131623988;

	/**
	 * Here the two kinds interleave: activity_pager gets 2131623997 from the static block and
	 * activity_static_list is the literal 2131624010. The two tab pager fields and activity_tour
	 * then get 2131624011, 2131624012 and 2131624014 from the static block.
	 */
	public static final int activity_pager;
	public static final int activity_static_list = 2131624010;
	public static final int activity_tab_pager;
	public static final int activity_tab_pager_fixed;
	public static final int activity_tour;

	public static final int autofill_inline_suggestion = 2131624025;

	/**
	 * Every field from here down to fragment_blank carries a literal, and names and values rise
	 * together but with gaps: design_text_input_start_icon at 2131624068 is followed by
	 * divider_title at 2131624142.
	 */
	public static final int bottom_navigation = 2131624030;
	public static final int collapsing_toolbar = 2131624042;
	public static final int collapsing_toolbar_extra = 2131624043;
	public static final int custom_dialog = 2131624052;
	/**
	 * The 15 design_* fields take the consecutive values 2131624054 to 2131624068.
	 */
	public static final int design_bottom_navigation_item = 2131624054;
	public static final int design_bottom_sheet_dialog = 2131624055;
	public static final int design_layout_snackbar = 2131624056;
	public static final int design_layout_snackbar_include = 2131624057;
	public static final int design_layout_tab_icon = 2131624058;
	public static final int design_layout_tab_text = 2131624059;
	public static final int design_menu_item_action_area = 2131624060;
	public static final int design_navigation_item = 2131624061;
	public static final int design_navigation_item_header = 2131624062;
	public static final int design_navigation_item_separator = 2131624063;
	public static final int design_navigation_item_subheader = 2131624064;
	public static final int design_navigation_menu = 2131624065;
	public static final int design_navigation_menu_item = 2131624066;
	public static final int design_text_input_end_icon = 2131624067;
	public static final int design_text_input_start_icon = 2131624068;
	public static final int divider_title = 2131624142;
	public static final int drawer_header = 2131624144;
	public static final int expand_button = 2131624158;
	public static final int fragment_blank = 2131624161;

	/**
	 * These three are set in the static block to 2131624176, 2131624183 and 2131624185, and every
	 * read goes through the field, so it sees the value only after LayoutIds has run its static
	 * initializer.
	 */
	public static final int fragment_fallback;
	public static final int fragment_list;
	public static final int fragment_list_with_refresh_button;

	/**
	 * fragment_pager is a blank final set to 2131624189, while fragment_pager_with_shadow on the
	 * next line is the literal 2131624190, so adjacent numbers do not imply the same kind of
	 * field.
	 */
	public static final int fragment_pager;
	public static final int fragment_pager_with_shadow = 2131624190;

	/**
	 * Among the fields from here to fragment_wrap_content_tab_pager_fixed, only
	 * fragment_webview_nested (2131624241) and the two wrap-content tab pagers (2131624244,
	 * 2131624245) are literals. The rest get values between 2131624212 and 2131624242 from the
	 * static block.
	 */
	public static final int fragment_static_list;
	public static final int fragment_tab_pager;
	public static final int fragment_tab_pager_fixed;
	public static final int fragment_tour;
	public static final int fragment_webview;
	public static final int fragment_webview_nested = 2131624241;
	public static final int fragment_wrap_content_pager;
	public static final int fragment_wrap_content_tab_pager = 2131624244;
	public static final int fragment_wrap_content_tab_pager_fixed = 2131624245;
	public static final int image_frame = 2131624247;

	public static final int item_blank_horizontal;
	public static final int item_blank_vertical;

	/**
	 * item_empty is set to 2131624320 in the static block. item_indicator is the literal
	 * 2131624351, and item_indicator_tour is its neighbour 2131624352, assigned in the static
	 * block.
	 */
	public static final int item_empty;
	public static final int item_indicator = 2131624351;
	public static final int item_indicator_tour;

	/**
	 * item_option and item_option_grid take 2131624361 and 2131624362 from the static block, while
	 * item_print_option is a literal constant at 2131624378.
	 */
	public static final int item_option;
	public static final int item_option_grid;
	public static final int item_print_option = 2131624378;

	/**
	 * item_simple is the literal 2131624391, and item_simple_twoline is the blank final set to
	 * 2131624392 below.
	 */
	public static final int item_simple = 2131624391;
	public static final int item_simple_twoline;

	public static final int item_spinner = 2131624397;
	public static final int item_spinner_dropdown = 2131624398;
	/**
	 * From m3_alert_dialog through main_toolbar_progress, the nine values run without a gap from
	 * 2131624426 to 2131624434.
	 */
	public static final int m3_alert_dialog = 2131624426;
	public static final int m3_alert_dialog_actions = 2131624427;
	public static final int m3_alert_dialog_title = 2131624428;
	public static final int m3_auto_complete_simple_item = 2131624429;
	public static final int main_action = 2131624430;
	public static final int main_progress = 2131624431;
	public static final int main_progress_dark = 2131624432;
	public static final int main_toolbar = 2131624433;
	public static final int main_toolbar_progress = 2131624434;

	/**
	 * navigation_drawer is 2131624495, and the 15 notification_* fields after it continue one per
	 * line from 2131624496 to 2131624510.
	 */
	public static final int navigation_drawer = 2131624495;
	public static final int notification_action = 2131624496;
	public static final int notification_action_tombstone = 2131624497;
	public static final int notification_media_action = 2131624498;
	public static final int notification_media_cancel_action = 2131624499;
	public static final int notification_template_big_media = 2131624500;
	public static final int notification_template_big_media_custom = 2131624501;
	public static final int notification_template_big_media_narrow = 2131624502;
	public static final int notification_template_big_media_narrow_custom = 2131624503;
	public static final int notification_template_custom_big = 2131624504;
	public static final int notification_template_icon_group = 2131624505;
	public static final int notification_template_lines_media = 2131624506;
	public static final int notification_template_media = 2131624507;
	public static final int notification_template_media_custom = 2131624508;
	public static final int notification_template_part_chronometer = 2131624509;
	public static final int notification_template_part_time = 2131624510;
	public static final int scrolling_toolbar = 2131624549;
	public static final int scrolling_toolbar_with_branding = 2131624550;
	public static final int select_dialog_item_material = 2131624551;
	public static final int select_dialog_multichoice_material = 2131624552;
	public static final int select_dialog_singlechoice_material = 2131624553;
	public static final int splash_screen_view = 2131624559;
	public static final int support_simple_spinner_dropdown_item = 2131624578;
	public static final int tab_layout = 2131624581;
	public static final int tab_layout_fixed = 2131624582;
	public static final int toolbar = 2131624600;
	/**
	 * toolbar_scrim, at 2131624601, holds the largest value in this class; the smallest is
	 * abc_action_bar_title_item at 2131623936.
	 */
	public static final int toolbar_scrim = 2131624601;


	/** material ★ **/
	public static final int material_timepicker = 2131624454;
	/**
	 * Declared out of numeric order: material_timepicker above is 2131624454 and this line is
	 * 2131624455, but the next line drops to 2131624443. Each field is resolved on its own, so the
	 * order of declaration has no effect on any value.
	 */
	public static final int material_timepicker_dialog = 2131624455;
	public static final int material_timepicker_textinput_display = 2131624456;
	public static final int material_chip_input_combo = 2131624443;
	public static final int material_clock_display = 2131624444;
	public static final int material_clock_display_divider = 2131624445;
	public static final int material_clock_period_toggle = 2131624446;
	public static final int material_clock_period_toggle_land = 2131624447;
	public static final int material_clockface_textview = 2131624448;
	public static final int material_clockface_view = 2131624449;
	public static final int material_radial_view_group = 2131624450;
	public static final int material_textinput_timepicker = 2131624451;
	public static final int material_time_chip = 2131624452;
	public static final int material_time_input = 2131624453;
	/**
	 * The 30 mtrl_* fields run one per line from 2131624465 to 2131624494, and navigation_drawer,
	 * declared earlier, holds the next number, 2131624495.
	 */
	public static final int mtrl_alert_dialog = 2131624465;
	public static final int mtrl_alert_dialog_actions = 2131624466;
	public static final int mtrl_alert_dialog_title = 2131624467;
	public static final int mtrl_alert_select_dialog_item = 2131624468;
	public static final int mtrl_alert_select_dialog_multichoice = 2131624469;
	public static final int mtrl_alert_select_dialog_singlechoice = 2131624470;
	public static final int mtrl_auto_complete_simple_item = 2131624471;
	public static final int mtrl_calendar_day = 2131624472;
	public static final int mtrl_calendar_day_of_week = 2131624473;
	public static final int mtrl_calendar_days_of_week = 2131624474;
	public static final int mtrl_calendar_horizontal = 2131624475;
	public static final int mtrl_calendar_month = 2131624476;
	public static final int mtrl_calendar_month_labeled = 2131624477;
	public static final int mtrl_calendar_month_navigation = 2131624478;
	public static final int mtrl_calendar_months = 2131624479;
	public static final int mtrl_calendar_vertical = 2131624480;
	public static final int mtrl_calendar_year = 2131624481;
	public static final int mtrl_layout_snackbar = 2131624482;
	public static final int mtrl_layout_snackbar_include = 2131624483;
	public static final int mtrl_navigation_rail_item = 2131624484;
	public static final int mtrl_picker_actions = 2131624485;
	public static final int mtrl_picker_dialog = 2131624486;
	public static final int mtrl_picker_fullscreen = 2131624487;
	public static final int mtrl_picker_header_dialog = 2131624488;
	public static final int mtrl_picker_header_fullscreen = 2131624489;
	public static final int mtrl_picker_header_selection_text = 2131624490;
	public static final int mtrl_picker_header_title_text = 2131624491;
	public static final int mtrl_picker_header_toggle = 2131624492;
	public static final int mtrl_picker_text_input_date = 2131624493;
	public static final int mtrl_picker_text_input_date_range = 2131624494;

	/** preference */
	public static final int preference = 2131624523;
	/**
	 * preference above is 2131624523, and the run continues one per field to
	 * preference_widget_switch_compat at 2131624538, giving 16 values for 16 fields.
	 */
	public static final int preference_category = 2131624524;
	public static final int preference_category_material = 2131624525;
	public static final int preference_dialog_edittext = 2131624526;
	public static final int preference_dropdown = 2131624527;
	public static final int preference_dropdown_material = 2131624528;
	public static final int preference_information = 2131624529;
	public static final int preference_information_material = 2131624530;
	public static final int preference_list_fragment = 2131624531;
	public static final int preference_material = 2131624532;
	public static final int preference_recyclerview = 2131624533;
	public static final int preference_widget_checkbox = 2131624534;
	public static final int preference_widget_seekbar = 2131624535;
	public static final int preference_widget_seekbar_material = 2131624536;
	public static final int preference_widget_switch = 2131624537;
	public static final int preference_widget_switch_compat = 2131624538;

	public static final int progress_bubble = 2131624540;
	public static final int refresh_button = 2131624546;

	/**
	 * The 11 test_* fields occupy 2131624583 to 2131624593 without a gap, just after
	 * tab_layout_fixed at 2131624582.
	 */
	public static final int test_action_chip = 2131624583;
	public static final int test_chip_zero_corner_radius = 2131624584;
	public static final int test_design_checkbox = 2131624585;
	public static final int test_design_radiobutton = 2131624586;
	public static final int test_exposed_dropdown_menu = 2131624587;
	public static final int test_navigation_bar_item_layout = 2131624588;
	public static final int test_reflow_chipgroup = 2131624589;
	public static final int test_toolbar = 2131624590;
	public static final int test_toolbar_custom_background = 2131624591;
	public static final int test_toolbar_elevation = 2131624592;
	public static final int test_toolbar_surface = 2131624593;

	/** dialog **/
	public static final int dialog_options;
	/**
	 * Like dialog_options above, all six of these dialog fields are blank finals, and the static
	 * block gives the seven of them values from 2131624075 to 2131624108. A blank final must be
	 * definitely assigned exactly once by the end of the static initializer, so removing or
	 * repeating one of those assignments stops compilation.
	 */
	public static final int dialog_options_grid;
	public static final int dialog_edit_text;
	public static final int dialog_check_box;
	public static final int dialog_progress_custom_indeterminate;
	public static final int dialog_progress_custom_indeterminate_dark;
	public static final int dialog_progress_custom_determinate;
	/**
	 * The five text_view_* fields are literals at 2131624595 through 2131624599.
	 */
	public static final int text_view_with_line_height_from_appearance = 2131624595;
	public static final int text_view_with_line_height_from_layout = 2131624596;
	public static final int text_view_with_line_height_from_style = 2131624597;
	public static final int text_view_with_theme_line_height = 2131624598;
	public static final int text_view_without_line_height = 2131624599;

	// Assigned here, so these are not compile-time constants
	static
	{
		// Runs once, when LayoutIds is initialized, and the literal constants need no code here.
		// Each line assigns one blank final, and because no line reads another field, the order of
		// these lines does not change any value.
		activity_container_no_toolbar = 2131623967;
		activity_container_scrolling_toolbar = 2131623968;
		activity_container_toolbar = 2131623969;
		activity_container_transparent_toolbar = 2131623970;
		activity_list = 2131623985;
		activity_list_with_refresh_button = 2131623986;
		activity_pager = 2131623997;
		activity_tab_pager = 2131624011;
		activity_tab_pager_fixed = 2131624012;
		activity_tour = 2131624014;
		// The dialog_* assignments are listed here by name, so dialog_check_box (2131624075) comes
		// first even though dialog_options was declared first above.
		dialog_check_box = 2131624075;
		dialog_edit_text = 2131624088;
		dialog_options = 2131624102;
		dialog_options_grid = 2131624103;
		dialog_progress_custom_determinate = 2131624106;
		dialog_progress_custom_indeterminate = 2131624107;
		dialog_progress_custom_indeterminate_dark = 2131624108;
		fragment_fallback = 2131624176;
		fragment_list = 2131624183;
		fragment_list_with_refresh_button = 2131624185;
		fragment_pager = 2131624189;
		fragment_static_list = 2131624212;
		fragment_tab_pager = 2131624213;
		fragment_tab_pager_fixed = 2131624214;
		fragment_tour = 2131624216;
		fragment_webview = 2131624240;
		fragment_wrap_content_pager = 2131624242;
		item_blank_horizontal = 2131624259;
		item_blank_vertical = 2131624262;
		item_empty = 2131624320;
		item_indicator_tour = 2131624352;
		item_option = 2131624361;
		item_option_grid = 2131624362;
		item_simple_twoline = 2131624392;
	}
}
