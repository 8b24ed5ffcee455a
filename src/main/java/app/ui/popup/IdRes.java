/*
 * Holds a flat table of public static final int values named like view ids, with no behaviour;
 * callers use them as plain ints, for instance as switch case labels, since each is a constant
 * expression. javac inlines these constants into the classes that use them, so a changed value
 * only reaches a caller once that caller is rebuilt.
 */
package app.ui.popup;

/**
 * Only static fields live here; an instance of this class holds no state, so the fields are
 * reached through the class name.
 */
public final class IdRes {
  /**
   * Each value is larger than the one above it, following the order of the names, which keeps
   * every value unique: action0 is 2131427391 and action_bar, next, is 2131427395.
   */
  public static final int action0 = 2131427391;

  public static final int action_bar = 2131427395;

  public static final int action_bar_activity_content = 2131427396;

  public static final int action_bar_container = 2131427397;

  public static final int action_bar_root = 2131427398;

  public static final int action_bar_spinner = 2131427399;

  public static final int action_bar_subtitle = 2131427400;

  public static final int action_bar_title = 2131427401;

  public static final int action_container = 2131427403;

  public static final int action_context_bar = 2131427404;

  public static final int action_divider = 2131427405;

  public static final int action_image = 2131427406;

  public static final int action_menu_divider = 2131427407;

  public static final int action_menu_presenter = 2131427408;

  public static final int action_mode_bar = 2131427409;

  public static final int action_mode_bar_stub = 2131427410;

  public static final int action_mode_close_button = 2131427411;

  public static final int action_text = 2131427413;

  public static final int actions = 2131427414;

  public static final int activity_chooser_view_content = 2131427415;

  /**
   * Short names such as add, always, never, none, top and up are only unambiguous when written as
   * IdRes.top and the like; importing them statically can clash with local names.
   */
  public static final int add = 2131427422;

  public static final int alertTitle = 2131427429;

  public static final int always = 2131427434;

  /**
   * Gaps between neighbours are irregular: always is 2131427434 but beginning is 2131427699, a
   * jump of 265, while scrollIndicatorDown, scrollIndicatorUp and scrollView further down sit at
   * three consecutive values.
   */
  public static final int beginning = 2131427699;

  public static final int bottom = 2131427706;

  public static final int buttonPanel = 2131427737;

  public static final int cancel_action = 2131427750;

  public static final int checkbox = 2131427809;

  public static final int chronometer = 2131427817;

  public static final int collapseActionView = 2131427832;

  public static final int contentPanel = 2131427856;

  public static final int custom = 2131427880;

  public static final int customPanel = 2131427881;

  public static final int decor_content_parent = 2131427909;

  public static final int default_activity_button = 2131427911;

  public static final int disableHome = 2131427926;

  public static final int edit_query = 2131427956;

  public static final int end = 2131427962;

  public static final int end_padder = 2131427964;

  public static final int expand_activities_button = 2131428057;

  public static final int expanded_menu = 2131428062;

  public static final int home = 2131428162;

  public static final int homeAsUp = 2131428163;

  public static final int icon = 2131428174;

  public static final int icon_group = 2131428176;

  public static final int ifRoom = 2131428179;

  public static final int image = 2131428182;

  public static final int info = 2131428188;

  public static final int line1 = 2131428315;

  public static final int line3 = 2131428316;

  /**
   * Ordering is by character code, so capitals come before an underscore: listMode (2131428318)
   * precedes list_item (2131428319), and textSpacerNoButtons precedes text_view further down.
   */
  public static final int listMode = 2131428318;

  public static final int list_item = 2131428319;

  public static final int media_actions = 2131428434;

  public static final int middle = 2131428438;

  public static final int multiply = 2131428476;

  public static final int never = 2131428491;

  public static final int none = 2131428498;

  public static final int normal = 2131428499;

  /**
   * notification_background, notification_main_column and notification_main_column_container hold
   * 2131428501 to 2131428503 in a row, while parentPanel after them jumps to 2131428530.
   */
  public static final int notification_background = 2131428501;

  public static final int notification_main_column = 2131428502;

  public static final int notification_main_column_container = 2131428503;

  public static final int parentPanel = 2131428530;

  public static final int progress_circular = 2131428587;

  public static final int progress_horizontal = 2131428588;

  public static final int radio = 2131428593;

  public static final int right_icon = 2131428654;

  public static final int right_side = 2131428655;

  public static final int screen = 2131428745;

  public static final int scrollIndicatorDown = 2131428748;

  public static final int scrollIndicatorUp = 2131428749;

  public static final int scrollView = 2131428750;

  public static final int search_badge = 2131428753;

  public static final int search_bar = 2131428754;

  public static final int search_button = 2131428755;

  public static final int search_close_btn = 2131428756;

  public static final int search_edit_frame = 2131428757;

  public static final int search_go_btn = 2131428758;

  public static final int search_mag_icon = 2131428759;

  public static final int search_plate = 2131428760;

  public static final int search_src_text = 2131428761;

  public static final int search_voice_btn = 2131428762;

  public static final int select_dialog_listview = 2131428767;

  public static final int shortcut = 2131428781;

  public static final int showCustom = 2131428782;

  public static final int showHome = 2131428783;

  public static final int showTitle = 2131428784;

  public static final int spacer = 2131428797;

  public static final int split_action_bar = 2131428802;

  public static final int src_atop = 2131428807;

  public static final int src_in = 2131428808;

  public static final int src_over = 2131428809;

  public static final int status_bar_latest_event_content = 2131428818;

  public static final int submenuarrow = 2131428831;

  public static final int submit_area = 2131428832;

  public static final int tabMode = 2131428842;

  public static final int text = 2131428866;

  public static final int text2 = 2131428867;

  public static final int textSpacerNoButtons = 2131428870;

  public static final int text_view = 2131428882;

  public static final int time = 2131428923;

  public static final int title = 2131428924;

  public static final int title_template = 2131428927;

  public static final int top = 2131428944;

  public static final int topPanel = 2131428945;

  /**
   * up at 2131429160 lies 215 above topPanel at 2131428945, so working out any value from its
   * neighbour's gives a wrong id; copy the literal instead.
   */
  public static final int up = 2131429160;

  public static final int useLogo = 2131429162;

  public static final int withText = 2131429239;

  public static final int wrap_content = 2131429242;
}
