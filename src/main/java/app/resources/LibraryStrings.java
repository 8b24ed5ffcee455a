package app.resources;

/**
 * Android string resource identifiers.
 */
public final class LibraryStrings {
    /**
     * Every value here is a compile-time constant, so Java copies it into each class that reads
     * it. Changing a number therefore does nothing for already-compiled callers until they are
     * rebuilt as well.
     */
    public static final int a_not_for_profit_organization = 2131951616;
    public static final int a_sharing_window_will_appear_soon = 2131951617;
    /**
     * The abc_ entries sit in the same numbered run as the app's own strings. Inserting or
     * removing any name before them shifts every later value by one, so code must refer to them by
     * constant, never by literal number.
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
    public static final int about_me = 2131951645;
    public static final int about_you = 2131951646;
    public static final int about_you_optional = 2131951647;
    public static final int about_your_project = 2131951648;
    public static final int aboutlibrary_lib_version = 2131951649;
    public static final int acc_label_card_name = 2131951650;
    public static final int acc_label_card_number = 2131951651;
    public static final int acc_label_card_number_node = 2131951652;
    public static final int acc_label_cvc_node = 2131951653;
    public static final int acc_label_expiry_date = 2131951654;
    public static final int acc_label_expiry_date_node = 2131951655;
    public static final int acc_label_zip = 2131951656;
    public static final int acc_label_zip_short = 2131951657;
    public static final int accept_all = 2131951658;
    public static final int accept_license = 2131951659;
    public static final int accepted = 2131951660;
    public static final int access_all_s_templates = 2131951661;
    public static final int access_content_uploaded_to_your_brand_kit = 2131951662;
    public static final int access_hundreds_of_extra_fonts_etc = 2131951663;
    public static final int access_millions_of_high_quality_images = 2131951664;
    public static final int access_over_x_billion_images_icons_and_logos_from_google_images = 2131951665;
    public static final int access_over_x_free_fonts = 2131951666;
    public static final int account = 2131951667;
    public static final int account_details = 2131951668;
    public static final int account_manager = 2131951669;
    public static final int action_accept = 2131951670;
    public static final int action_accept_changes = 2131951671;
    public static final int action_add_link = 2131951672;
    public static final int action_align = 2131951673;
    public static final int action_align_bottom = 2131951674;
    public static final int action_align_horizontal_middle = 2131951675;
    public static final int action_align_left = 2131951676;
    public static final int action_align_right = 2131951677;
    public static final int action_align_top = 2131951678;
    public static final int action_align_vertical_middle = 2131951679;
    public static final int action_animate = 2131951680;
    public static final int action_arrange = 2131951681;
    public static final int action_autoplay = 2131951682;
    public static final int action_bold = 2131951683;
    public static final int action_bring_to_front = 2131951684;
    public static final int action_bullet_point = 2131951685;
    public static final int action_character_spacing = 2131951686;
    public static final int action_color_d = 2131951687;
    public static final int action_continue = 2131951688;
    public static final int action_convert_to_image_box = 2131951689;
    public static final int action_crop = 2131951690;
    public static final int action_cut = 2131951691;
    public static final int action_delete = 2131951692;
    public static final int action_deselect = 2131951693;
    public static final int action_display_time = 2131951694;
    public static final int action_draw = 2131951695;
    public static final int action_duplicate = 2131951696;
    public static final int action_edit_text = 2131951697;
    public static final int action_fill_color = 2131951698;
    public static final int action_filters = 2131951699;
    public static final int action_fit_stretch = 2131951700;
    public static final int action_flip = 2131951701;
    public static final int action_flip_horizontal = 2131951702;
    public static final int action_flip_vertical = 2131951703;
    public static final int action_font = 2131951704;
    public static final int action_font_size = 2131951705;
    public static final int action_fullscreen = 2131951706;
    public static final int action_group = 2131951707;
    public static final int action_highlight_color = 2131951708;
    public static final int action_indent = 2131951709;
    public static final int action_italic = 2131951710;
    public static final int action_justify_center = 2131951711;
    public static final int action_justify_flush = 2131951712;
    public static final int action_justify_left = 2131951713;
    public static final int action_justify_right = 2131951714;
    public static final int action_layer_order = 2131951715;
    public static final int action_letter_case = 2131951716;
    public static final int action_letter_spacing = 2131951717;
    public static final int action_line_spacing = 2131951718;
    public static final int action_lock = 2131951719;
    public static final int action_lock_image = 2131951720;
    public static final int action_loop = 2131951721;
    public static final int action_lower_case = 2131951722;
    public static final int action_move_to_next = 2131951723;
    public static final int action_mute = 2131951724;
    public static final int action_opacity = 2131951725;
    public static final int action_paragraph_spacing = 2131951726;
    public static final int action_remove_link = 2131951727;
    public static final int action_replace = 2131951728;
    public static final int action_replace_audio = 2131951729;
    public static final int action_replace_video = 2131951730;
    public static final int action_reposition = 2131951731;
    /**
     * action_required_for_s and action_required_to_import_s are separate identifiers despite the
     * similar names. Each resolves to its own string and is not interchangeable with the other.
     */
    public static final int action_required_for_s = 2131951732;
    public static final int action_required_to_import_s = 2131951733;
    public static final int action_reverse = 2131951734;
    public static final int action_rotate = 2131951735;
    public static final int action_rotate_clear = 2131951736;
    public static final int action_rotate_left = 2131951737;
    public static final int action_rotate_right = 2131951738;
    public static final int action_send_to_back = 2131951739;
    public static final int action_send_to_bottom = 2131951740;
    public static final int action_send_to_top = 2131951741;
    public static final int action_settings = 2131951742;
    public static final int action_spacing = 2131951743;
    public static final int action_speed = 2131951744;
    public static final int action_start_time = 2131951745;
    public static final int action_stroke = 2131951746;
    public static final int action_stroke_color = 2131951747;
    public static final int action_swap_places = 2131951748;
    public static final int action_text_alignment = 2131951749;
    public static final int action_text_color = 2131951750;
    public static final int action_text_justified_center = 2131951751;
    public static final int action_text_justified_left = 2131951752;
    public static final int action_text_justified_right = 2131951753;
    public static final int action_text_margin = 2131951754;
    public static final int action_text_style = 2131951755;
    public static final int action_trim = 2131951756;
    public static final int action_underline = 2131951757;
    public static final int action_ungroup = 2131951758;
    public static final int action_unlock = 2131951759;
    public static final int action_upper_case = 2131951760;
    public static final int action_use_as_background = 2131951761;
    public static final int action_video_controls = 2131951762;
    public static final int action_volume_on = 2131951763;
    public static final int action_word_spacing = 2131951764;
    public static final int ad = 2131951765;
    public static final int ad_free_experience = 2131951766;
    public static final int add_address_manually = 2131951767;
    public static final int add_as_a_codesygner = 2131951768;
    public static final int add_audio = 2131951769;
    public static final int add_background = 2131951770;
    public static final int add_blank_frame = 2131951771;
    public static final int add_body_text = 2131951772;
    public static final int add_colorful_stickers_texts_and_images = 2131951773;
    public static final int add_colors = 2131951774;
    public static final int add_day_and_hour = 2131951775;
    public static final int add_design_to_an_existing_project = 2131951776;
    public static final int add_different_billing_address = 2131951777;
    public static final int add_elements = 2131951778;
    public static final int add_fade = 2131951779;
    public static final int add_folder = 2131951780;
    public static final int add_fonts = 2131951781;
    public static final int add_from_library = 2131951782;
    public static final int add_gif_to_project = 2131951783;
    public static final int add_google_font = 2131951784;
    public static final int add_heading = 2131951785;
    public static final int add_icons = 2131951786;
    public static final int add_image = 2131951787;
    public static final int add_image_or_gif = 2131951788;
    public static final int add_image_slideshow = 2131951789;
    public static final int add_image_to_a_design = 2131951790;
    public static final int add_image_to_a_template = 2131951791;
    public static final int add_image_to_brand_kit = 2131951792;
    public static final int add_image_to_my_assets = 2131951793;
    public static final int add_images = 2131951794;
    public static final int add_images_sounds = 2131951795;
    public static final int add_logos = 2131951796;
    public static final int add_manually = 2131951797;
    public static final int add_more_content = 2131951798;
    public static final int add_name = 2131951799;
    public static final int add_navigation_bar_margin = 2131951800;
    public static final int add_navigation_bar_padding = 2131951801;
    public static final int add_new = 2131951802;
    public static final int add_new_folder = 2131951803;
    public static final int add_new_palette = 2131951804;
    public static final int add_page = 2131951805;
    public static final int add_profile = 2131951806;
    public static final int add_profile_or_page = 2131951807;
    public static final int add_reminders = 2131951808;
    public static final int add_segment = 2131951809;
    public static final int add_some_basic_details_to_auto_generate_your_templates = 2131951810;
    public static final int add_subheading = 2131951811;
    public static final int add_text = 2131951812;
    public static final int add_text_to_your_brand_kit_to_avoid_etc = 2131951813;
    public static final int add_to_project = 2131951814;
    public static final int add_to_s = 2131951815;
    public static final int add_to_shopping_cart = 2131951816;
    public static final int add_to_video_project = 2131951817;
    public static final int add_video = 2131951818;
    public static final int add_video_gif_image_slide_or_transition = 2131951819;
    public static final int add_videos = 2131951820;
    public static final int add_videos_to_help_you_create_interactive_designs = 2131951821;
    public static final int add_your_colors = 2131951822;
    public static final int add_your_images = 2131951823;
    public static final int add_your_information = 2131951824;
    public static final int add_your_logos = 2131951825;
    public static final int add_your_own_format = 2131951826;
    public static final int add_your_social_network_profile_or_page_to_schedule_posts_there = 2131951827;
    public static final int added = 2131951828;
    public static final int added_format_s = 2131951829;
    public static final int added_image_to_your_brand_kit = 2131951830;
    /**
     * added_s1_from_s2 is a single identifier like any other. Its name gives no count of arguments
     * that the code here enforces, so callers depend on the resource text itself.
     */
    public static final int added_s1_from_s2 = 2131951831;
    public static final int added_to_your_brand_elements = 2131951832;
    public static final int added_to_your_brand_images = 2131951833;
    public static final int additionally_you_may_access_an_extra_d_million_images_etc = 2131951834;
    public static final int address = 2131951835;
    public static final int address_city_required = 2131951836;
    public static final int address_country_invalid = 2131951837;
    public static final int address_county_required = 2131951838;
    public static final int address_label_address = 2131951839;
    public static final int address_label_address_line1 = 2131951840;
    public static final int address_label_address_line1_optional = 2131951841;
    public static final int address_label_address_line2_optional = 2131951842;
    public static final int address_label_address_optional = 2131951843;
    public static final int address_label_apt_optional = 2131951844;
    public static final int address_label_city = 2131951845;
    public static final int address_label_city_optional = 2131951846;
    public static final int address_label_country = 2131951847;
    public static final int address_label_country_or_region = 2131951848;
    public static final int address_label_county = 2131951849;
    public static final int address_label_county_optional = 2131951850;
    public static final int address_label_full_name = 2131951851;
    public static final int address_label_name = 2131951852;
    public static final int address_label_phone_number = 2131951853;
    public static final int address_label_phone_number_optional = 2131951854;
    public static final int address_label_postal_code = 2131951855;
    public static final int address_label_postal_code_optional = 2131951856;
    public static final int address_label_postcode = 2131951857;
    public static final int address_label_postcode_optional = 2131951858;
    public static final int address_label_province = 2131951859;
    public static final int address_label_province_optional = 2131951860;
    public static final int address_label_region_generic = 2131951861;
    public static final int address_label_region_generic_optional = 2131951862;
    public static final int address_label_state = 2131951863;
    public static final int address_label_state_optional = 2131951864;
    public static final int address_label_zip_code = 2131951865;
    public static final int address_label_zip_code_optional = 2131951866;
    public static final int address_label_zip_postal_code = 2131951867;
    public static final int address_label_zip_postal_code_optional = 2131951868;
    public static final int address_line_1 = 2131951869;
    public static final int address_line_2 = 2131951870;
    public static final int address_name_required = 2131951871;
    public static final int address_phone_number_required = 2131951872;
    public static final int address_postal_code_invalid = 2131951873;
    public static final int address_postcode_invalid = 2131951874;
    public static final int address_province_required = 2131951875;
    public static final int address_region_generic_required = 2131951876;
    public static final int address_required = 2131951877;
    public static final int address_state_required = 2131951878;
    public static final int address_zip_invalid = 2131951879;
    public static final int address_zip_postal_invalid = 2131951880;
    public static final int advanced_edit_mode = 2131951881;
    public static final int advanced_pdf_editing = 2131951882;
    public static final int affirm_buy_now_pay_later = 2131951883;
    public static final int agency = 2131951884;
    public static final int all = 2131951885;
    public static final int all_available = 2131951886;
    public static final int all_fonts = 2131951887;
    public static final int all_languages = 2131951888;
    public static final int all_pages = 2131951889;
    public static final int all_sizes = 2131951890;
    public static final int all_types = 2131951891;
    public static final int all_your_projects_designs_imported_images_and_your_brand_kit_will_also_be_deleted_etc = 2131951892;
    public static final int allow_access = 2131951893;
    public static final int allow_publishing_to_facebook = 2131951894;
    public static final int already_part_of_an_organization_using_we_brand_q = 2131951895;
    public static final int already_signed_up_q = 2131951896;
    public static final int already_signed_up_q_try_resetting_your_password_etc = 2131951897;
    public static final int alternatively_upgrade_for_faster_processing = 2131951898;
    /**
     * amplitude_key holds only the int identifier of a string resource, not the string itself. The
     * text is resolved from resources at runtime.
     */
    public static final int amplitude_key = 2131951899;
    public static final int and_a_few_other_things = 2131951900;
    public static final int and_much_much_more = 2131951901;
    public static final int and_we_will_send_you_a_new_password_right_away = 2131951902;
    public static final int androidx_startup = 2131951903;
    public static final int animate_elements_together = 2131951904;
    public static final int animations = 2131951905;
    public static final int annotate_and_sign = 2131951906;
    public static final int annotate_and_sign_or_edit_everything_in_your_documents = 2131951907;
    public static final int annually = 2131951908;
    public static final int anyone = 2131951909;
    public static final int anything_you_want_to_share_optional = 2131951910;
    public static final int apartment_suite_other = 2131951911;
    public static final int app = 2131951912;
    public static final int app_advt_creation = 2131951913;
    public static final int app_advt_full = 2131951914;
    public static final int app_background_remover = 2131951915;
    public static final int app_background_remover_creation = 2131951916;
    public static final int app_background_remover_full = 2131951917;
    public static final int app_bizc_creation = 2131951918;
    public static final int app_bizc_full = 2131951919;
    public static final int app_business_cards = 2131951920;
    public static final int app_cert_creation = 2131951921;
    public static final int app_cert_full = 2131951922;
    public static final int app_certificates = 2131951923;
    public static final int app_coll_creation = 2131951924;
    public static final int app_coll_full = 2131951925;
    public static final int app_collages = 2131951926;
    public static final int app_creation_name = 2131951927;
    public static final int app_flyers_and_posters = 2131951928;
    public static final int app_flyr_creation = 2131951929;
    public static final int app_flyr_full = 2131951930;
    public static final int app_greeting_cards = 2131951931;
    public static final int app_grtc_creation = 2131951932;
    public static final int app_grtc_full = 2131951933;
    public static final int app_invitations = 2131951934;
    public static final int app_invt_creation = 2131951935;
    public static final int app_invt_full = 2131951936;
    public static final int app_logo_creation = 2131951937;
    public static final int app_logo_full = 2131951938;
    public static final int app_logo_maker = 2131951939;
    public static final int app_menu_creation = 2131951940;
    public static final int app_menu_full = 2131951941;
    public static final int app_menu_maker = 2131951942;
    public static final int app_name = 2131951943;
    public static final int app_name_full = 2131951944;
    public static final int app_online_ads = 2131951945;
    public static final int app_pdf_editor = 2131951946;
    public static final int app_pdf_editor_suffix = 2131951947;
    public static final int app_phbk_creation = 2131951948;
    public static final int app_phbk_full = 2131951949;
    public static final int app_photobooks = 2131951950;
    public static final int app_postcards = 2131951951;
    public static final int app_pres_creation = 2131951952;
    public static final int app_pres_full = 2131951953;
    public static final int app_presentations = 2131951954;
    public static final int app_pstc_creation = 2131951955;
    public static final int app_pstc_full = 2131951956;
    public static final int app_resumes_and_cv = 2131951957;
    public static final int app_review_1 = 2131951958;
    public static final int app_review_1_name = 2131951959;
    public static final int app_review_1_title = 2131951960;
    public static final int app_review_2 = 2131951961;
    public static final int app_review_2_name = 2131951962;
    public static final int app_review_2_title = 2131951963;
    public static final int app_review_3 = 2131951964;
    public static final int app_review_3_name = 2131951965;
    public static final int app_review_3_title = 2131951966;
    public static final int app_rsme_creation = 2131951967;
    public static final int app_rsme_full = 2131951968;
    public static final int app_scheme = 2131951969;
    public static final int app_scheme_any_app = 2131951970;
    public static final int app_scheme_pdf_or_micro_app = 2131951971;
    public static final int app_social_posts = 2131951972;
    public static final int app_somp_creation = 2131951973;
    public static final int app_somp_full = 2131951974;
    public static final int app_theme = 2131951975;
    public static final int app_theme_dark = 2131951976;
    public static final int app_theme_day_night = 2131951977;
    public static final int app_theme_light = 2131951978;
    public static final int app_theme_system = 2131951979;
    /**
     * app_version_s_v_s_d is one identifier. Whatever placeholders its text contains are not
     * checked by this class, so formatting arguments must match the resource text.
     */
    public static final int app_version_s_v_s_d = 2131951980;
    public static final int app_video_creation = 2131951981;
    public static final int app_video_editor = 2131951982;
    public static final int app_watt_creation = 2131951983;
    public static final int app_watt_full = 2131951984;
    public static final int app_wattpad_covers = 2131951985;
    public static final int appbar_scrolling_view_behavior = 2131951986;
    public static final int applied_discount = 2131951987;
    public static final int apply = 2131951988;
    public static final int apply_annotations = 2131951989;
    public static final int apply_redactions = 2131951990;
    public static final int apply_same_animation_to_all_pages = 2131951991;
    public static final int apply_same_duration__to_all_pages = 2131951992;
    /**
     * appodeal_key, like amplitude_key, is only an identifier. Reading its text requires a
     * resource lookup, and nothing in this class holds the key value.
     */
    public static final int appodeal_key = 2131951993;
    public static final int architect_and_project_manager = 2131951994;
    public static final int archive = 2131951995;
    public static final int archive_project = 2131951996;
    public static final int archive_project_q = 2131951997;
    public static final int are_you_sure_q = 2131951998;
    public static final int are_you_sure_you_want_to_delete_your_account_q = 2131951999;
    public static final int are_you_sure_you_would_like_to_delete_this_design_q = 2131952000;
    public static final int are_you_sure_you_would_like_to_remove_this_resource_q = 2131952001;
    public static final int artistic_and_creative = 2131952002;
    public static final int as_we_are_talking_about_being_able_to_edit_almost_any_pdf_s_etc = 2131952003;
    public static final int aspiring_entrepreneur = 2131952004;
    public static final int assets = 2131952005;
    public static final int at = 2131952006;
    public static final int at_least_d_characters = 2131952007;
    public static final int at_least_one_page_is_sized_in_pixels_etc = 2131952008;
    public static final int attach_design_info_q = 2131952009;
    public static final int attention = 2131952010;
    public static final int attention_you_are_using_an_outdated_device_which_is_too_slow_to_run_s_etc = 2131952011;
    public static final int au_becs_account_name = 2131952012;
    public static final int au_becs_bsb_number = 2131952013;
    public static final int au_becs_mandate = 2131952014;
    public static final int audio = 2131952015;
    public static final int audio_requires_storage_permission = 2131952016;
    public static final int auto_create_dash_separated = 2131952017;
    public static final int auto_create_it_for_me = 2131952018;
    public static final int auto_create_s = 2131952019;
    public static final int auto_create_template = 2131952020;
    public static final int auto_fix = 2131952021;
    public static final int auto_populate_templates_with_your_own_content = 2131952022;
    public static final int autocreate_designs_with_automation = 2131952023;
    public static final int autocreate_designs_with_your_personalized_prefilled_content = 2131952024;
    public static final int automatic = 2131952025;
    public static final int automatically_make_1000s_of_visually_stunning_templates_your_own = 2131952026;
    public static final int b_bold = 2131952027;
    public static final int back = 2131952028;
    public static final int background = 2131952029;
    public static final int background_removal_in_progress = 2131952030;
    public static final int backgrounds = 2131952031;
    /**
     * base_url is an identifier for a string resource, not the URL text. Any code that needs the
     * address must resolve it through resources.
     */
    public static final int base_url = 2131952032;
    public static final int becs_mandate_acceptance = 2131952033;
    public static final int becs_widget_account_number = 2131952034;
    public static final int becs_widget_account_number_incomplete = 2131952035;
    public static final int becs_widget_account_number_invalid = 2131952036;
    public static final int becs_widget_account_number_required = 2131952037;
    public static final int becs_widget_bsb = 2131952038;
    public static final int becs_widget_bsb_incomplete = 2131952039;
    public static final int becs_widget_bsb_invalid = 2131952040;
    public static final int becs_widget_email = 2131952041;
    public static final int becs_widget_email_invalid = 2131952042;
    public static final int becs_widget_email_required = 2131952043;
    public static final int becs_widget_name = 2131952044;
    public static final int becs_widget_name_required = 2131952045;
    public static final int before_you_can_edit_everything_etc = 2131952046;
    public static final int best_regards = 2131952047;
    public static final int best_value_save_d = 2131952048;
    public static final int beta = 2131952049;
    public static final int billed_annually_at_s = 2131952050;
    /**
     * This is the highest value in the class, 2131951616 + 435 = 2131952051. A new entry that
     * sorts after this name would take 2131952052 if the same ordering holds.
     */
    public static final int billed_monthly_at_s = 2131952051;

// Integer identifiers of string resources.
    /**
     * Each value is a compile-time constant, so Java copies it into every class that reads it.
     * Editing a number here has no effect on classes already compiled against the old value until
     * they are rebuilt too. The values are meant to be used as keys for resource lookup, not in
     * arithmetic or ordering logic.
     */
    public static final int billed_weekly_at_s = 2131952052;
    public static final int billing_address = 2131952053;
    public static final int black = 2131952054;
    public static final int blank_design = 2131952055;
    public static final int blank_frame = 2131952056;
    public static final int blue = 2131952057;
    public static final int bonus = 2131952058;
    public static final int bottom_sheet_behavior = 2131952059;
    public static final int bottomsheet_action_expand_halfway = 2131952060;
    public static final int brand_assets = 2131952061;
    public static final int brand_icon = 2131952062;
    public static final int brand_kit = 2131952063;
    public static final int brand_kit_colors = 2131952064;
    public static final int brand_logo = 2131952065;
    public static final int branding = 2131952066;
    public static final int bring_design_to_life_w_animation = 2131952067;
    public static final int build_your_own_brand_kit_library = 2131952068;
    public static final int build_your_own_library_with_images_text_and_much_more = 2131952069;
    public static final int business_address_q = 2131952070;
    public static final int business_and_sales_manager = 2131952071;
    public static final int businesses_of_all_sizess_use_dorderio_to_create_stunning_designs = 2131952072;
    public static final int but_wait_theres_more = 2131952073;
    public static final int but_your_design_was_successfully_stored_locally_on_your_device_etc = 2131952074;
    public static final int buy = 2131952075;
    public static final int buy_and_convert = 2131952076;
    public static final int buy_and_download = 2131952077;
    public static final int buy_and_print = 2131952078;
    public static final int buy_and_schedule = 2131952079;
    public static final int buy_and_share = 2131952080;
    public static final int buy_and_use = 2131952081;
    public static final int buy_credits = 2131952082;
    public static final int buy_for_s = 2131952083;
    public static final int by_continuing_you_agree_to_the_s1_terms_of_service_and_s2_privacy_policy = 2131952084;
    public static final int by_dorderio_com = 2131952085;
    public static final int by_enabling_this_filter_purchase_any_of_our_d1_million_images_from_s2_etc = 2131952086;
    public static final int by_enabling_this_filter_purchase_any_of_our_d_million_images_from_business_etc = 2131952087;
    public static final int by_enabling_this_filter_you_will_have_the_option_to_purchase_from_d_million_images = 2131952088;
    public static final int by_signing_in_you_agree_to_the_s1_terms_of_service_and_s2_privacy_policy = 2131952089;
    public static final int calendar = 2131952090;
    /**
     * The campaignmenu entries with numeric suffixes are separate resources from the named
     * campaignmenu entries that follow. Callers must use the exact field; the numbers carry no
     * ordering meaning here.
     */
    public static final int campaignmenu33645 = 2131952091;
    public static final int campaignmenu33646 = 2131952092;
    public static final int campaignmenu33669 = 2131952093;
    public static final int campaignmenu33702 = 2131952094;
    public static final int campaignmenu48147 = 2131952095;
    public static final int campaignmenuaction = 2131952096;
    public static final int campaignmenuadventure = 2131952097;
    public static final int campaignmenuadverts = 2131952098;
    public static final int campaignmenualbum_covers = 2131952099;
    public static final int campaignmenubillionaire = 2131952100;
    public static final int campaignmenubook_album_covers = 2131952101;
    public static final int campaignmenubrochures = 2131952102;
    public static final int campaignmenubusiness_cards = 2131952103;
    public static final int campaignmenucertificates = 2131952104;
    public static final int campaignmenudia_de_los_muertos = 2131952105;
    public static final int campaignmenudocs = 2131952106;
    public static final int campaignmenufanfiction = 2131952107;
    public static final int campaignmenufantasy = 2131952108;
    public static final int campaignmenuflyers = 2131952109;
    public static final int campaignmenugreeting_cards = 2131952110;
    public static final int campaignmenuhelpstopthespread = 2131952111;
    public static final int campaignmenuhorror = 2131952112;
    public static final int campaignmenuinvitations = 2131952113;
    public static final int campaignmenulabels_tags = 2131952114;
    public static final int campaignmenulogo = 2131952115;
    public static final int campaignmenumagazines = 2131952116;
    public static final int campaignmenumystery = 2131952117;
    public static final int campaignmenunew_adult = 2131952118;
    public static final int campaignmenunon_fiction = 2131952119;
    public static final int campaignmenuparanormal = 2131952120;
    public static final int campaignmenuplanners = 2131952121;
    public static final int campaignmenuposters = 2131952122;
    public static final int campaignmenupresentations = 2131952123;
    public static final int campaignmenuprice_lists = 2131952124;
    public static final int campaignmenupromo_products = 2131952125;
    public static final int campaignmenuresumes = 2131952126;
    public static final int campaignmenuromance = 2131952127;
    public static final int campaignmenuscience_fiction = 2131952128;
    public static final int campaignmenusocial_headers = 2131952129;
    public static final int campaignmenusocial_posts = 2131952130;
    public static final int campaignmenustationery = 2131952131;
    public static final int campaignmenuteen_fiction = 2131952132;
    public static final int campaignmenuweb_banners = 2131952133;
    public static final int can_i_cancel_my_subscription_q = 2131952134;
    public static final int can_i_use_my_designs_commercially_q = 2131952135;
    public static final int can_i_use_the_dorderio_premium_features_on_the_web_q = 2131952136;
    public static final int can_i_use_the_pro_plus_features_on_the_web_q = 2131952137;
    public static final int can_not_share_a_private_project = 2131952138;
    public static final int can_not_sign_in = 2131952139;
    public static final int can_not_tag_on_a_private_project = 2131952140;
    public static final int can_one_of_our_developers_check_your_file_to_investigate_this_further_q = 2131952141;
    public static final int cancel = 2131952142;
    public static final int cancel_any_time = 2131952143;
    public static final int cancel_at_any_time = 2131952144;
    public static final int cancel_subscription = 2131952145;
    public static final int cannot_afford_it = 2131952146;
    public static final int cannot_schedule_more_than_d_months_in_the_future = 2131952147;
    public static final int caption = 2131952148;
    public static final int caption_optional = 2131952149;
    public static final int captions_are_only_supported_by_linkedin = 2131952150;
    public static final int captions_are_only_supported_by_twitter_and_linkedin = 2131952151;
    public static final int card_ending_in = 2131952152;
    public static final int card_number_hint = 2131952153;
    public static final int category_optional = 2131952154;
    public static final int center_in_landscape = 2131952155;
    public static final int change_add_or_remove_texts_fonts_images_colors_and_any_other_elements_of_any_pdf = 2131952156;
    public static final int change_email_address = 2131952157;
    public static final int change_fonts = 2131952158;
    public static final int change_language_account_wide = 2131952159;
    public static final int change_paper_finish = 2131952160;
    public static final int change_paper_type = 2131952161;
    public static final int change_plan_keep_same_price = 2131952162;
    public static final int change_privacy = 2131952163;
    public static final int change_template = 2131952164;
    public static final int change_template_q = 2131952165;
    public static final int change_the_duration_and_color_of_this_transition_etc = 2131952166;
    public static final int changing_the_design_template_will_reset_your_changes_are_you_sure_q = 2131952167;
    public static final int character_counter_content_description = 2131952168;
    public static final int character_counter_overflowed_content_description = 2131952169;
    public static final int character_counter_pattern = 2131952170;
    public static final int check_bleed_and_safe_area = 2131952171;
    public static final int check_login_details_or_register = 2131952172;
    public static final int check_login_details_or_visit_s = 2131952173;
    public static final int check_out_this_s_app_that_ive_found = 2131952174;
    public static final int check_quality_of_images = 2131952175;
    public static final int check_your_notifications_for_requested_download = 2131952176;
    public static final int checking_fonts_for_s = 2131952177;
    public static final int checking_for_existing_purchases = 2131952178;
    public static final int chip_text = 2131952179;
    public static final int choose_a_format = 2131952180;
    public static final int choose_a_plan_to_get_started_s_etc = 2131952181;
    public static final int choose_a_text = 2131952182;
    public static final int choose_a_tool = 2131952183;
    public static final int choose_an_image = 2131952184;
    public static final int choose_an_option = 2131952185;
    public static final int choose_any_colors = 2131952186;
    public static final int choose_asset_library = 2131952187;
    public static final int choose_from_1000s_of_professionally_made_templates_for_social_media_web_and_print = 2131952188;
    public static final int choose_from_hundreds_plus_extra_fonts = 2131952189;
    public static final int choose_from_one_of_the_options_below_or_write_your_own = 2131952190;
    public static final int choose_profile_picture = 2131952191;
    public static final int choose_the_editing_option_that_best_suits_your_needs = 2131952192;
    public static final int choose_what_can_be_seen_and_send_private_links = 2131952193;
    public static final int choose_what_can_be_seen_and_set_private = 2131952194;
    public static final int choose_who_you_want_to_collaborate_with_on_s = 2131952195;
    public static final int choose_your_formats = 2131952196;
    public static final int city = 2131952197;
    public static final int claim_free_trial = 2131952198;
    public static final int clear_all_filters = 2131952199;
    public static final int clear_text_end_icon_content_description = 2131952200;
    public static final int close = 2131952201;
    public static final int close_drawer = 2131952202;
    public static final int close_sheet = 2131952203;
    public static final int coating_typecoated_silk = 2131952204;
    public static final int coating_typeglossy = 2131952205;
    public static final int coating_typematt = 2131952206;
    public static final int coating_typeuncoated = 2131952207;
    public static final int codesygners_can_edit_project_and_invite_others = 2131952208;
    public static final int collaborate_on_your_designs = 2131952209;
    public static final int color_copied_to_clipboard = 2131952210;
    public static final int color_palettes = 2131952211;
    public static final int colors = 2131952212;
    /**
     * Names that begin with com_ or common_ mirror keys that Android libraries look up by resource
     * name. Renaming one of these fields without renaming the underlying resource breaks that
     * lookup.
     */
    public static final int com_google_firebase_crashlytics_mapping_file_id = 2131952213;
    /**
     * Only the identifier of a string resource is held here. The text itself is read at run time
     * through the platform resource API.
     */
    public static final int com_twitter_sdk_android_CONSUMER_KEY = 2131952214;
    public static final int com_twitter_sdk_android_CONSUMER_SECRET = 2131952215;
    public static final int com_facebook_device_auth_instructions = 2131952216;
    public static final int com_facebook_image_download_unknown_error = 2131952217;
    public static final int com_facebook_internet_permission_error_message = 2131952218;
    public static final int com_facebook_internet_permission_error_title = 2131952219;
    public static final int com_facebook_like_button_liked = 2131952220;
    public static final int com_facebook_like_button_not_liked = 2131952221;
    public static final int com_facebook_loading = 2131952222;
    public static final int com_facebook_loginview_cancel_action = 2131952223;
    public static final int com_facebook_loginview_log_in_button = 2131952224;
    public static final int com_facebook_loginview_log_in_button_continue = 2131952225;
    public static final int com_facebook_loginview_log_in_button_long = 2131952226;
    public static final int com_facebook_loginview_log_out_action = 2131952227;
    public static final int com_facebook_loginview_log_out_button = 2131952228;
    public static final int com_facebook_loginview_logged_in_as = 2131952229;
    public static final int com_facebook_loginview_logged_in_using_facebook = 2131952230;
    public static final int com_facebook_send_button_text = 2131952231;
    public static final int com_facebook_share_button_text = 2131952232;
    public static final int com_facebook_smart_device_instructions = 2131952233;
    public static final int com_facebook_smart_device_instructions_or = 2131952234;
    public static final int com_facebook_smart_login_confirmation_cancel = 2131952235;
    public static final int com_facebook_smart_login_confirmation_continue_as = 2131952236;
    public static final int com_facebook_smart_login_confirmation_title = 2131952237;
    public static final int com_facebook_tooltip_default = 2131952238;
    public static final int coming_soon = 2131952239;
    public static final int comment_action = 2131952240;
    public static final int comments = 2131952241;
    public static final int common_google_play_services_enable_button = 2131952242;
    public static final int common_google_play_services_enable_text = 2131952243;
    public static final int common_google_play_services_enable_title = 2131952244;
    public static final int common_google_play_services_install_button = 2131952245;
    public static final int common_google_play_services_install_text = 2131952246;
    public static final int common_google_play_services_install_title = 2131952247;
    public static final int common_google_play_services_notification_channel_name = 2131952248;
    public static final int common_google_play_services_notification_ticker = 2131952249;
    public static final int common_google_play_services_unknown_issue = 2131952250;
    public static final int common_google_play_services_unsupported_text = 2131952251;
    public static final int common_google_play_services_update_button = 2131952252;
    public static final int common_google_play_services_update_text = 2131952253;
    public static final int common_google_play_services_update_title = 2131952254;
    public static final int common_google_play_services_updating_text = 2131952255;
    public static final int common_google_play_services_wear_update_text = 2131952256;
    public static final int common_open_on_phone = 2131952257;
    public static final int common_signin_button_text = 2131952258;
    public static final int common_signin_button_text_long = 2131952259;
    public static final int community = 2131952260;
    public static final int company_email = 2131952261;
    public static final int company_name = 2131952262;
    public static final int company_phone_number = 2131952263;
    public static final int complete_action_using = 2131952264;
    public static final int completely_edit_pdf_text_layout_images_and_more = 2131952265;
    /**
     * This constant is declared before completely_free_pdf_editor_access… although its value,
     * 2131952267, is one higher than that field's 2131952266. Numeric order, not declaration
     * order, follows the alphabetical resource ordering, so both values stay as they are.
     */
    public static final int confirm_and_pay = 2131952267;
    public static final int completely_free_pdf_editor_access_will_now_be_included_in_your_dorderio_premium_subscription = 2131952266;
    public static final int connection_restored = 2131952268;
    public static final int contact_number = 2131952269;
    public static final int contact_s = 2131952270;
    public static final int contact_us_at_s_if_you_would_like_it_transferred = 2131952271;
    public static final int contacts = 2131952272;
    public static final int continue_as_guest = 2131952273;
    public static final int continue_to_trial = 2131952274;
    public static final int continue_with_email = 2131952275;
    public static final int continue_with_facebook = 2131952276;
    public static final int continue_with_google = 2131952277;
    public static final int continue_with_s = 2131952278;
    public static final int control_privacy = 2131952279;
    public static final int convert = 2131952280;
    public static final int convert_and_much_more = 2131952281;
    public static final int convert_file = 2131952282;
    public static final int convert_images_ai_doc_ppt_to_pdf = 2131952283;
    public static final int convert_pdf_to_image_or_word_doc = 2131952284;
    public static final int convert_s1_to_s2 = 2131952285;
    public static final int convert_to_pdf = 2131952286;
    public static final int convert_to_s = 2131952287;
    public static final int copy = 2131952288;
    public static final int copy_project_link = 2131952289;
    public static final int copy_toast_msg = 2131952290;
    public static final int corporate_solution = 2131952291;
    public static final int cost = 2131952292;
    public static final int could_not_access_google_fonts = 2131952293;
    public static final int could_not_access_your_brand_kit = 2131952294;
    public static final int could_not_change_privacy = 2131952295;
    public static final int could_not_connect_to_s_servers = 2131952296;
    public static final int could_not_deactivate_account = 2131952297;
    public static final int could_not_delete_account = 2131952298;
    public static final int could_not_fetch_templates = 2131952299;
    public static final int could_not_get_email_from_fb = 2131952300;
    public static final int could_not_load_url = 2131952301;
    public static final int could_not_open_format = 2131952302;
    public static final int could_not_schedule_post_for_s1_on_s2 = 2131952303;
    public static final int could_not_verify_available_credits = 2131952304;
    public static final int country = 2131952305;
    public static final int country_claimed_issue = 2131952306;
    public static final int country_code = 2131952307;
    public static final int country_of_delivery = 2131952308;
    public static final int crafted_with_hash_s = 2131952309;
    public static final int create = 2131952310;
    public static final int create_a_company = 2131952311;
    public static final int create_a_new_pdf = 2131952312;
    public static final int create_a_pin = 2131952313;
    public static final int create_account = 2131952314;
    public static final int create_beautifully_personalized_designs_in_just_a_few_steps = 2131952315;
    public static final int create_design_from_this_image = 2131952316;
    public static final int create_new = 2131952317;
    public static final int create_new_board = 2131952318;
    public static final int create_new_project = 2131952319;
    public static final int create_post = 2131952320;
    public static final int create_print_download_and_share_for_free = 2131952321;
    public static final int create_s_for_free = 2131952322;
    public static final int create_slideshow = 2131952323;
    public static final int create_templates_that_can_be_modified_by_anyone_etc = 2131952324;
    public static final int create_unlimited_designs = 2131952325;
    public static final int create_your_first_post = 2131952326;
    public static final int create_your_own_branded_templates = 2131952327;
    public static final int create_your_own_stunning_designs_no_skills_needed = 2131952328;
    public static final int creating_new_content = 2131952329;
    public static final int credit_for_pdf_imports_or_downloads_and_dorderio_premium_templates_is_shared_etc = 2131952330;
    public static final int credits = 2131952331;
    public static final int credits_can_be_used_to_unlock_content_across_many_dorderio_products_etc = 2131952332;
    public static final int crop_flip_rotate_or_stretch_this_image_etc = 2131952333;
    public static final int crop_image_activity_no_permissions = 2131952334;
    public static final int crop_image_activity_title = 2131952335;
    public static final int crop_image_menu_crop = 2131952336;
    public static final int crop_image_menu_flip = 2131952337;
    public static final int crop_image_menu_flip_horizontally = 2131952338;
    public static final int crop_image_menu_flip_vertically = 2131952339;
    public static final int crop_image_menu_rotate_left = 2131952340;
    public static final int crop_image_menu_rotate_right = 2131952341;
    public static final int current_password = 2131952342;
    public static final int currently_added = 2131952343;
    public static final int currently_not_available_in_every_region_or_language = 2131952344;
    public static final int curved_text = 2131952345;
    public static final int custom = 2131952346;
    public static final int custom_format = 2131952347;
    public static final int custom_text = 2131952348;
    public static final int customer_service_was_less_than_expected = 2131952349;
    public static final int customize_s_to_your_needs_by_answering_a_few_questions = 2131952350;
    public static final int customize_with_your_unique_info = 2131952351;
    public static final int cvc_amex_hint = 2131952352;
    public static final int cvc_multiline_helper = 2131952353;
    public static final int cvc_multiline_helper_amex = 2131952354;
    public static final int cvc_number_hint = 2131952355;
    /**
     * Names with s, d, s1/s2 or d1/d2 parts suggest format arguments in the stored text. Any
     * caller formatting one of these must pass arguments in the number and kind the stored string
     * expects, or formatting fails at run time.
     */
    public static final int d1_of_d2 = 2131952356;
    public static final int d_premium_templates_will_be_added_to_your_account_on_validate = 2131952357;
    public static final int d_selected = 2131952358;
    public static final int d_x_high_quality_image = 2131952359;
    public static final int dash_or_dash = 2131952360;
    public static final int date = 2131952361;
    public static final int date_of_birth = 2131952362;
    public static final int deactivate_account_q = 2131952363;
    public static final int deactivate_action = 2131952364;
    public static final int deactivate_profile = 2131952365;
    public static final int deactivate_s_account_are_you_sure_q = 2131952366;
    public static final int default_content = 2131952367;
    public static final int default_error_message = 2131952368;
    public static final int default_web_client_id = 2131952369;
    /**
     * The define_ entries are a contiguous block from 2131952370 upward. Keeping the block
     * contiguous preserves the consecutive numbering checked by the run of values.
     */
    public static final int define_AboutLibraries = 2131952370;
    public static final int define_AndroidIconics = 2131952371;
    public static final int define_fastadapter = 2131952372;
    public static final int define_int_ActionBarPullToRefresh = 2131952373;
    public static final int define_int_ActionBarSherlock = 2131952374;
    public static final int define_int_ActiveAndroid = 2131952375;
    public static final int define_int_AdjustableImageView = 2131952376;
    public static final int define_int_AndroidRandomColor = 2131952377;
    public static final int define_int_AndroidTimesSquare = 2131952378;
    public static final int define_int_AndroidViewPagerIndicator = 2131952379;
    public static final int define_int_AppCompat = 2131952380;
    public static final int define_int_Butterknife = 2131952381;
    public static final int define_int_CircleImageView = 2131952382;
    public static final int define_int_CircularImageView = 2131952383;
    public static final int define_int_ClansFloatingActionButton = 2131952384;
    public static final int define_int_Crashlytics = 2131952385;
    public static final int define_int_Crouton = 2131952386;
    public static final int define_int_Dagger = 2131952387;
    public static final int define_int_Dagger2 = 2131952388;
    public static final int define_int_ErrorView = 2131952389;
    public static final int define_int_Eventbus = 2131952390;
    public static final int define_int_FButton = 2131952391;
    public static final int define_int_Facebook = 2131952392;
    public static final int define_int_FloatingActionButton = 2131952393;
    public static final int define_int_GooglePlayServices = 2131952394;
    public static final int define_int_HoloGraphLibrary = 2131952395;
    public static final int define_int_Icepick = 2131952396;
    public static final int define_int_JCIFS = 2131952397;
    public static final int define_int_JScience = 2131952398;
    public static final int define_int_JavaAesCrypto = 2131952399;
    public static final int define_int_Jsoup = 2131952400;
    public static final int define_int_LeakCanary = 2131952401;
    public static final int define_int_LoganSquare = 2131952402;
    public static final int define_int_MarkView = 2131952403;
    public static final int define_int_MaterialRangeBar = 2131952404;
    public static final int define_int_MaterialishProgress = 2131952405;
    public static final int define_int_NanoTasks = 2131952406;
    public static final int define_int_NineOldAndroids = 2131952407;
    public static final int define_int_OkHttp = 2131952408;
    public static final int define_int_Otto = 2131952409;
    public static final int define_int_PagerSlidingTabStrip = 2131952410;
    public static final int define_int_Paper = 2131952411;
    public static final int define_int_Paralloid = 2131952412;
    public static final int define_int_Picasso = 2131952413;
    public static final int define_int_ProcessPhoenix = 2131952414;
    public static final int define_int_QuickReturn = 2131952415;
    public static final int define_int_Realm = 2131952416;
    public static final int define_int_RealmRecyclerView = 2131952417;
    public static final int define_int_RealmSearchView = 2131952418;
    public static final int define_int_RecyclerRenderers = 2131952419;
    public static final int define_int_Retrofit = 2131952420;
    public static final int define_int_RxBinding = 2131952421;
    public static final int define_int_ShowcaseView = 2131952422;
    public static final int define_int_SuperRecyclerView = 2131952423;
    public static final int define_int_SupportLibrary = 2131952424;
    public static final int define_int_Timber = 2131952425;
    public static final int define_int_Unsplash = 2131952426;
    public static final int define_int_WilliamChart = 2131952427;
    public static final int define_int_acra = 2131952428;
    public static final int define_int_ahbottomnavigation = 2131952429;
    public static final int define_int_alexei = 2131952430;
    public static final int define_int_amdots = 2131952431;
    public static final int define_int_amplitude = 2131952432;
    public static final int define_int_amulyakharetextdrawable = 2131952433;
    public static final int define_int_androidBetterpickers = 2131952434;
    public static final int define_int_androidIconify = 2131952435;
    public static final int define_int_androidStyledDialogs = 2131952436;
    public static final int define_int_android_advancedrecyclerview = 2131952437;
    public static final int define_int_android_floating_action_button = 2131952438;

// Integer identifiers of string resources, among them library and license entries.
    /**
     * Each value is one more than the one before it, in name order, from here to the end of the
     * class. A new entry placed between two others means renumbering every later constant, or
     * consumers that hold the old values will read the wrong string.
     */
    public static final int define_int_android_gif_drawable = 2131952439;

    /**
     * Consecutive with the entry above: 2131952439 + 1 = 2131952440. The spacing is the only link
     * between the name order and the number order.
     */
    public static final int define_int_android_image_cropper = 2131952440;

    public static final int define_int_android_job = 2131952441;

    public static final int define_int_android_maps_utils = 2131952442;

    public static final int define_int_android_platlogo = 2131952443;

    public static final int define_int_android_shape_imageview = 2131952444;

    public static final int define_int_android_textview_linkbuilder = 2131952445;

    public static final int define_int_android_upload_service = 2131952446;

    public static final int define_int_androidannotations = 2131952447;

    public static final int define_int_androidasyncservice = 2131952448;

    public static final int define_int_androidcountrypicker = 2131952449;

    public static final int define_int_androideasingfunctions = 2131952450;

    public static final int define_int_androidfillableloaders = 2131952451;

    public static final int define_int_androidflowlayout = 2131952452;

    public static final int define_int_androidholocolorpicker = 2131952453;

    public static final int define_int_androidin_appbillingv3 = 2131952454;

    public static final int define_int_androidmaterialintroscreen = 2131952455;

    public static final int define_int_androidphotoshopcolorpicker = 2131952456;

    public static final int define_int_androidroundcornerprogressbar = 2131952457;

    public static final int define_int_androidslidinguppanel = 2131952458;

    public static final int define_int_androidstrictmodecompat = 2131952459;

    public static final int define_int_androidswipelayout = 2131952460;

    public static final int define_int_androiduniversalimageloader = 2131952461;

    public static final int define_int_androidviewanimations = 2131952462;

    public static final int define_int_androidviewhover = 2131952463;

    /**
     * The define_int entries continue unbroken through single-word names. Their prefix, not their
     * value, is what separates them from the license and processor groups that follow.
     */
    public static final int define_int_anko = 2131952464;

    public static final int define_int_apachemina = 2131952465;

    public static final int define_int_appauth = 2131952466;

    public static final int define_int_appcompat_v7 = 2131952467;

    public static final int define_int_appintro = 2131952468;

    public static final int define_int_aspectratioimageview = 2131952469;

    public static final int define_int_assent = 2131952470;

    public static final int define_int_autodispose = 2131952471;

    public static final int define_int_avatar_view = 2131952472;

    public static final int define_int_balloonpopup = 2131952473;

    public static final int define_int_betterlinkmovementmethod = 2131952474;

    public static final int define_int_bolts = 2131952475;

    public static final int define_int_bottomsheet = 2131952476;

    public static final int define_int_bridge = 2131952477;

    public static final int define_int_caldroid = 2131952478;

    public static final int define_int_calligraphy = 2131952479;

    public static final int define_int_cardlibrary = 2131952480;

    public static final int define_int_cardsuiForAndroid = 2131952481;

    public static final int define_int_changeloglib = 2131952482;

    public static final int define_int_circleindicator = 2131952483;

    public static final int define_int_cloudrail = 2131952484;

    public static final int define_int_colorpicker = 2131952485;

    public static final int define_int_colorpickercollection = 2131952486;

    public static final int define_int_commonscompress = 2131952487;

    public static final int define_int_commonscsv = 2131952488;

    public static final int define_int_commonsio = 2131952489;

    public static final int define_int_commonslang3 = 2131952490;

    public static final int define_int_concurrenttrees = 2131952491;

    public static final int define_int_constraint_layout = 2131952492;

    public static final int define_int_context_menu_android = 2131952493;

    public static final int define_int_customactivityoncrash = 2131952494;

    public static final int define_int_customtabshelper = 2131952495;

    public static final int define_int_dav4jvm = 2131952496;

    public static final int define_int_dbflow = 2131952497;

    public static final int define_int_ddplist = 2131952498;

    public static final int define_int_design = 2131952499;

    public static final int define_int_discreteseekbar = 2131952500;

    public static final int define_int_drawableview = 2131952501;

    public static final int define_int_dynamicrecyclerview = 2131952502;

    public static final int define_int_earl = 2131952503;

    public static final int define_int_easy_pref = 2131952504;

    public static final int define_int_easyandroidanimations = 2131952505;

    public static final int define_int_eclipsepahoandroidservice = 2131952506;

    public static final int define_int_emoji = 2131952507;

    public static final int define_int_encryption = 2131952508;

    public static final int define_int_epoxy = 2131952509;

    public static final int define_int_exomedia = 2131952510;

    public static final int define_int_exoplayer = 2131952511;

    public static final int define_int_fakeit = 2131952512;

    public static final int define_int_ffmpeg = 2131952513;

    public static final int define_int_firebase = 2131952514;

    public static final int define_int_flexboxlayout = 2131952515;

    public static final int define_int_floatingsearchview = 2131952516;

    public static final int define_int_flurry = 2131952517;

    public static final int define_int_foursquareAndroidOauth = 2131952518;

    public static final int define_int_ftpserver = 2131952519;

    public static final int define_int_glide = 2131952520;

    public static final int define_int_google_services = 2131952521;

    public static final int define_int_gradle_retrolambda = 2131952522;

    public static final int define_int_greendao = 2131952523;

    public static final int define_int_gson = 2131952524;

    public static final int define_int_gsonjodatimeserialisers = 2131952525;

    public static final int define_int_guava = 2131952526;

    public static final int define_int_hawk = 2131952527;

    public static final int define_int_hellocharts = 2131952528;

    public static final int define_int_hockeyapp = 2131952529;

    public static final int define_int_httpclient_android = 2131952530;

    public static final int define_int_huawei_publisher = 2131952531;

    public static final int define_int_iab = 2131952532;

    public static final int define_int_imagepicker = 2131952533;

    public static final int define_int_intellijannotations = 2131952534;

    public static final int define_int_ion = 2131952535;

    public static final int define_int_jackson = 2131952536;

    public static final int define_int_jmdns = 2131952537;

    public static final int define_int_jodaTime = 2131952538;

    public static final int define_int_jodatimeandroid = 2131952539;

    public static final int define_int_junrar = 2131952540;

    public static final int define_int_kluent = 2131952541;

    public static final int define_int_konfetti = 2131952542;

    public static final int define_int_koptional = 2131952543;

    public static final int define_int_kotlin = 2131952544;

    public static final int define_int_kotterknife = 2131952545;

    public static final int define_int_ldialogs = 2131952546;

    public static final int define_int_libphonenumber = 2131952547;

    public static final int define_int_libsuperuser = 2131952548;

    public static final int define_int_loadsir = 2131952549;

    public static final int define_int_lokalise = 2131952550;

    public static final int define_int_loopinglayout = 2131952551;

    public static final int define_int_lottie = 2131952552;

    public static final int define_int_magisterjava = 2131952553;

    public static final int define_int_maoni = 2131952554;

    public static final int define_int_material_tap_target_prompt = 2131952555;

    public static final int define_int_materialaboutlibrary = 2131952556;

    public static final int define_int_materialbadgetextview = 2131952557;

    public static final int define_int_materialcalendarview = 2131952558;

    public static final int define_int_materialdesigndimens = 2131952559;

    public static final int define_int_materialdialogs = 2131952560;

    public static final int define_int_materialdrawerkt = 2131952561;

    public static final int define_int_materialedittext = 2131952562;

    public static final int define_int_materialicons = 2131952563;

    public static final int define_int_materialmenu = 2131952564;

    public static final int define_int_materialnumberpicker = 2131952565;

    public static final int define_int_materialpreference = 2131952566;

    public static final int define_int_materialprogressbar = 2131952567;

    public static final int define_int_materialratingbar = 2131952568;

    public static final int define_int_mixpanelandroid = 2131952569;

    public static final int define_int_mobile_ffmpeg = 2131952570;

    public static final int define_int_mockito = 2131952571;

    public static final int define_int_mosby = 2131952572;

    public static final int define_int_moshi = 2131952573;

    public static final int define_int_mpandroidchart = 2131952574;

    public static final int define_int_multidex = 2131952575;

    public static final int define_int_observablescrollview = 2131952576;

    public static final int define_int_okio = 2131952577;

    public static final int define_int_ollie = 2131952578;

    public static final int define_int_once = 2131952579;

    public static final int define_int_onesignal = 2131952580;

    public static final int define_int_parallaxscroll = 2131952581;

    public static final int define_int_paymill = 2131952582;

    public static final int define_int_pdfbox = 2131952583;

    public static final int define_int_pdfviewer = 2131952584;

    public static final int define_int_permissionsdispatcher = 2131952585;

    public static final int define_int_photoview = 2131952586;

    public static final int define_int_play_publisher = 2131952587;

    public static final int define_int_playcore = 2131952588;

    public static final int define_int_priorityjobqueue = 2131952589;

    public static final int define_int_qcircledesigntemplate = 2131952590;

    public static final int define_int_qonversion = 2131952591;

    public static final int define_int_qslide = 2131952592;

    public static final int define_int_rapiddecoder = 2131952593;

    public static final int define_int_reactivenetwork = 2131952594;

    public static final int define_int_rebound = 2131952595;

    public static final int define_int_recyclerview_v7 = 2131952596;

    public static final int define_int_recyclerviewanimators = 2131952597;

    public static final int define_int_recyclerviewsnap = 2131952598;

    public static final int define_int_retrolambda = 2131952599;

    public static final int define_int_robolectric = 2131952600;

    public static final int define_int_robotocalendarview = 2131952601;

    public static final int define_int_rxandroid = 2131952602;

    public static final int define_int_rxjava = 2131952603;

    public static final int define_int_rxkotlin = 2131952604;

    public static final int define_int_rxlifecycle = 2131952605;

    public static final int define_int_seismic = 2131952606;

    public static final int define_int_sharp = 2131952607;

    public static final int define_int_side_menu_android = 2131952608;

    public static final int define_int_simpleratingview = 2131952609;

    public static final int define_int_slf4j = 2131952610;

    public static final int define_int_smarttablayout = 2131952611;

    public static final int define_int_smsverifycatcher = 2131952612;

    public static final int define_int_snackbar = 2131952613;

    public static final int define_int_spongycastle = 2131952614;

    public static final int define_int_sshj = 2131952615;

    public static final int define_int_stephenmaterialnumberpicker = 2131952616;

    public static final int define_int_stickerview = 2131952617;

    public static final int define_int_sticky_headers_recyclerview = 2131952618;

    public static final int define_int_stickylistheaders = 2131952619;

    public static final int define_int_stream = 2131952620;

    public static final int define_int_stripe = 2131952621;

    public static final int define_int_subsamplingpdfdecoder = 2131952622;

    public static final int define_int_subsamplingscaleimageview = 2131952623;

    public static final int define_int_sugarorm = 2131952624;

    public static final int define_int_support_annotations = 2131952625;

    public static final int define_int_support_cardview = 2131952626;

    public static final int define_int_support_gridlayout = 2131952627;

    public static final int define_int_support_v4 = 2131952628;

    public static final int define_int_swipemenulistview = 2131952629;

    public static final int define_int_switchdatetimepicker = 2131952630;

    public static final int define_int_systembartint = 2131952631;

    public static final int define_int_tablayouthelper = 2131952632;

    public static final int define_int_taptargetview = 2131952633;

    public static final int define_int_textdrawable = 2131952634;

    public static final int define_int_threeten = 2131952635;

    public static final int define_int_threetenandroidbackport = 2131952636;

    public static final int define_int_toastcompat = 2131952637;

    public static final int define_int_twitter = 2131952638;

    public static final int define_int_useravatarspack = 2131952639;

    public static final int define_int_volley = 2131952640;

    public static final int define_int_volleyplus = 2131952641;

    /**
     * Last define_int entry. The group runs from 2131952439 to 2131952642, which is 204 constants.
     * Code that walks the group by range depends on both bounds.
     */
    public static final int define_int_zxing = 2131952642;

    /**
     * The define_license group starts right after the last define_int value: 2131952642 + 1 =
     * 2131952643. Its 17 entries run through 2131952659.
     */
    public static final int define_license_Apache_2_0 = 2131952643;

    /**
     * Case in these names is kept as declared. Apache_2_0 and SIL_OFL_1_1 sit among lower-case
     * names, so any lookup built from the name must match it exactly.
     */
    public static final int define_license_SIL_OFL_1_1 = 2131952644;

    public static final int define_license_al_2_0 = 2131952645;

    public static final int define_license_android_sdk = 2131952646;

    public static final int define_license_bsd_2 = 2131952647;

    public static final int define_license_bsd_3 = 2131952648;

    public static final int define_license_cc0_10 = 2131952649;

    public static final int define_license_cc20 = 2131952650;

    public static final int define_license_cc30 = 2131952651;

    public static final int define_license_cc40 = 2131952652;

    public static final int define_license_gpl_2_0 = 2131952653;

    public static final int define_license_gpl_3_0 = 2131952654;

    public static final int define_license_lgpl_2_1 = 2131952655;

    public static final int define_license_lgpl_3_0 = 2131952656;

    public static final int define_license_mit = 2131952657;

    public static final int define_license_mpl_2_0 = 2131952658;

    /**
     * Last license entry at 2131952659. The define_processor entries continue directly from here.
     */
    public static final int define_license_unlicense = 2131952659;

    /**
     * The define_processor group holds three entries, 2131952660 to 2131952662, all with the same
     * prefix.
     */
    public static final int define_processor_blink_alpha = 2131952660;

    public static final int define_processor_blink_scale = 2131952661;

    public static final int define_processor_spin = 2131952662;

    /**
     * From here on the names carry no define_ prefix. The numbering still continues without a gap,
     * so 2131952662 + 1 = 2131952663.
     */
    public static final int delete_account = 2131952663;

    public static final int delete_design_q = 2131952664;

    public static final int delete_payment_method = 2131952665;

    public static final int delete_payment_method_prompt_title = 2131952666;

    public static final int delete_project = 2131952667;

    public static final int delete_project_q = 2131952668;

    public static final int delivery = 2131952669;

    public static final int description_optional = 2131952670;

    public static final int design = 2131952671;

    public static final int design_anything = 2131952672;

    public static final int design_by_changing_images_fonts_colors_and_text_work_with_layers_and_multi_page_designs = 2131952673;

    public static final int design_q = 2131952674;

    public static final int design_social_graphics_ads_posters_flyers_and_more = 2131952675;

    public static final int designs_created = 2131952676;

    public static final int dorderio_com_enterprise = 2131952677;

    public static final int dorderio_premium_has_everything_you_need_to_design_graphics_like_a_professional = 2131952678;

    public static final int discard = 2131952679;

    public static final int discount_code = 2131952680;

    public static final int discover_more = 2131952681;

    public static final int do_not_ask_me_again = 2131952682;

    public static final int do_not_close_the_app_etc = 2131952683;

    public static final int do_not_show_this_again = 2131952684;

    public static final int do_this_later = 2131952685;

    /**
     * A name ending in _s_ or _s_q marks text that is completed with an argument at display time.
     * The constant itself holds only the identifier, not the argument count.
     */
    public static final int do_you_have_a_minute_to_make_s_perfect_for_you_q = 2131952686;

    public static final int do_you_like_s_q = 2131952687;

    public static final int do_you_love_our_app_q = 2131952688;

    public static final int do_you_really_want_to_discard_your_recent_work_on_s_q = 2131952689;

    public static final int do_you_want_to_proceed_q = 2131952690;

    public static final int document = 2131952691;

    public static final int done = 2131952692;

    public static final int dont_go_we_will_miss_each_other_too_much_etc = 2131952693;

    public static final int dont_use_enterprise_sso_q = 2131952694;

    public static final int dont_use_fonts_or_images_that_do_not_belong_to_you = 2131952695;

    public static final int dont_use_it_for_anything_illegal = 2131952696;

    public static final int double_tap_on_images_to_reposition = 2131952697;

    public static final int double_tap_on_text_to_edit = 2131952698;

    public static final int downgrade = 2131952699;

    public static final int downgrade_to_the_free_forever_plan_before_deactivating_or_deleting_your_account = 2131952700;

    public static final int download = 2131952701;

    public static final int download_as_s = 2131952702;

    public static final int download_complete = 2131952703;

    public static final int download_dorderio_for_free_etc = 2131952704;

    public static final int download_for_free = 2131952705;

    public static final int download_paused = 2131952706;

    public static final int download_pdfs_or_export_to_jpg_or_png_without_limits = 2131952707;

    public static final int download_s = 2131952708;

    public static final int download_this_design = 2131952709;

    public static final int download_watermarked_draft = 2131952710;

    public static final int downloading_file = 2131952711;

    public static final int drawer_creator_of = 2131952712;

    public static final int drawer_saved_in_brand_kit = 2131952713;

    public static final int drawer_tagged_in = 2131952714;

    public static final int drawer_toggle_test_key = 2131952715;

    public static final int drawing = 2131952716;

    public static final int duplicate_design_using_a_different_format = 2131952717;

    public static final int duration = 2131952718;

    public static final int e_mail = 2131952719;

    /**
     * In this name, d1, d2 and d3 stand for three numbered placeholders. The text needs three
     * values supplied in that order.
     */
    public static final int each_d1_page_import_uses_a_credit_etc_d1_pages_d2_to_d3_pages_etc = 2131952720;

    public static final int each_d1_page_upload_uses_a_credit_etc_d1_pages_d2_to_d3_pages_etc = 2131952721;

    public static final int each_page_takes_about_x_seconds_to_import = 2131952722;

    public static final int ease_of_use_was_less_than_expected = 2131952723;

    public static final int easily_download_and_share = 2131952724;

    public static final int easily_print_and_share = 2131952725;

    public static final int easy_to_use_social_media_scheduler = 2131952726;

    public static final int edit = 2131952727;

    public static final int edit_designs_you_created_using_premium_templates = 2131952728;

    public static final int edit_everything = 2131952729;

    public static final int edit_everything_is_a_premium_feature_etc = 2131952730;

    public static final int edit_existing_pdf_files = 2131952731;

    public static final int edit_images = 2131952732;

    public static final int edit_name = 2131952733;

    public static final int edit_pdfs_and_unlock_all_templates_with_no_limitations = 2131952734;

    public static final int edit_post = 2131952735;

    public static final int edit_profile = 2131952736;

    public static final int edit_project_settings = 2131952737;

    public static final int edit_shapes_vectors = 2131952738;

    public static final int edit_text_and_images = 2131952739;

    public static final int edit_text_layout_images_and_more = 2131952740;

    public static final int edit_videos_and_gifs = 2131952741;

    public static final int edit_your_videos_for_free_using_our_video_editor = 2131952742;

    /**
     * The editorTip entries are numbered 1 to 9 with consecutive values, 2131952743 to 2131952752.
     * The one variant, editorTip1_dorderio, takes 2131952744 and shifts every later tip up by one.
     */
    public static final int editorTip1 = 2131952743;

    public static final int editorTip1_dorderio = 2131952744;

    public static final int editorTip2 = 2131952745;

    public static final int editorTip3 = 2131952746;

    public static final int editorTip4 = 2131952747;

    public static final int editorTip5 = 2131952748;

    public static final int editorTip6 = 2131952749;

    public static final int editorTip7 = 2131952750;

    public static final int editorTip8 = 2131952751;

    public static final int editorTip9 = 2131952752;

    public static final int editor_add_button_hint = 2131952753;

    public static final int editor_customize_button_hint = 2131952754;

    public static final int editor_export_button_hint = 2131952755;

    public static final int editor_hardware_acceleration = 2131952756;

    public static final int educator = 2131952757;

    public static final int effortlessly_view_annotate_or_edit_your_document_etc = 2131952758;

    public static final int element_animations = 2131952759;

    public static final int elements = 2131952760;

    public static final int elements_can_be_stickers_etc = 2131952761;

    public static final int email_address = 2131952762;

    public static final int email_and_password_changed = 2131952763;

    public static final int email_changed = 2131952764;

    public static final int email_not_found = 2131952765;

    public static final int email_notifications = 2131952766;

    public static final int employees = 2131952767;

    public static final int end_reached = 2131952768;

    public static final int enjoy_faster_priority_processing = 2131952769;

    public static final int enter_password = 2131952770;

    public static final int enter_your_details = 2131952771;

    public static final int enter_your_link_here = 2131952772;

    public static final int enter_your_text_here = 2131952773;

    public static final int error = 2131952774;

    public static final int error_icon_content_description = 2131952775;

    public static final int established = 2131952776;

    public static final int estimated_total = 2131952777;

    public static final int everything_we_listed_above_and_more_etc = 2131952778;

    public static final int everything_we_listed_above_and_more_youll_be_able_to_access_all_premium_templates_etc = 2131952779;

    public static final int everything_you_need_on_one_platform = 2131952780;

    public static final int existing_user_q = 2131952781;

    public static final int exit = 2131952782;

    public static final int expand_button_title = 2131952783;

    public static final int expiry_date_hint = 2131952784;

    public static final int expiry_label_short = 2131952785;

    public static final int explore = 2131952786;

    public static final int explore_and_edit_thousands_of_visually_stunning_templates_etc = 2131952787;

    public static final int explore_our_automated_collection_now = 2131952788;

    public static final int explore_our_designs = 2131952789;

    public static final int explore_our_designs_all_free = 2131952790;

    public static final int export = 2131952791;

    public static final int export_as_s = 2131952792;

    public static final int exposed_dropdown_menu_content_description = 2131952793;

    /**
     * ext_support_lib_version and fastadapter_lib_version are string identifiers in the same
     * sequence as the rest. Only the resource they point to holds the version text.
     */
    public static final int ext_support_lib_version = 2131952794;

    public static final int extra_bonus_edit_pdf_files_using_the_pdf_editor_app_by_dorderio_valued_at_s_per_year = 2131952795;

    public static final int fab_transformation_scrim_behavior = 2131952796;

    public static final int fab_transformation_sheet_behavior = 2131952797;

    public static final int facebook = 2131952798;

    /**
     * Like every constant here, this is only an integer identifier. The string it refers to is not
     * held in this class.
     */
    public static final int facebook_app_id = 2131952799;

    public static final int facebook_client_token = 2131952800;

    public static final int facebook_friends_loaded = 2131952801;

    public static final int facebook_page = 2131952802;

    public static final int fade = 2131952803;

    public static final int failed_to_create_project_from_template_please_contact_s = 2131952804;

    public static final int failed_to_download_s = 2131952805;

    public static final int failed_to_import_s = 2131952806;

    public static final int failed_to_load_image = 2131952807;

    public static final int failed_to_process_s = 2131952808;

    public static final int failed_to_send_through_your_message = 2131952809;

    public static final int failed_to_upload_s = 2131952810;

    public static final int failed_to_upload_selected_image_please_try_again = 2131952811;

    public static final int fallback_menu_item_copy_link = 2131952812;

    public static final int fallback_menu_item_open_in_browser = 2131952813;

    public static final int fallback_menu_item_share_link = 2131952814;

    public static final int family = 2131952815;

    public static final int fastadapter_lib_version = 2131952816;

    public static final int faster_priority_processing = 2131952817;

    public static final int fcm_fallback_notification_channel_label = 2131952818;

    public static final int featured_in_1000s_of_publications_around_the_globe = 2131952819;

    public static final int federal_tax_id = 2131952820;

    public static final int fetching_file_s = 2131952821;

    public static final int fields = 2131952822;

    public static final int file_was_moved_removed_or_renamed = 2131952823;

    public static final int files = 2131952824;

    public static final int fill_out_and_sign = 2131952825;

    public static final int fill_out_forms = 2131952826;

    public static final int fill_sign_and_annotate = 2131952827;

    public static final int fill_sign_and_annotate_mode = 2131952828;

    public static final int filter_by = 2131952829;

    public static final int filter_by_category = 2131952830;

    public static final int filters = 2131952831;

    public static final int finally_return_here_and_tap_save_to_prevent_losing_all_your_work = 2131952832;

    public static final int find_friends = 2131952833;

    public static final int find_images = 2131952834;

    public static final int find_the_perfect_asset_for_your_next_project = 2131952835;

    public static final int find_this_element_in_the_editor_by_tapping_on_elements_and_then_s = 2131952836;

    /**
     * Last constant in the class, at 2131952837. From the first entry that spans 2131952837 -
     * 2131952439 + 1 = 399 consecutive values with no gaps.
     */
    public static final int find_this_element_in_the_editor_by_tapping_on_elements_etc = 2131952837;

// String resource identifiers.
    /**
     * These are compile-time constants, so every class that reads one gets the number copied into
     * its own bytecode. If a value here changes, each class that uses it must be recompiled, or it
     * keeps the old number and resolves a different resource. Values rise by exactly one per
     * entry, in name order. For example, finish is 2131952838 + 4 = 2131952842, the fifth entry.
     * So adding or removing a name shifts every later value. These numbers are meant to come out
     * of the resource build, not to be edited by hand.
     */
    public static final int find_this_image_in_the_editor_by_tapping_on_images_and_then_s = 2131952838;
    public static final int find_this_image_in_the_editor_by_tapping_on_images_etc = 2131952839;
    public static final int find_this_whole_set_of_elements_in_the_editor_by_tapping_on_elements_and_then_s = 2131952840;
    public static final int find_this_whole_set_of_elements_in_the_editor_by_tapping_on_elements_etc = 2131952841;
    /**
     * Names differing only by a suffix, such as finish, finish_editing and
     * finish_editing_and_go_back_q, are separate resources with their own IDs. Choosing the wrong
     * one changes which text is shown, and nothing fails at compile time.
     */
    public static final int finish = 2131952842;
    public static final int finish_editing = 2131952843;
    public static final int finish_editing_and_go_back_q = 2131952844;
    public static final int finish_setting_up_your_account = 2131952845;
    public static final int finished = 2131952846;
    /**
     * Some identifiers, like this one and the api_key and app_id entries further down, point at
     * configuration strings rather than display text. Looking one up returns whatever the resource
     * build supplied. This class holds only the numeric ID, never the value itself.
     */
    public static final int firebase_database_url = 2131952847;
    public static final int first_name = 2131952848;
    public static final int first_selected = 2131952849;
    public static final int first_tell_us_about_what_you_do = 2131952850;
    public static final int fix = 2131952851;
    public static final int fix_crashes_or_errors = 2131952852;
    public static final int flurry_api_key = 2131952853;
    public static final int follow = 2131952854;
    public static final int follow_request_sent = 2131952855;
    public static final int follow_s1_on_s2 = 2131952856;
    public static final int follow_us_on_twitter = 2131952857;
    public static final int followers = 2131952858;
    public static final int following = 2131952859;
    public static final int following_and_adding = 2131952860;
    public static final int font = 2131952861;
    public static final int font_language_s = 2131952862;
    public static final int fonts = 2131952863;
    public static final int footage = 2131952864;
    public static final int for_only_s = 2131952865;
    public static final int for_simple_and_quick_text_editing_try_it_now = 2131952866;
    public static final int forever_alone = 2131952867;
    public static final int forgot_password = 2131952868;
    public static final int forgot_your_password_q = 2131952869;
    public static final int format_name_empty = 2131952870;
    public static final int format_settings_override = 2131952871;
    /**
     * The formatmenu entries stay in plain character order, so numeric-looking suffixes do not
     * sort by size. For example, formatmenu26200 (2131952897) comes after formatmenu250924
     * (2131952896). Code must not rely on any numeric relation between the suffix and the ID.
     */
    public static final int formatmenu125201 = 2131952872;
    public static final int formatmenu204433 = 2131952873;
    public static final int formatmenu212190 = 2131952874;
    public static final int formatmenu212191 = 2131952875;
    public static final int formatmenu212192 = 2131952876;
    public static final int formatmenu212194 = 2131952877;
    public static final int formatmenu212199 = 2131952878;
    public static final int formatmenu212200 = 2131952879;
    public static final int formatmenu212201 = 2131952880;
    public static final int formatmenu212202 = 2131952881;
    public static final int formatmenu212204 = 2131952882;
    public static final int formatmenu212243 = 2131952883;
    public static final int formatmenu212245 = 2131952884;
    public static final int formatmenu212246 = 2131952885;
    public static final int formatmenu212247 = 2131952886;
    public static final int formatmenu212249 = 2131952887;
    public static final int formatmenu212805 = 2131952888;
    public static final int formatmenu212808 = 2131952889;
    public static final int formatmenu212813 = 2131952890;
    public static final int formatmenu212814 = 2131952891;
    public static final int formatmenu212815 = 2131952892;
    public static final int formatmenu213059 = 2131952893;
    public static final int formatmenu224199 = 2131952894;
    public static final int formatmenu230724 = 2131952895;
    public static final int formatmenu250924 = 2131952896;
    public static final int formatmenu26200 = 2131952897;
    public static final int formatmenu283273 = 2131952898;
    public static final int formatmenu283688 = 2131952899;
    public static final int formatmenu283714 = 2131952900;
    public static final int formatmenu283750 = 2131952901;
    public static final int formatmenu289604 = 2131952902;
    public static final int formatmenu289630 = 2131952903;
    public static final int formatmenu289631 = 2131952904;
    public static final int formatmenu289649 = 2131952905;
    public static final int formatmenu289651 = 2131952906;
    public static final int formatmenu290253 = 2131952907;
    public static final int formatmenu49198 = 2131952908;
    public static final int formatmenu91685 = 2131952909;
    /**
     * Letter suffixes also sort by character, not by size: formatmenua10 and formatmenua11 come
     * before formatmenua4. The IDs follow that same order, 2131952910 to 2131952912.
     */
    public static final int formatmenua10 = 2131952910;
    public static final int formatmenua11 = 2131952911;
    public static final int formatmenua4 = 2131952912;
    public static final int formatmenua4_letter_0 = 2131952913;
    public static final int formatmenua4_resume = 2131952914;
    public static final int formatmenua6 = 2131952915;
    public static final int formatmenua7 = 2131952916;
    public static final int formatmenua8 = 2131952917;
    public static final int formatmenua9 = 2131952918;
    public static final int formatmenuadverts_square = 2131952919;
    public static final int formatmenualbum_cover_3 = 2131952920;
    public static final int formatmenuaward_a4 = 2131952921;
    public static final int formatmenuaward_certificates = 2131952922;
    public static final int formatmenubi_fold_a5 = 2131952923;
    public static final int formatmenubi_fold_half_letter = 2131952924;
    public static final int formatmenubio_link_websites = 2131952925;
    public static final int formatmenublog_headers_large_1 = 2131952926;
    public static final int formatmenublog_headers_large_2 = 2131952927;
    public static final int formatmenubusiness_card = 2131952928;
    public static final int formatmenubusiness_card_us = 2131952929;
    public static final int formatmenucap = 2131952930;
    public static final int formatmenucertificates = 2131952931;
    public static final int formatmenudigital_card = 2131952932;
    public static final int formatmenuebay_cover = 2131952933;
    public static final int formatmenuebook_cover = 2131952934;
    public static final int formatmenuemail_signature = 2131952935;
    public static final int formatmenuenvelope = 2131952936;
    public static final int formatmenuetsy = 2131952937;
    public static final int formatmenufacebook = 2131952938;
    public static final int formatmenufacebook_1 = 2131952939;
    public static final int formatmenufacebook_2 = 2131952940;
    public static final int formatmenufacebook_7 = 2131952941;
    public static final int formatmenufacebook_square = 2131952942;
    public static final int formatmenuflyer_a5 = 2131952943;
    public static final int formatmenuflyer_dl = 2131952944;
    public static final int formatmenuflyers_2 = 2131952945;
    public static final int formatmenufolder = 2131952946;
    public static final int formatmenufull_banner = 2131952947;
    public static final int formatmenufun_seasonal_moodboard = 2131952948;
    public static final int formatmenufun_seasonal_planner = 2131952949;
    public static final int formatmenugoogle = 2131952950;
    public static final int formatmenuhalf_banner = 2131952951;
    public static final int formatmenuhalf_page = 2131952952;
    public static final int formatmenuheader = 2131952953;
    public static final int formatmenuid_cards = 2131952954;
    public static final int formatmenuinfographics_1 = 2131952955;
    public static final int formatmenuinfographics_2 = 2131952956;
    public static final int formatmenuinstagram = 2131952957;
    public static final int formatmenuinstagram_2 = 2131952958;
    public static final int formatmenuinstagram_3 = 2131952959;
    public static final int formatmenuinstagram_highlight = 2131952960;
    public static final int formatmenuinstagram_stories = 2131952961;
    public static final int formatmenuinvite = 2131952962;
    public static final int formatmenuinvoice_a5 = 2131952963;
    public static final int formatmenuinvoice_us_letter = 2131952964;
    public static final int formatmenulabel_standard = 2131952965;
    public static final int formatmenulabel_us = 2131952966;
    public static final int formatmenularge_mobile = 2131952967;
    public static final int formatmenularge_rectangle = 2131952968;
    public static final int formatmenuleaderboard = 2131952969;
    public static final int formatmenuletterheads_a4 = 2131952970;
    public static final int formatmenuletterheads_us_letter = 2131952971;
    public static final int formatmenulinkedin = 2131952972;
    public static final int formatmenulinkedin_1 = 2131952973;
    public static final int formatmenulinkedin_4 = 2131952974;
    public static final int formatmenulogo = 2131952975;
    public static final int formatmenumagazine_standard = 2131952976;
    public static final int formatmenumagazine_us_letter = 2131952977;
    public static final int formatmenumarketing_wattpad = 2131952978;
    public static final int formatmenumedium_rectangle = 2131952979;
    public static final int formatmenumenu_a4 = 2131952980;
    public static final int formatmenumenus = 2131952981;
    public static final int formatmenumoodboard_us = 2131952982;
    public static final int formatmenumug = 2131952983;
    public static final int formatmenunewsletter_a4 = 2131952984;
    public static final int formatmenunewsletter_us_letter = 2131952985;
    public static final int formatmenupen = 2131952986;
    public static final int formatmenupinterest = 2131952987;
    public static final int formatmenuplanner_us = 2131952988;
    public static final int formatmenupostcard_4 = 2131952989;
    public static final int formatmenuposters = 2131952990;
    public static final int formatmenuposters_3 = 2131952991;
    public static final int formatmenuposters_us = 2131952992;
    public static final int formatmenupresentation = 2131952993;
    public static final int formatmenuprice_list_us_letter = 2131952994;
    public static final int formatmenupricelist = 2131952995;
    public static final int formatmenuprint = 2131952996;
    public static final int formatmenureal_estate_flyers = 2131952997;
    public static final int formatmenuskyscraper = 2131952998;
    public static final int formatmenusmall_us = 2131952999;
    public static final int formatmenusnapchat_geofilter = 2131953000;
    public static final int formatmenusoundcloud = 2131953001;
    public static final int formatmenusquare_button = 2131953002;
    public static final int formatmenusquare_invite = 2131953003;
    public static final int formatmenustandard = 2131953004;
    public static final int formatmenut_shirt = 2131953005;
    public static final int formatmenutag_standard = 2131953006;
    public static final int formatmenutag_us = 2131953007;
    public static final int formatmenutitles = 2131953008;
    public static final int formatmenutri_fold_a4 = 2131953009;
    public static final int formatmenutri_fold_half_letter = 2131953010;
    public static final int formatmenutumblr = 2131953011;
    public static final int formatmenutwitch_1 = 2131953012;
    public static final int formatmenutwitch_2 = 2131953013;
    public static final int formatmenutwitch_header = 2131953014;
    public static final int formatmenutwitter = 2131953015;
    public static final int formatmenutwitter_1 = 2131953016;
    public static final int formatmenutwitter_5 = 2131953017;
    public static final int formatmenuus = 2131953018;
    public static final int formatmenuus_letter_0 = 2131953019;
    public static final int formatmenuus_resume = 2131953020;
    /**
     * This name is referenced exactly as it is spelled. Changing the spelling here without
     * changing the resource name would break the link between the two.
     */
    public static final int formatmenuus_stantard = 2131953021;
    public static final int formatmenuvision_board = 2131953022;
    public static final int formatmenuvisionboard_us = 2131953023;
    public static final int formatmenuvoucher_a5 = 2131953024;
    public static final int formatmenuvoucher_junior_label = 2131953025;
    public static final int formatmenuweb_banners = 2131953026;
    public static final int formatmenuwedding_invites = 2131953027;
    public static final int formatmenuwide_skyscraper_1 = 2131953028;
    public static final int formatmenuyoutube = 2131953029;
    public static final int formatmenuyoutube_thumbnail = 2131953030;
    public static final int formatmenuzoom_background = 2131953031;
    /**
     * The formatstandardgroup and formatstandardtype entries form their own run, right after the
     * formatmenu run ends at 2131953031. Their numbering begins at 2131953032.
     */
    public static final int formatstandardgroupbanner_ads = 2131953032;
    public static final int formatstandardgroupprint = 2131953033;
    public static final int formatstandardgroupsocial_network = 2131953034;
    public static final int formatstandardgroupsocial_post = 2131953035;
    public static final int formatstandardgroupweb = 2131953036;
    public static final int formatstandardtypea2 = 2131953037;
    public static final int formatstandardtypea3 = 2131953038;
    public static final int formatstandardtypea4 = 2131953039;
    public static final int formatstandardtypea5 = 2131953040;
    public static final int formatstandardtypea6 = 2131953041;
    public static final int formatstandardtypea7 = 2131953042;
    public static final int formatstandardtypea8 = 2131953043;
    public static final int formatstandardtypebanner = 2131953044;
    public static final int formatstandardtypebook_cover = 2131953045;
    public static final int formatstandardtypebusiness_card_standard = 2131953046;
    public static final int formatstandardtypebusiness_card_us_size = 2131953047;
    public static final int formatstandardtypedl = 2131953048;
    public static final int formatstandardtypedoor_hanger = 2131953049;
    public static final int formatstandardtypeenvelope = 2131953050;
    public static final int formatstandardtypeetsy_cover = 2131953051;
    public static final int formatstandardtypefacebook = 2131953052;
    public static final int formatstandardtypefacebook_event_cover = 2131953053;
    public static final int formatstandardtypefacebook_page_cover = 2131953054;
    public static final int formatstandardtypefacebook_profile_cover = 2131953055;
    public static final int formatstandardtypefolder = 2131953056;
    public static final int formatstandardtypefull_banner = 2131953057;
    public static final int formatstandardtypehalf_banner = 2131953058;
    public static final int formatstandardtypehalf_page = 2131953059;
    public static final int formatstandardtypeinstagram = 2131953060;
    public static final int formatstandardtypeinstagram_landscape = 2131953061;
    public static final int formatstandardtypeinstagram_portrait = 2131953062;
    public static final int formatstandardtypeinstagram_story = 2131953063;
    public static final int formatstandardtypelandscape = 2131953064;
    public static final int formatstandardtypelarge_mobile_banner = 2131953065;
    public static final int formatstandardtypelarge_rectangle = 2131953066;
    public static final int formatstandardtypeleaderboard = 2131953067;
    public static final int formatstandardtypelinkedin_background = 2131953068;
    public static final int formatstandardtypemedium_rectangle = 2131953069;
    public static final int formatstandardtypephone = 2131953070;
    public static final int formatstandardtypepinterest = 2131953071;
    public static final int formatstandardtypeportrait = 2131953072;
    public static final int formatstandardtypepostcard = 2131953073;
    public static final int formatstandardtypepostcard_us_small = 2131953074;
    public static final int formatstandardtypepostcard_us_standard = 2131953075;
    public static final int formatstandardtyperectangle_ad = 2131953076;
    public static final int formatstandardtypeskyscraper = 2131953077;
    public static final int formatstandardtypeslide = 2131953078;
    public static final int formatstandardtypesmall_square_ad = 2131953079;
    public static final int formatstandardtypesnapchat_story = 2131953080;
    public static final int formatstandardtypesquare = 2131953081;
    public static final int formatstandardtypesquare_ad = 2131953082;
    public static final int formatstandardtypesquare_button = 2131953083;
    public static final int formatstandardtypetall = 2131953084;
    public static final int formatstandardtypetumblr = 2131953085;
    public static final int formatstandardtypetwitter = 2131953086;
    public static final int formatstandardtypetwitter_ad = 2131953087;
    public static final int formatstandardtypetwitter_header = 2131953088;
    public static final int formatstandardtypeus_half_letter = 2131953089;
    public static final int formatstandardtypeus_legal = 2131953090;
    public static final int formatstandardtypeus_letter = 2131953091;
    public static final int formatstandardtypewide = 2131953092;
    public static final int formatstandardtypewide_skyscraper = 2131953093;
    public static final int formatstandardtypewidescreen = 2131953094;
    public static final int formatstandardtypeyoutube_channel_art = 2131953095;
    public static final int formatstandardtypeyoutube_thumbnail = 2131953096;
    public static final int forms_docs_and_contracts_on_the_go = 2131953097;
    public static final int found_a_better_alternative = 2131953098;
    public static final int found_a_cheaper_alternative = 2131953099;
    public static final int found_existing_project_named_s_edit_existing_project_or_import_new_q = 2131953100;
    public static final int founder_ceo = 2131953101;
    public static final int fpx_bank_offline = 2131953102;
    public static final int free = 2131953103;
    public static final int free_forever = 2131953104;
    public static final int free_selection = 2131953105;
    public static final int free_trial = 2131953106;
    public static final int free_trial_disclaimer = 2131953107;
    public static final int freelancer = 2131953108;
    public static final int friends = 2131953109;
    public static final int from_your_computer_tablet_or_phone = 2131953110;
    public static final int full_access_to_hundreds_plus_royalty_free_fonts_that_you_can_use_with_no_limitations = 2131953111;
    public static final int full_name = 2131953112;
    public static final int fullscreen = 2131953113;
    public static final int fully_edit_any_pdf_etc = 2131953114;
    public static final int fully_edit_pdf_files = 2131953115;
    public static final int gallery = 2131953116;
    /**
     * Mixed-case names like this one keep their case in the field name, because Java identifiers
     * are case-sensitive. Callers must match the case exactly.
     */
    public static final int gcm_defaultSenderId = 2131953117;
    public static final int generating_design_preview = 2131953118;
    public static final int get_a_business_solution = 2131953119;
    public static final int get_access_to_1000s_of_premium_templates = 2131953120;
    public static final int get_access_to_an_ever_growing_library_of_templates = 2131953121;
    public static final int get_access_to_an_ever_growing_library_of_templates_etc = 2131953122;
    public static final int get_all_pro_plus_features = 2131953123;
    public static final int get_completely_free_access_when_you_upgrade_to_dorderio_pro_plus = 2131953124;
    public static final int get_dorderio_for_free = 2131953125;
    public static final int get_dorderio_pro_plus = 2131953126;
    public static final int get_it_now = 2131953127;
    public static final int get_lifetime_access = 2131953128;
    public static final int get_print_ready = 2131953129;
    public static final int get_private_link = 2131953130;
    public static final int get_pro_plus = 2131953131;
    public static final int get_pro_plus_at_d_percent_off = 2131953132;
    public static final int get_s_pro_plus = 2131953133;
    public static final int get_started = 2131953134;
    public static final int get_started_for_free = 2131953135;
    public static final int get_started_with_elements = 2131953136;
    public static final int get_started_with_images = 2131953137;
    public static final int get_started_with_text = 2131953138;
    public static final int get_started_with_videos = 2131953139;
    public static final int get_the_app = 2131953140;
    public static final int get_the_new_version = 2131953141;
    public static final int get_the_perfect_photos = 2131953142;
    public static final int give_feedback_or_report_copyright_infringement = 2131953143;
    public static final int global = 2131953144;
    public static final int go_action = 2131953145;
    public static final int go_back = 2131953146;
    public static final int go_back_to_previous_versions_of_your_designs = 2131953147;
    public static final int go_premium = 2131953148;
    public static final int go_pro_plus = 2131953149;
    public static final int go_to_pdf_editor = 2131953150;
    public static final int go_to_profile = 2131953151;
    public static final int go_to_s = 2131953152;
    public static final int google_api_key = 2131953153;
    public static final int google_app_id = 2131953154;
    public static final int google_crash_reporting_api_key = 2131953155;
    public static final int google_fonts = 2131953156;
    public static final int google_images = 2131953157;
    public static final int google_pay = 2131953158;
    public static final int google_sign_in_unavailable_description = 2131953159;
    public static final int google_sign_in_unavailable_title = 2131953160;
    public static final int google_storage_bucket = 2131953161;
    public static final int google_web_fonts_api_key = 2131953162;
    public static final int gradients = 2131953163;
    public static final int graphic_maker_and_design_creator = 2131953164;
    public static final int great_let_other_people_know_of_your_opinion = 2131953165;
    public static final int great_now_lets_learn_about_the_business_you_work_for = 2131953166;
    public static final int great_now_lets_learn_about_the_your_not_for_profit = 2131953167;
    public static final int great_now_lets_learn_about_your_business = 2131953168;
    public static final int great_now_lets_learn_about_your_projects = 2131953169;
    public static final int great_your_images_are_now_high_quality = 2131953170;
    public static final int green = 2131953171;
    public static final int has_just_me = 2131953172;
    public static final int hashtag = 2131953173;
    public static final int have_your_entered_your_email_correctly_q = 2131953174;
    public static final int healthcare_professional = 2131953175;
    public static final int height = 2131953176;
    public static final int height_abbreviated = 2131953177;
    public static final int help = 2131953178;
    public static final int help_center = 2131953179;
    public static final int help_missing_characters = 2131953180;
    public static final int help_missing_fonts = 2131953181;
    public static final int help_slow_editor_or_glitches = 2131953182;
    public static final int hey_s_has_shared_a_design_with_you = 2131953183;
    public static final int hi_s = 2131953184;
    public static final int hi_there = 2131953185;
    /**
     * Not every entry here holds user-facing wording. This one shares the same numbering as the
     * display strings. Its ID is still just the next integer, 2131953186.
     */
    public static final int hide_bottom_view_on_scroll_behavior = 2131953186;
    public static final int high_quality = 2131953187;
    public static final int high_resolution_print_quality = 2131953188;
    public static final int highlight_text = 2131953189;
    public static final int highlight_your_most_valued_features_etc = 2131953190;
    public static final int hmm = 2131953191;
    public static final int holy_moly_the_pdf_you_imported_is_not_responding = 2131953192;
    public static final int host = 2131953193;
    public static final int how_new_is_the_business_q = 2131953194;
    public static final int how_new_is_the_organization_q = 2131953195;
    public static final int how_well_was_your_pdf_processed_q = 2131953196;
    public static final int hue = 2131953197;
    public static final int hundred_percent_royalty_free = 2131953198;
    public static final int hundreds_of_extra_fonts_that_you_can_use_without_worrying_about_licenses = 2131953199;
    public static final int hundreds_plus_extra_fonts = 2131953200;
    public static final int hyperlinks = 2131953201;
    public static final int i_accept_the_s_terms_of_service = 2131953202;
    public static final int i_accept_the_terms_and_conditions_of_using_s = 2131953203;
    public static final int i_agree_to_the_s_terms_of_use = 2131953204;
    public static final int i_am_claiming_copyright_infringement_as_owner_or_representative = 2131953205;
    public static final int i_am_cutting_down_on_expenses = 2131953206;
    public static final int i_am_set_up_as = 2131953207;
    public static final int i_authorize_you_to_check_my_project_to_investigate_this_further = 2131953208;
    public static final int i_did_not_use_the_premium_features = 2131953209;
    public static final int i_found_this_ios_and_android_pdf_editor_app_that_allows_you_to_edit_every_single_element_of_a_pdf_file = 2131953210;
    public static final int i_have_a_code = 2131953211;
    public static final int i_have_the_rights_to_use_all_fonts_in_all_pdf_files_etc = 2131953212;
    public static final int i_have_the_rights_to_use_all_fonts_in_all_pdf_files_that_i_will_ever_upload = 2131953213;
    public static final int i_have_the_rights_to_use_all_fonts_in_this_pdf = 2131953214;
    public static final int i_have_the_rights_to_use_this_font_etc = 2131953215;
    public static final int i_italic = 2131953216;
    public static final int i_understand_the_s1_privacy_policy_its_super_simple_s1_check_it_out = 2131953217;
    public static final int i_upgraded_for_a_one_time_project_only = 2131953218;
    public static final int i_want_to_be_able_to_change_colors_etc = 2131953219;
    public static final int i_want_to_create_content_for = 2131953220;
    public static final int i_want_to_create_content_for_s = 2131953221;
    /**
     * This is the last ID in the list. Its value, 2131953222, equals the first value plus 384, one
     * step for each entry after the first.
     */
    public static final int i_want_to_create_content_for_s_to_help_me_with = 2131953222;

/**
 * Every field is a static final int initialised with a literal, so each one is a compile-time
 * constant. Java copies such values into any class that reads them at compile time. If a value
 * here changes, every class that uses it must be recompiled, or it keeps the old number. The class
 * is final and declares only these constants, so nothing can extend it or add state to it.
 */
  /**
   * The values rise by exactly one from field to field, in the same order as the field names sort.
   * For example, this field holds 0x7f130647 and the next holds 0x7f130648. Any code that relies
   * on that order, or on two fields being adjacent, breaks if one field is inserted, removed or
   * renumbered on its own. Every value in the class is distinct, and that must stay true. If two
   * names shared a number, a lookup by either name would reach the same entry with no error.
   */
  public static final int i_wont_use_the_app_for_illegal_purposes_etc=0x7f130647;
  public static final int icon=0x7f130648;
  public static final int icon_content_description=0x7f130649;
  public static final int iconics_lib_version=0x7f13064a;
  public static final int icons=0x7f13064b;
  public static final int icons_and_vectors=0x7f13064c;
  public static final int ideal_for_filling_and_signing_forms_and_annotating_pdfs=0x7f13064d;
  public static final int if_known_please_tell_us_the_steps_we_can_take_to_reproduce_the_issue=0x7f13064e;
  public static final int if_not_tap_ok_to_add_the_sticker_as_an_image_etc=0x7f13064f;
  public static final int if_possible_please_send_us_a_link_to_the_original_files_used_to_create_the_pdf=0x7f130650;
  public static final int if_that_doesnt_help_or_the_problem_reoccurs_please_contact_the_manufacturer_s3=0x7f130651;
  public static final int if_this_doesnt_help_please_select_an_alternative_font_for_this_text=0x7f130652;
  public static final int if_you_are_having_trouble_locating_the_email_please_check_the_junk_folder=0x7f130653;
  public static final int if_you_are_stuck_with_any_pdf_files_that_you_want_to_change_be_sure_to_check_it_out=0x7f130654;
  /**
   * The short names in this stretch (ignore, icon, image, keep, label and others) are ordinary
   * identifiers. Their place in the sequence comes only from sorting, not from any grouping by
   * meaning.
   */
  public static final int ignore=0x7f130655;
  public static final int ill_do_it_later=0x7f130656;
  public static final int illustrations=0x7f130657;
  public static final int image=0x7f130658;
  public static final int image_requires_storage_permission=0x7f130659;
  public static final int imagery=0x7f13065a;
  public static final int images=0x7f13065b;
  public static final int import_a_pdf=0x7f13065c;
  public static final int import_and_edit=0x7f13065d;
  public static final int import_and_edit_any_of_your_pdf_files=0x7f13065e;
  public static final int import_and_edit_pdfs_with_no_limitations=0x7f13065f;
  public static final int import_as_many_pdfs_as_you_like=0x7f130660;
  public static final int import_bigger_files=0x7f130661;
  public static final int import_edit_and_download_as_many_pdfs_as_you_like=0x7f130662;
  public static final int import_elements_from_your_psd_and_pdf_files=0x7f130663;
  public static final int import_now=0x7f130664;
  public static final int import_or_create=0x7f130665;
  public static final int import_pdf=0x7f130666;
  public static final int import_this_pdf_q=0x7f130667;
  public static final int in_design=0x7f130668;
  public static final int in_out_duration=0x7f130669;
  public static final int in_progress=0x7f13066a;
  public static final int include_screenshot=0x7f13066b;
  public static final int included_in_plan=0x7f13066c;
  public static final int included_with_your_s_pro_plus_subscription=0x7f13066d;
  public static final int incomplete_expiry_date=0x7f13066e;
  public static final int incorrect_password=0x7f13066f;
  public static final int indeterminate=0x7f130670;
  public static final int industry=0x7f130671;
  public static final int insert_new=0x7f130672;
  public static final int instagram=0x7f130673;
  public static final int instagram_coming_soon=0x7f130674;
  public static final int instagram_key=0x7f130675;
  public static final int instant_background_remover=0x7f130676;
  public static final int insufficient_memory_please_close_other_apps_and_retry=0x7f130677;
  public static final int insufficient_storage_space_please_free_up_at_least_d_mb=0x7f130678;
  public static final int international=0x7f130679;
  public static final int invalid_card_number=0x7f13067a;
  public static final int invalid_cvc=0x7f13067b;
  public static final int invalid_discount_code=0x7f13067c;
  public static final int invalid_expiry_month=0x7f13067d;
  public static final int invalid_expiry_year=0x7f13067e;
  public static final int invalid_shipping_information=0x7f13067f;
  public static final int invalid_unit=0x7f130680;
  public static final int invalid_upi_id=0x7f130681;
  public static final int invalid_zip=0x7f130682;
  public static final int invite=0x7f130683;
  public static final int invite_by_email=0x7f130684;
  public static final int invite_email_message=0x7f130685;
  public static final int invite_friends_by_email=0x7f130686;
  public static final int invite_friends_family_and_teammates_to_collaborate_etc=0x7f130687;
  public static final int invite_via_any_other_app=0x7f130688;
  public static final int invited=0x7f130689;
  public static final int invited_users_can_import_and_fully_edit_unlimited_pdfs=0x7f13068a;
  public static final int invited_users_get_everything_included_in_pro_plus=0x7f13068b;
  public static final int is_this_really_a_font_q=0x7f13068c;
  public static final int it_didnt_meet_my_needs=0x7f13068d;
  public static final int it_specialist=0x7f13068e;
  public static final int it_will_help_if_you_can_tell_us_what_you_found_difficult=0x7f13068f;
  public static final int item_view_role_description=0x7f130690;
  public static final int ive_already_double_checked_for_spelling_mistakes_etc=0x7f130691;
  public static final int job_hunting=0x7f130692;
  public static final int job_title=0x7f130693;
  public static final int join_over_x_million_people_and_y_thousand_businesses_using_dorderio_etc=0x7f130694;
  public static final int join_s_design_team=0x7f130695;
  public static final int join_the_4_million_plus_people_using_dorderio_etc=0x7f130696;
  public static final int jpg_description=0x7f130697;
  public static final int just_me=0x7f130698;
  public static final int keep=0x7f130699;
  public static final int keep_your_brand_consistent_with_template_restrictions=0x7f13069a;
  public static final int key_account=0x7f13069b;
  public static final int key_app=0x7f13069c;
  public static final int key_cancel_subscription=0x7f13069d;
  public static final int key_change_language=0x7f13069e;
  public static final int key_company=0x7f13069f;
  public static final int key_credits=0x7f1306a0;
  public static final int key_custom_tabs=0x7f1306a1;
  public static final int key_deactivate_profile=0x7f1306a2;
  public static final int key_delete_account=0x7f1306a3;
  public static final int key_edit_profile=0x7f1306a4;
  /**
   * The key_ fields continue the same consecutive run as the plain text fields around them.
   * Nothing in the numbering sets them apart, so treat them like any other entry when renumbering.
   */
  public static final int key_editor_js_base_url=0x7f1306a5;
  public static final int key_email_notifications=0x7f1306a6;
  public static final int key_generated_device_id=0x7f1306a7;
  public static final int key_learned_drawer=0x7f1306a8;
  public static final int key_licenses=0x7f1306a9;
  public static final int key_log_in=0x7f1306aa;
  public static final int key_log_out=0x7f1306ab;
  public static final int key_paper_measurement_unit=0x7f1306ac;
  public static final int key_payment=0x7f1306ad;
  public static final int key_plan=0x7f1306ae;
  public static final int key_preference_screen=0x7f1306af;
  public static final int key_preference_targets=0x7f1306b0;
  public static final int key_private_profile=0x7f1306b1;
  public static final int key_spacing=0x7f1306b2;
  public static final int key_upgrade=0x7f1306b3;
  /**
   * The field named key_version_code is an int identifier like all the others here. Its value is
   * not a version number, so never compare it with one.
   */
  public static final int key_version_code=0x7f1306b4;
  public static final int label=0x7f1306b5;
  public static final int labeled_for_reuse=0x7f1306b6;
  public static final int landscape=0x7f1306b7;
  public static final int language=0x7f1306b8;
  public static final int last_name=0x7f1306b9;
  public static final int last_selected=0x7f1306ba;
  public static final int latin=0x7f1306bb;
  public static final int latin_extended=0x7f1306bc;
  public static final int layers=0x7f1306bd;
  public static final int layers_in_selection=0x7f1306be;
  public static final int layers_in_selection_or_whole_design=0x7f1306bf;
  public static final int learn_more=0x7f1306c0;
  public static final int leave_as_is=0x7f1306c1;
  public static final int legal=0x7f1306c2;
  public static final int legal_professional=0x7f1306c3;
  public static final int let_others_edit_your_templates_without_ever_changing_the_original=0x7f1306c4;
  public static final int let_us_know_about_the_last_thing_you_did_before_the_app_crashed_etc=0x7f1306c5;
  public static final int lets_add_some_placeholder_text=0x7f1306c6;
  public static final int lets_choose_a_password_for_your_account=0x7f1306c7;
  public static final int lets_create_your_account=0x7f1306c8;
  public static final int lets_learn_more_about_you=0x7f1306c9;
  public static final int lets_make_your_pdf_file_fully_editable=0x7f1306ca;
  /**
   * The field named library is a single entry. It sorts before all the library_ fields because it
   * has no suffix, and it takes the value just before the first of them, 0x7f1306cb against
   * 0x7f1306cc.
   */
  public static final int library=0x7f1306cb;
  /**
   * From here on, each library_ name follows the pattern library_, then a group name, then an
   * attribute name. The entries for one group are contiguous and sorted by attribute. For example,
   * AboutLibraries runs from 0x7f1306cc (author) to 0x7f1306d6 (year), which is eleven entries.
   * The first entry of the next group always follows the last entry of the one before without a
   * gap.
   */
  public static final int library_AboutLibraries_author=0x7f1306cc;
  public static final int library_AboutLibraries_authorWebsite=0x7f1306cd;
  public static final int library_AboutLibraries_isOpenSource=0x7f1306ce;
  public static final int library_AboutLibraries_libraryDescription=0x7f1306cf;
  public static final int library_AboutLibraries_libraryName=0x7f1306d0;
  public static final int library_AboutLibraries_libraryVersion=0x7f1306d1;
  public static final int library_AboutLibraries_libraryWebsite=0x7f1306d2;
  public static final int library_AboutLibraries_licenseId=0x7f1306d3;
  public static final int library_AboutLibraries_owner=0x7f1306d4;
  public static final int library_AboutLibraries_repositoryLink=0x7f1306d5;
  public static final int library_AboutLibraries_year=0x7f1306d6;
  /**
   * Groups do not all carry the same attributes. ActionBarPullToRefresh has classPath but no
   * authorWebsite, while AboutLibraries has authorWebsite but no classPath. Code that builds one
   * of these names from a group name and an attribute name may ask for a field that does not exist
   * for that group. It has to cope with that case and not assume every combination is present.
   */
  public static final int library_ActionBarPullToRefresh_author=0x7f1306d7;
  public static final int library_ActionBarPullToRefresh_classPath=0x7f1306d8;
  public static final int library_ActionBarPullToRefresh_isOpenSource=0x7f1306d9;
  public static final int library_ActionBarPullToRefresh_libraryDescription=0x7f1306da;
  public static final int library_ActionBarPullToRefresh_libraryName=0x7f1306db;
  public static final int library_ActionBarPullToRefresh_libraryVersion=0x7f1306dc;
  public static final int library_ActionBarPullToRefresh_libraryWebsite=0x7f1306dd;
  public static final int library_ActionBarPullToRefresh_licenseId=0x7f1306de;
  public static final int library_ActionBarPullToRefresh_owner=0x7f1306df;
  public static final int library_ActionBarPullToRefresh_repositoryLink=0x7f1306e0;
  public static final int library_ActionBarPullToRefresh_year=0x7f1306e1;
  public static final int library_ActionBarSherlock_author=0x7f1306e2;
  public static final int library_ActionBarSherlock_authorWebsite=0x7f1306e3;
  public static final int library_ActionBarSherlock_classPath=0x7f1306e4;
  public static final int library_ActionBarSherlock_isOpenSource=0x7f1306e5;
  public static final int library_ActionBarSherlock_libraryDescription=0x7f1306e6;
  public static final int library_ActionBarSherlock_libraryName=0x7f1306e7;
  public static final int library_ActionBarSherlock_libraryVersion=0x7f1306e8;
  public static final int library_ActionBarSherlock_libraryWebsite=0x7f1306e9;
  public static final int library_ActionBarSherlock_licenseId=0x7f1306ea;
  /**
   * This group is the only one shown with a licenseVersion field. Because that name sorts between
   * licenseId and owner, it sits at 0x7f1306eb and pushes owner, repositoryLink and year one value
   * later than the same attributes would fall in a group without it.
   */
  public static final int library_ActionBarSherlock_licenseVersion=0x7f1306eb;
  public static final int library_ActionBarSherlock_owner=0x7f1306ec;
  public static final int library_ActionBarSherlock_repositoryLink=0x7f1306ed;
  public static final int library_ActionBarSherlock_year=0x7f1306ee;
  public static final int library_ActiveAndroid_author=0x7f1306ef;
  public static final int library_ActiveAndroid_authorWebsite=0x7f1306f0;
  public static final int library_ActiveAndroid_classPath=0x7f1306f1;
  public static final int library_ActiveAndroid_isOpenSource=0x7f1306f2;
  public static final int library_ActiveAndroid_libraryDescription=0x7f1306f3;
  public static final int library_ActiveAndroid_libraryName=0x7f1306f4;
  public static final int library_ActiveAndroid_libraryVersion=0x7f1306f5;
  public static final int library_ActiveAndroid_libraryWebsite=0x7f1306f6;
  public static final int library_ActiveAndroid_licenseId=0x7f1306f7;
  public static final int library_ActiveAndroid_owner=0x7f1306f8;
  public static final int library_ActiveAndroid_repositoryLink=0x7f1306f9;
  public static final int library_ActiveAndroid_year=0x7f1306fa;
  /**
   * AdjustableImageView has no owner or year field, so its run ends with repositoryLink at
   * 0x7f130704. AndroidIconics starts directly at 0x7f130705.
   */
  public static final int library_AdjustableImageView_author=0x7f1306fb;
  public static final int library_AdjustableImageView_authorWebsite=0x7f1306fc;
  public static final int library_AdjustableImageView_classPath=0x7f1306fd;
  public static final int library_AdjustableImageView_isOpenSource=0x7f1306fe;
  public static final int library_AdjustableImageView_libraryDescription=0x7f1306ff;
  public static final int library_AdjustableImageView_libraryName=0x7f130700;
  public static final int library_AdjustableImageView_libraryVersion=0x7f130701;
  public static final int library_AdjustableImageView_libraryWebsite=0x7f130702;
  public static final int library_AdjustableImageView_licenseId=0x7f130703;
  public static final int library_AdjustableImageView_repositoryLink=0x7f130704;
  public static final int library_AndroidIconics_author=0x7f130705;
  public static final int library_AndroidIconics_authorWebsite=0x7f130706;
  public static final int library_AndroidIconics_isOpenSource=0x7f130707;
  public static final int library_AndroidIconics_libraryDescription=0x7f130708;
  public static final int library_AndroidIconics_libraryName=0x7f130709;
  public static final int library_AndroidIconics_libraryVersion=0x7f13070a;
  public static final int library_AndroidIconics_libraryWebsite=0x7f13070b;
  public static final int library_AndroidIconics_licenseId=0x7f13070c;
  public static final int library_AndroidIconics_owner=0x7f13070d;
  public static final int library_AndroidIconics_repositoryLink=0x7f13070e;
  public static final int library_AndroidIconics_year=0x7f13070f;
  /**
   * AndroidRandomColor also stops at repositoryLink, 0x7f130719. Any lookup of owner or year for
   * this group has no field to resolve to.
   */
  public static final int library_AndroidRandomColor_author=0x7f130710;
  public static final int library_AndroidRandomColor_authorWebsite=0x7f130711;
  public static final int library_AndroidRandomColor_classPath=0x7f130712;
  public static final int library_AndroidRandomColor_isOpenSource=0x7f130713;
  public static final int library_AndroidRandomColor_libraryDescription=0x7f130714;
  public static final int library_AndroidRandomColor_libraryName=0x7f130715;
  public static final int library_AndroidRandomColor_libraryVersion=0x7f130716;
  public static final int library_AndroidRandomColor_libraryWebsite=0x7f130717;
  public static final int library_AndroidRandomColor_licenseId=0x7f130718;
  public static final int library_AndroidRandomColor_repositoryLink=0x7f130719;
  public static final int library_AndroidTimesSquare_author=0x7f13071a;
  public static final int library_AndroidTimesSquare_classPath=0x7f13071b;
  public static final int library_AndroidTimesSquare_isOpenSource=0x7f13071c;
  public static final int library_AndroidTimesSquare_libraryDescription=0x7f13071d;
  public static final int library_AndroidTimesSquare_libraryName=0x7f13071e;
  public static final int library_AndroidTimesSquare_libraryVersion=0x7f13071f;
  public static final int library_AndroidTimesSquare_libraryWebsite=0x7f130720;
  public static final int library_AndroidTimesSquare_licenseId=0x7f130721;
  public static final int library_AndroidTimesSquare_owner=0x7f130722;
  public static final int library_AndroidTimesSquare_repositoryLink=0x7f130723;
  public static final int library_AndroidTimesSquare_year=0x7f130724;
  public static final int library_AndroidViewPagerIndicator_author=0x7f130725;
  public static final int library_AndroidViewPagerIndicator_authorWebsite=0x7f130726;
  public static final int library_AndroidViewPagerIndicator_classPath=0x7f130727;
  public static final int library_AndroidViewPagerIndicator_isOpenSource=0x7f130728;
  public static final int library_AndroidViewPagerIndicator_libraryDescription=0x7f130729;
  public static final int library_AndroidViewPagerIndicator_libraryName=0x7f13072a;
  public static final int library_AndroidViewPagerIndicator_libraryVersion=0x7f13072b;
  public static final int library_AndroidViewPagerIndicator_libraryWebsite=0x7f13072c;
  public static final int library_AndroidViewPagerIndicator_licenseId=0x7f13072d;
  public static final int library_AndroidViewPagerIndicator_owner=0x7f13072e;
  public static final int library_AndroidViewPagerIndicator_repositoryLink=0x7f13072f;
  public static final int library_AndroidViewPagerIndicator_year=0x7f130730;
  /**
   * AppCompat has no classPath and no libraryVersion field. It has ten entries, from 0x7f130731 to
   * 0x7f13073a.
   */
  public static final int library_AppCompat_author=0x7f130731;
  public static final int library_AppCompat_authorWebsite=0x7f130732;
  public static final int library_AppCompat_isOpenSource=0x7f130733;
  public static final int library_AppCompat_libraryDescription=0x7f130734;
  public static final int library_AppCompat_libraryName=0x7f130735;
  public static final int library_AppCompat_libraryWebsite=0x7f130736;
  public static final int library_AppCompat_licenseId=0x7f130737;
  public static final int library_AppCompat_owner=0x7f130738;
  public static final int library_AppCompat_repositoryLink=0x7f130739;
  public static final int library_AppCompat_year=0x7f13073a;
  public static final int library_Butterknife_author=0x7f13073b;
  public static final int library_Butterknife_classPath=0x7f13073c;
  public static final int library_Butterknife_isOpenSource=0x7f13073d;
  public static final int library_Butterknife_libraryDescription=0x7f13073e;
  public static final int library_Butterknife_libraryName=0x7f13073f;
  public static final int library_Butterknife_libraryVersion=0x7f130740;
  public static final int library_Butterknife_libraryWebsite=0x7f130741;
  public static final int library_Butterknife_licenseId=0x7f130742;
  public static final int library_Butterknife_owner=0x7f130743;
  public static final int library_Butterknife_repositoryLink=0x7f130744;
  public static final int library_Butterknife_year=0x7f130745;
  /**
   * CircleImageView, CircularImageView and ClansFloatingActionButton each end at repositoryLink,
   * with no owner or year. Their runs are ten entries long: 0x7f130746 to 0x7f13074f, 0x7f130750
   * to 0x7f130759, and 0x7f13075a to 0x7f130763.
   */
  public static final int library_CircleImageView_author=0x7f130746;
  public static final int library_CircleImageView_authorWebsite=0x7f130747;
  public static final int library_CircleImageView_classPath=0x7f130748;
  public static final int library_CircleImageView_isOpenSource=0x7f130749;
  public static final int library_CircleImageView_libraryDescription=0x7f13074a;
  public static final int library_CircleImageView_libraryName=0x7f13074b;
  public static final int library_CircleImageView_libraryVersion=0x7f13074c;
  public static final int library_CircleImageView_libraryWebsite=0x7f13074d;
  public static final int library_CircleImageView_licenseId=0x7f13074e;
  public static final int library_CircleImageView_repositoryLink=0x7f13074f;
  public static final int library_CircularImageView_author=0x7f130750;
  public static final int library_CircularImageView_authorWebsite=0x7f130751;
  public static final int library_CircularImageView_classPath=0x7f130752;
  public static final int library_CircularImageView_isOpenSource=0x7f130753;
  public static final int library_CircularImageView_libraryDescription=0x7f130754;
  public static final int library_CircularImageView_libraryName=0x7f130755;
  public static final int library_CircularImageView_libraryVersion=0x7f130756;
  public static final int library_CircularImageView_libraryWebsite=0x7f130757;
  public static final int library_CircularImageView_licenseId=0x7f130758;
  public static final int library_CircularImageView_repositoryLink=0x7f130759;
  public static final int library_ClansFloatingActionButton_author=0x7f13075a;
  public static final int library_ClansFloatingActionButton_authorWebsite=0x7f13075b;
  public static final int library_ClansFloatingActionButton_classPath=0x7f13075c;
  public static final int library_ClansFloatingActionButton_isOpenSource=0x7f13075d;
  public static final int library_ClansFloatingActionButton_libraryDescription=0x7f13075e;
  public static final int library_ClansFloatingActionButton_libraryName=0x7f13075f;
  public static final int library_ClansFloatingActionButton_libraryVersion=0x7f130760;
  public static final int library_ClansFloatingActionButton_libraryWebsite=0x7f130761;
  public static final int library_ClansFloatingActionButton_licenseId=0x7f130762;
  public static final int library_ClansFloatingActionButton_repositoryLink=0x7f130763;
  public static final int library_Crashlytics_author=0x7f130764;
  public static final int library_Crashlytics_authorWebsite=0x7f130765;
  public static final int library_Crashlytics_classPath=0x7f130766;
  public static final int library_Crashlytics_isOpenSource=0x7f130767;
  public static final int library_Crashlytics_libraryDescription=0x7f130768;
  public static final int library_Crashlytics_libraryName=0x7f130769;
  public static final int library_Crashlytics_libraryVersion=0x7f13076a;
  public static final int library_Crashlytics_libraryWebsite=0x7f13076b;
  public static final int library_Crashlytics_licenseId=0x7f13076c;
  public static final int library_Crashlytics_owner=0x7f13076d;
  public static final int library_Crashlytics_repositoryLink=0x7f13076e;
  public static final int library_Crashlytics_year=0x7f13076f;
  public static final int library_Crouton_author=0x7f130770;
  public static final int library_Crouton_authorWebsite=0x7f130771;
  public static final int library_Crouton_classPath=0x7f130772;
  public static final int library_Crouton_isOpenSource=0x7f130773;
  public static final int library_Crouton_libraryDescription=0x7f130774;
  public static final int library_Crouton_libraryName=0x7f130775;
  public static final int library_Crouton_libraryVersion=0x7f130776;
  public static final int library_Crouton_libraryWebsite=0x7f130777;
  public static final int library_Crouton_licenseId=0x7f130778;
  public static final int library_Crouton_owner=0x7f130779;
  public static final int library_Crouton_repositoryLink=0x7f13077a;
  public static final int library_Crouton_year=0x7f13077b;
  /**
   * Dagger2 sorts before Dagger because names are compared character by character. After the
   * shared prefix, '2' (code 50) comes before '_' (code 95). That is why the Dagger2 fields take
   * the lower values, 0x7f13077c to 0x7f130786, and the Dagger fields follow from 0x7f130787. A
   * rename that changes this comparison changes which group gets the lower numbers.
   */
  public static final int library_Dagger2_author=0x7f13077c;
  public static final int library_Dagger2_classPath=0x7f13077d;
  public static final int library_Dagger2_isOpenSource=0x7f13077e;
  public static final int library_Dagger2_libraryDescription=0x7f13077f;
  public static final int library_Dagger2_libraryName=0x7f130780;
  public static final int library_Dagger2_libraryVersion=0x7f130781;
  public static final int library_Dagger2_libraryWebsite=0x7f130782;
  public static final int library_Dagger2_licenseId=0x7f130783;
  public static final int library_Dagger2_owner=0x7f130784;
  public static final int library_Dagger2_repositoryLink=0x7f130785;
  public static final int library_Dagger2_year=0x7f130786;
  public static final int library_Dagger_author=0x7f130787;
  public static final int library_Dagger_classPath=0x7f130788;
  public static final int library_Dagger_isOpenSource=0x7f130789;
  public static final int library_Dagger_libraryDescription=0x7f13078a;
  public static final int library_Dagger_libraryName=0x7f13078b;
  public static final int library_Dagger_libraryVersion=0x7f13078c;
  public static final int library_Dagger_libraryWebsite=0x7f13078d;
  public static final int library_Dagger_licenseId=0x7f13078e;
  public static final int library_Dagger_owner=0x7f13078f;
  public static final int library_Dagger_repositoryLink=0x7f130790;
  public static final int library_Dagger_year=0x7f130791;
  /**
   * ErrorView has no owner or year field, so Eventbus begins at 0x7f13079c, right after
   * repositoryLink at 0x7f13079b.
   */
  public static final int library_ErrorView_author=0x7f130792;
  public static final int library_ErrorView_authorWebsite=0x7f130793;
  public static final int library_ErrorView_classPath=0x7f130794;
  public static final int library_ErrorView_isOpenSource=0x7f130795;
  public static final int library_ErrorView_libraryDescription=0x7f130796;
  public static final int library_ErrorView_libraryName=0x7f130797;
  public static final int library_ErrorView_libraryVersion=0x7f130798;
  public static final int library_ErrorView_libraryWebsite=0x7f130799;
  public static final int library_ErrorView_licenseId=0x7f13079a;
  public static final int library_ErrorView_repositoryLink=0x7f13079b;
  /**
   * Eventbus is the last group, and its year field at 0x7f1307a7 holds the highest value in the
   * class. Adding a group or attribute that sorts after it extends the run upward. Adding one that
   * sorts earlier shifts every later value by the number of fields added.
   */
  public static final int library_Eventbus_author=0x7f13079c;
  public static final int library_Eventbus_authorWebsite=0x7f13079d;
  public static final int library_Eventbus_classPath=0x7f13079e;
  public static final int library_Eventbus_isOpenSource=0x7f13079f;
  public static final int library_Eventbus_libraryDescription=0x7f1307a0;
  public static final int library_Eventbus_libraryName=0x7f1307a1;
  public static final int library_Eventbus_libraryVersion=0x7f1307a2;
  public static final int library_Eventbus_libraryWebsite=0x7f1307a3;
  public static final int library_Eventbus_licenseId=0x7f1307a4;
  public static final int library_Eventbus_owner=0x7f1307a5;
  public static final int library_Eventbus_repositoryLink=0x7f1307a6;
  public static final int library_Eventbus_year=0x7f1307a7;

// Resource identifiers for the string entries that describe third-party libraries.
    /**
     * A library's group holds only the fields it declares, and groups differ. This one has owner
     * and year but no licenseContent, licenseLink or licenseVersion. Code that builds names from a
     * library prefix plus a field suffix can therefore ask for an entry that does not exist here.
     */
    public static final int library_FButton_author = 2131953576;
    public static final int library_FButton_authorWebsite = 2131953577;
    public static final int library_FButton_classPath = 2131953578;
    public static final int library_FButton_isOpenSource = 2131953579;
    public static final int library_FButton_libraryDescription = 2131953580;
    public static final int library_FButton_libraryName = 2131953581;
    public static final int library_FButton_libraryVersion = 2131953582;
    public static final int library_FButton_libraryWebsite = 2131953583;
    public static final int library_FButton_licenseId = 2131953584;
    public static final int library_FButton_owner = 2131953585;
    public static final int library_FButton_repositoryLink = 2131953586;
    public static final int library_FButton_year = 2131953587;
    /**
     * Facebook sorts after FButton because names are compared character by character in code
     * order. At the second character, uppercase 'B' (66) comes before lowercase 'a' (97), so case
     * matters when placing new groups.
     */
    public static final int library_Facebook_author = 2131953588;
    public static final int library_Facebook_authorWebsite = 2131953589;
    public static final int library_Facebook_classPath = 2131953590;
    public static final int library_Facebook_isOpenSource = 2131953591;
    public static final int library_Facebook_libraryDescription = 2131953592;
    public static final int library_Facebook_libraryName = 2131953593;
    public static final int library_Facebook_libraryVersion = 2131953594;
    public static final int library_Facebook_libraryWebsite = 2131953595;
    /**
     * Only the Facebook group carries licenseContent, licenseLink and licenseVersion. Every other
     * library here has a licenseId and none of these three, so code reading them must handle their
     * absence for the rest.
     */
    public static final int library_Facebook_licenseContent = 2131953596;
    public static final int library_Facebook_licenseId = 2131953597;
    public static final int library_Facebook_licenseLink = 2131953598;
    public static final int library_Facebook_licenseVersion = 2131953599;
    public static final int library_Facebook_owner = 2131953600;
    public static final int library_Facebook_repositoryLink = 2131953601;
    public static final int library_Facebook_year = 2131953602;
    /**
     * FloatingActionButton has no classPath, owner or year entry. Its ten values run from
     * 2131953603 to 2131953611, one fewer than its field count would suggest, because isOpenSource
     * follows authorWebsite directly.
     */
    public static final int library_FloatingActionButton_author = 2131953603;
    public static final int library_FloatingActionButton_authorWebsite = 2131953604;
    public static final int library_FloatingActionButton_isOpenSource = 2131953605;
    public static final int library_FloatingActionButton_libraryDescription = 2131953606;
    public static final int library_FloatingActionButton_libraryName = 2131953607;
    public static final int library_FloatingActionButton_libraryVersion = 2131953608;
    public static final int library_FloatingActionButton_libraryWebsite = 2131953609;
    public static final int library_FloatingActionButton_licenseId = 2131953610;
    public static final int library_FloatingActionButton_repositoryLink = 2131953611;
    /**
     * GooglePlayServices sorts after FloatingActionButton because 'G' (71) follows 'F' (70) at the
     * first character.
     */
    public static final int library_GooglePlayServices_author = 2131953612;
    public static final int library_GooglePlayServices_authorWebsite = 2131953613;
    public static final int library_GooglePlayServices_classPath = 2131953614;
    public static final int library_GooglePlayServices_isOpenSource = 2131953615;
    public static final int library_GooglePlayServices_libraryDescription = 2131953616;
    public static final int library_GooglePlayServices_libraryName = 2131953617;
    public static final int library_GooglePlayServices_libraryVersion = 2131953618;
    public static final int library_GooglePlayServices_libraryWebsite = 2131953619;
    public static final int library_GooglePlayServices_licenseId = 2131953620;
    public static final int library_GooglePlayServices_owner = 2131953621;
    public static final int library_GooglePlayServices_repositoryLink = 2131953622;
    public static final int library_GooglePlayServices_year = 2131953623;
    public static final int library_HoloGraphLibrary_author = 2131953624;
    public static final int library_HoloGraphLibrary_authorWebsite = 2131953625;
    public static final int library_HoloGraphLibrary_classPath = 2131953626;
    public static final int library_HoloGraphLibrary_isOpenSource = 2131953627;
    public static final int library_HoloGraphLibrary_libraryDescription = 2131953628;
    public static final int library_HoloGraphLibrary_libraryName = 2131953629;
    public static final int library_HoloGraphLibrary_libraryVersion = 2131953630;
    public static final int library_HoloGraphLibrary_libraryWebsite = 2131953631;
    public static final int library_HoloGraphLibrary_licenseId = 2131953632;
    public static final int library_HoloGraphLibrary_owner = 2131953633;
    public static final int library_HoloGraphLibrary_repositoryLink = 2131953634;
    public static final int library_HoloGraphLibrary_year = 2131953635;
    /**
     * Icepick ends at repositoryLink with no owner or year. The next group therefore starts right
     * after it, at 2131953646.
     */
    public static final int library_Icepick_author = 2131953636;
    public static final int library_Icepick_authorWebsite = 2131953637;
    public static final int library_Icepick_classPath = 2131953638;
    public static final int library_Icepick_isOpenSource = 2131953639;
    public static final int library_Icepick_libraryDescription = 2131953640;
    public static final int library_Icepick_libraryName = 2131953641;
    public static final int library_Icepick_libraryVersion = 2131953642;
    public static final int library_Icepick_libraryWebsite = 2131953643;
    public static final int library_Icepick_licenseId = 2131953644;
    public static final int library_Icepick_repositoryLink = 2131953645;
    public static final int library_JCIFS_author = 2131953646;
    public static final int library_JCIFS_authorWebsite = 2131953647;
    public static final int library_JCIFS_classPath = 2131953648;
    public static final int library_JCIFS_isOpenSource = 2131953649;
    public static final int library_JCIFS_libraryDescription = 2131953650;
    public static final int library_JCIFS_libraryName = 2131953651;
    public static final int library_JCIFS_libraryVersion = 2131953652;
    public static final int library_JCIFS_libraryWebsite = 2131953653;
    public static final int library_JCIFS_licenseId = 2131953654;
    public static final int library_JCIFS_repositoryLink = 2131953655;
    public static final int library_JScience_author = 2131953656;
    public static final int library_JScience_authorWebsite = 2131953657;
    public static final int library_JScience_classPath = 2131953658;
    public static final int library_JScience_isOpenSource = 2131953659;
    public static final int library_JScience_libraryDescription = 2131953660;
    public static final int library_JScience_libraryName = 2131953661;
    public static final int library_JScience_libraryVersion = 2131953662;
    public static final int library_JScience_libraryWebsite = 2131953663;
    public static final int library_JScience_licenseId = 2131953664;
    public static final int library_JScience_repositoryLink = 2131953665;
    /**
     * JavaAesCrypto comes after JScience because, at the second character, uppercase 'S' (83)
     * sorts before lowercase 'a' (97). JCIFS comes first of the three, since 'C' (67) is lower
     * still.
     */
    public static final int library_JavaAesCrypto_author = 2131953666;
    public static final int library_JavaAesCrypto_authorWebsite = 2131953667;
    public static final int library_JavaAesCrypto_classPath = 2131953668;
    public static final int library_JavaAesCrypto_isOpenSource = 2131953669;
    public static final int library_JavaAesCrypto_libraryDescription = 2131953670;
    public static final int library_JavaAesCrypto_libraryName = 2131953671;
    public static final int library_JavaAesCrypto_libraryVersion = 2131953672;
    public static final int library_JavaAesCrypto_libraryWebsite = 2131953673;
    public static final int library_JavaAesCrypto_licenseId = 2131953674;
    public static final int library_JavaAesCrypto_repositoryLink = 2131953675;
    public static final int library_Jsoup_author = 2131953676;
    public static final int library_Jsoup_authorWebsite = 2131953677;
    public static final int library_Jsoup_classPath = 2131953678;
    public static final int library_Jsoup_isOpenSource = 2131953679;
    public static final int library_Jsoup_libraryDescription = 2131953680;
    public static final int library_Jsoup_libraryName = 2131953681;
    public static final int library_Jsoup_libraryVersion = 2131953682;
    public static final int library_Jsoup_libraryWebsite = 2131953683;
    public static final int library_Jsoup_licenseId = 2131953684;
    public static final int library_Jsoup_repositoryLink = 2131953685;
    public static final int library_LeakCanary_author = 2131953686;
    public static final int library_LeakCanary_authorWebsite = 2131953687;
    public static final int library_LeakCanary_classPath = 2131953688;
    public static final int library_LeakCanary_isOpenSource = 2131953689;
    public static final int library_LeakCanary_libraryDescription = 2131953690;
    public static final int library_LeakCanary_libraryName = 2131953691;
    public static final int library_LeakCanary_libraryVersion = 2131953692;
    public static final int library_LeakCanary_libraryWebsite = 2131953693;
    public static final int library_LeakCanary_licenseId = 2131953694;
    public static final int library_LeakCanary_repositoryLink = 2131953695;
    /**
     * LoganSquare is one of the groups that also carries owner and year. Its twelve entries run
     * from 2131953696 to 2131953707.
     */
    public static final int library_LoganSquare_author = 2131953696;
    public static final int library_LoganSquare_authorWebsite = 2131953697;
    public static final int library_LoganSquare_classPath = 2131953698;
    public static final int library_LoganSquare_isOpenSource = 2131953699;
    public static final int library_LoganSquare_libraryDescription = 2131953700;
    public static final int library_LoganSquare_libraryName = 2131953701;
    public static final int library_LoganSquare_libraryVersion = 2131953702;
    public static final int library_LoganSquare_libraryWebsite = 2131953703;
    public static final int library_LoganSquare_licenseId = 2131953704;
    public static final int library_LoganSquare_owner = 2131953705;
    public static final int library_LoganSquare_repositoryLink = 2131953706;
    public static final int library_LoganSquare_year = 2131953707;
    public static final int library_MarkView_author = 2131953708;
    public static final int library_MarkView_authorWebsite = 2131953709;
    public static final int library_MarkView_classPath = 2131953710;
    public static final int library_MarkView_isOpenSource = 2131953711;
    public static final int library_MarkView_libraryDescription = 2131953712;
    public static final int library_MarkView_libraryName = 2131953713;
    public static final int library_MarkView_libraryVersion = 2131953714;
    public static final int library_MarkView_libraryWebsite = 2131953715;
    public static final int library_MarkView_licenseId = 2131953716;
    public static final int library_MarkView_repositoryLink = 2131953717;
    public static final int library_MaterialRangeBar_author = 2131953718;
    public static final int library_MaterialRangeBar_authorWebsite = 2131953719;
    public static final int library_MaterialRangeBar_classPath = 2131953720;
    public static final int library_MaterialRangeBar_isOpenSource = 2131953721;
    public static final int library_MaterialRangeBar_libraryDescription = 2131953722;
    public static final int library_MaterialRangeBar_libraryName = 2131953723;
    public static final int library_MaterialRangeBar_libraryVersion = 2131953724;
    public static final int library_MaterialRangeBar_libraryWebsite = 2131953725;
    public static final int library_MaterialRangeBar_licenseId = 2131953726;
    public static final int library_MaterialRangeBar_repositoryLink = 2131953727;
    /**
     * MaterialishProgress sorts after MaterialRangeBar because, at the ninth character, 'R' (82)
     * comes before 'i' (105).
     */
    public static final int library_MaterialishProgress_author = 2131953728;
    public static final int library_MaterialishProgress_authorWebsite = 2131953729;
    public static final int library_MaterialishProgress_classPath = 2131953730;
    public static final int library_MaterialishProgress_isOpenSource = 2131953731;
    public static final int library_MaterialishProgress_libraryDescription = 2131953732;
    public static final int library_MaterialishProgress_libraryName = 2131953733;
    public static final int library_MaterialishProgress_libraryVersion = 2131953734;
    public static final int library_MaterialishProgress_libraryWebsite = 2131953735;
    public static final int library_MaterialishProgress_licenseId = 2131953736;
    public static final int library_MaterialishProgress_repositoryLink = 2131953737;
    public static final int library_NanoTasks_author = 2131953738;
    public static final int library_NanoTasks_authorWebsite = 2131953739;
    public static final int library_NanoTasks_classPath = 2131953740;
    public static final int library_NanoTasks_isOpenSource = 2131953741;
    public static final int library_NanoTasks_libraryDescription = 2131953742;
    public static final int library_NanoTasks_libraryName = 2131953743;
    public static final int library_NanoTasks_libraryVersion = 2131953744;
    public static final int library_NanoTasks_libraryWebsite = 2131953745;
    public static final int library_NanoTasks_licenseId = 2131953746;
    public static final int library_NanoTasks_repositoryLink = 2131953747;
    public static final int library_NineOldAndroids_author = 2131953748;
    public static final int library_NineOldAndroids_authorWebsite = 2131953749;
    public static final int library_NineOldAndroids_classPath = 2131953750;
    public static final int library_NineOldAndroids_isOpenSource = 2131953751;
    public static final int library_NineOldAndroids_libraryDescription = 2131953752;
    public static final int library_NineOldAndroids_libraryName = 2131953753;
    public static final int library_NineOldAndroids_libraryVersion = 2131953754;
    public static final int library_NineOldAndroids_libraryWebsite = 2131953755;
    public static final int library_NineOldAndroids_licenseId = 2131953756;
    public static final int library_NineOldAndroids_owner = 2131953757;
    public static final int library_NineOldAndroids_repositoryLink = 2131953758;
    public static final int library_NineOldAndroids_year = 2131953759;
    /**
     * OkHttp has no authorWebsite entry, so classPath directly follows author. The same gap
     * appears in PagerSlidingTabStrip, Paralloid, Picasso, Retrofit and RxBinding.
     */
    public static final int library_OkHttp_author = 2131953760;
    public static final int library_OkHttp_classPath = 2131953761;
    public static final int library_OkHttp_isOpenSource = 2131953762;
    public static final int library_OkHttp_libraryDescription = 2131953763;
    public static final int library_OkHttp_libraryName = 2131953764;
    public static final int library_OkHttp_libraryVersion = 2131953765;
    public static final int library_OkHttp_libraryWebsite = 2131953766;
    public static final int library_OkHttp_licenseId = 2131953767;
    public static final int library_OkHttp_owner = 2131953768;
    public static final int library_OkHttp_repositoryLink = 2131953769;
    public static final int library_OkHttp_year = 2131953770;
    public static final int library_Otto_author = 2131953771;
    public static final int library_Otto_authorWebsite = 2131953772;
    public static final int library_Otto_classPath = 2131953773;
    public static final int library_Otto_isOpenSource = 2131953774;
    public static final int library_Otto_libraryDescription = 2131953775;
    public static final int library_Otto_libraryName = 2131953776;
    public static final int library_Otto_libraryVersion = 2131953777;
    public static final int library_Otto_libraryWebsite = 2131953778;
    public static final int library_Otto_licenseId = 2131953779;
    public static final int library_Otto_owner = 2131953780;
    public static final int library_Otto_repositoryLink = 2131953781;
    public static final int library_Otto_year = 2131953782;
    public static final int library_PagerSlidingTabStrip_author = 2131953783;
    public static final int library_PagerSlidingTabStrip_classPath = 2131953784;
    public static final int library_PagerSlidingTabStrip_isOpenSource = 2131953785;
    public static final int library_PagerSlidingTabStrip_libraryDescription = 2131953786;
    public static final int library_PagerSlidingTabStrip_libraryName = 2131953787;
    public static final int library_PagerSlidingTabStrip_libraryVersion = 2131953788;
    public static final int library_PagerSlidingTabStrip_libraryWebsite = 2131953789;
    public static final int library_PagerSlidingTabStrip_licenseId = 2131953790;
    public static final int library_PagerSlidingTabStrip_owner = 2131953791;
    public static final int library_PagerSlidingTabStrip_repositoryLink = 2131953792;
    public static final int library_PagerSlidingTabStrip_year = 2131953793;
    /**
     * Paper has no classPath, owner or year. Paralloid follows it because 'e' (101) sorts before
     * 'l' (108) at the fourth character.
     */
    public static final int library_Paper_author = 2131953794;
    public static final int library_Paper_authorWebsite = 2131953795;
    public static final int library_Paper_isOpenSource = 2131953796;
    public static final int library_Paper_libraryDescription = 2131953797;
    public static final int library_Paper_libraryName = 2131953798;
    public static final int library_Paper_libraryVersion = 2131953799;
    public static final int library_Paper_libraryWebsite = 2131953800;
    public static final int library_Paper_licenseId = 2131953801;
    public static final int library_Paper_repositoryLink = 2131953802;
    public static final int library_Paralloid_author = 2131953803;
    public static final int library_Paralloid_classPath = 2131953804;
    public static final int library_Paralloid_isOpenSource = 2131953805;
    public static final int library_Paralloid_libraryDescription = 2131953806;
    public static final int library_Paralloid_libraryName = 2131953807;
    public static final int library_Paralloid_libraryVersion = 2131953808;
    public static final int library_Paralloid_libraryWebsite = 2131953809;
    public static final int library_Paralloid_licenseId = 2131953810;
    public static final int library_Paralloid_owner = 2131953811;
    public static final int library_Paralloid_repositoryLink = 2131953812;
    public static final int library_Paralloid_year = 2131953813;
    public static final int library_Picasso_author = 2131953814;
    public static final int library_Picasso_classPath = 2131953815;
    public static final int library_Picasso_isOpenSource = 2131953816;
    public static final int library_Picasso_libraryDescription = 2131953817;
    public static final int library_Picasso_libraryName = 2131953818;
    public static final int library_Picasso_libraryVersion = 2131953819;
    public static final int library_Picasso_libraryWebsite = 2131953820;
    public static final int library_Picasso_licenseId = 2131953821;
    public static final int library_Picasso_owner = 2131953822;
    public static final int library_Picasso_repositoryLink = 2131953823;
    public static final int library_Picasso_year = 2131953824;
    public static final int library_ProcessPhoenix_author = 2131953825;
    public static final int library_ProcessPhoenix_authorWebsite = 2131953826;
    public static final int library_ProcessPhoenix_classPath = 2131953827;
    public static final int library_ProcessPhoenix_isOpenSource = 2131953828;
    public static final int library_ProcessPhoenix_libraryDescription = 2131953829;
    public static final int library_ProcessPhoenix_libraryName = 2131953830;
    public static final int library_ProcessPhoenix_libraryVersion = 2131953831;
    public static final int library_ProcessPhoenix_libraryWebsite = 2131953832;
    public static final int library_ProcessPhoenix_licenseId = 2131953833;
    public static final int library_ProcessPhoenix_repositoryLink = 2131953834;
    /**
     * QuickReturn, like FloatingActionButton and Paper, has no classPath entry.
     */
    public static final int library_QuickReturn_author = 2131953835;
    public static final int library_QuickReturn_authorWebsite = 2131953836;
    public static final int library_QuickReturn_isOpenSource = 2131953837;
    public static final int library_QuickReturn_libraryDescription = 2131953838;
    public static final int library_QuickReturn_libraryName = 2131953839;
    public static final int library_QuickReturn_libraryVersion = 2131953840;
    public static final int library_QuickReturn_libraryWebsite = 2131953841;
    public static final int library_QuickReturn_licenseId = 2131953842;
    public static final int library_QuickReturn_repositoryLink = 2131953843;
    public static final int library_RealmRecyclerView_author = 2131953844;
    public static final int library_RealmRecyclerView_authorWebsite = 2131953845;
    public static final int library_RealmRecyclerView_classPath = 2131953846;
    public static final int library_RealmRecyclerView_isOpenSource = 2131953847;
    public static final int library_RealmRecyclerView_libraryDescription = 2131953848;
    public static final int library_RealmRecyclerView_libraryName = 2131953849;
    public static final int library_RealmRecyclerView_libraryVersion = 2131953850;
    public static final int library_RealmRecyclerView_libraryWebsite = 2131953851;
    public static final int library_RealmRecyclerView_licenseId = 2131953852;
    public static final int library_RealmRecyclerView_repositoryLink = 2131953853;
    /**
     * RealmSearchView sorts after RealmRecyclerView, since 'S' (83) follows 'R' (82) at the sixth
     * character.
     */
    public static final int library_RealmSearchView_author = 2131953854;
    public static final int library_RealmSearchView_authorWebsite = 2131953855;
    public static final int library_RealmSearchView_classPath = 2131953856;
    public static final int library_RealmSearchView_isOpenSource = 2131953857;
    public static final int library_RealmSearchView_libraryDescription = 2131953858;
    public static final int library_RealmSearchView_libraryName = 2131953859;
    public static final int library_RealmSearchView_libraryVersion = 2131953860;
    public static final int library_RealmSearchView_libraryWebsite = 2131953861;
    public static final int library_RealmSearchView_licenseId = 2131953862;
    public static final int library_RealmSearchView_repositoryLink = 2131953863;
    /**
     * The plain Realm group comes after RealmRecyclerView and RealmSearchView, not before them. At
     * the sixth character the underscore (95) sorts above both 'R' (82) and 'S' (83). A new group
     * whose name starts with "Realm" must be placed by this same comparison.
     */
    public static final int library_Realm_author = 2131953864;
    public static final int library_Realm_authorWebsite = 2131953865;
    public static final int library_Realm_classPath = 2131953866;
    public static final int library_Realm_isOpenSource = 2131953867;
    public static final int library_Realm_libraryDescription = 2131953868;
    public static final int library_Realm_libraryName = 2131953869;
    public static final int library_Realm_libraryVersion = 2131953870;
    public static final int library_Realm_libraryWebsite = 2131953871;
    public static final int library_Realm_licenseId = 2131953872;
    public static final int library_Realm_repositoryLink = 2131953873;
    /**
     * RecyclerRenderers follows the Realm groups because 'c' (99) sorts after 'a' (97) at the
     * third character.
     */
    public static final int library_RecyclerRenderers_author = 2131953874;
    public static final int library_RecyclerRenderers_authorWebsite = 2131953875;
    public static final int library_RecyclerRenderers_classPath = 2131953876;
    public static final int library_RecyclerRenderers_isOpenSource = 2131953877;
    public static final int library_RecyclerRenderers_libraryDescription = 2131953878;
    public static final int library_RecyclerRenderers_libraryName = 2131953879;
    public static final int library_RecyclerRenderers_libraryVersion = 2131953880;
    public static final int library_RecyclerRenderers_libraryWebsite = 2131953881;
    public static final int library_RecyclerRenderers_licenseId = 2131953882;
    public static final int library_RecyclerRenderers_repositoryLink = 2131953883;
    /**
     * Retrofit and RxBinding both omit authorWebsite but include owner and year. Each has eleven
     * consecutive values.
     */
    public static final int library_Retrofit_author = 2131953884;
    public static final int library_Retrofit_classPath = 2131953885;
    public static final int library_Retrofit_isOpenSource = 2131953886;
    public static final int library_Retrofit_libraryDescription = 2131953887;
    public static final int library_Retrofit_libraryName = 2131953888;
    public static final int library_Retrofit_libraryVersion = 2131953889;
    public static final int library_Retrofit_libraryWebsite = 2131953890;
    public static final int library_Retrofit_licenseId = 2131953891;
    public static final int library_Retrofit_owner = 2131953892;
    public static final int library_Retrofit_repositoryLink = 2131953893;
    public static final int library_Retrofit_year = 2131953894;
    public static final int library_RxBinding_author = 2131953895;
    public static final int library_RxBinding_classPath = 2131953896;
    public static final int library_RxBinding_isOpenSource = 2131953897;
    public static final int library_RxBinding_libraryDescription = 2131953898;
    public static final int library_RxBinding_libraryName = 2131953899;
    public static final int library_RxBinding_libraryVersion = 2131953900;
    public static final int library_RxBinding_libraryWebsite = 2131953901;
    public static final int library_RxBinding_licenseId = 2131953902;
    public static final int library_RxBinding_owner = 2131953903;
    public static final int library_RxBinding_repositoryLink = 2131953904;
    public static final int library_RxBinding_year = 2131953905;
    /**
     * ShowcaseView closes the table at 2131953916 and has owner but no year. Anything that relies
     * on every group ending in year, or on year always following repositoryLink, will not hold for
     * it.
     */
    public static final int library_ShowcaseView_author = 2131953906;
    public static final int library_ShowcaseView_authorWebsite = 2131953907;
    public static final int library_ShowcaseView_classPath = 2131953908;
    public static final int library_ShowcaseView_isOpenSource = 2131953909;
    public static final int library_ShowcaseView_libraryDescription = 2131953910;
    public static final int library_ShowcaseView_libraryName = 2131953911;
    public static final int library_ShowcaseView_libraryVersion = 2131953912;
    public static final int library_ShowcaseView_libraryWebsite = 2131953913;
    public static final int library_ShowcaseView_licenseId = 2131953914;
    public static final int library_ShowcaseView_owner = 2131953915;
    public static final int library_ShowcaseView_repositoryLink = 2131953916;

// Resource identifiers for the metadata strings of bundled third-party libraries.
  /**
   * Every field is a static final int initialised with a literal, so it is a compile-time constant
   * that javac copies into each class that reads it. Changing a value here has no effect on
   * already-compiled callers until they are rebuilt too.
   */
  public static final int library_ShowcaseView_year = 2131953917;

  /**
   * SuperRecyclerView has authorWebsite and classPath but no owner or year entry.
   */
  public static final int library_SuperRecyclerView_author = 2131953918;

  public static final int library_SuperRecyclerView_authorWebsite = 2131953919;

  public static final int library_SuperRecyclerView_classPath = 2131953920;

  /**
   * Despite the name, isOpenSource is a string resource identifier like its neighbours. Any yes or
   * no meaning has to be parsed from the looked-up text, not taken from this int.
   */
  public static final int library_SuperRecyclerView_isOpenSource = 2131953921;

  public static final int library_SuperRecyclerView_libraryDescription = 2131953922;

  public static final int library_SuperRecyclerView_libraryName = 2131953923;

  public static final int library_SuperRecyclerView_libraryVersion = 2131953924;

  public static final int library_SuperRecyclerView_libraryWebsite = 2131953925;

  public static final int library_SuperRecyclerView_licenseId = 2131953926;

  public static final int library_SuperRecyclerView_repositoryLink = 2131953927;

  /**
   * SupportLibrary is the one block here with owner and year but neither classPath nor
   * libraryVersion. A version lookup for it has no identifier to use.
   */
  public static final int library_SupportLibrary_author = 2131953928;

  public static final int library_SupportLibrary_authorWebsite = 2131953929;

  public static final int library_SupportLibrary_isOpenSource = 2131953930;

  public static final int library_SupportLibrary_libraryDescription = 2131953931;

  public static final int library_SupportLibrary_libraryName = 2131953932;

  public static final int library_SupportLibrary_libraryWebsite = 2131953933;

  public static final int library_SupportLibrary_licenseId = 2131953934;

  public static final int library_SupportLibrary_owner = 2131953935;

  public static final int library_SupportLibrary_repositoryLink = 2131953936;

  public static final int library_SupportLibrary_year = 2131953937;

  /**
   * Timber has no authorWebsite entry, while it does have owner and year.
   */
  public static final int library_Timber_author = 2131953938;

  public static final int library_Timber_classPath = 2131953939;

  public static final int library_Timber_isOpenSource = 2131953940;

  public static final int library_Timber_libraryDescription = 2131953941;

  public static final int library_Timber_libraryName = 2131953942;

  public static final int library_Timber_libraryVersion = 2131953943;

  public static final int library_Timber_libraryWebsite = 2131953944;

  public static final int library_Timber_licenseId = 2131953945;

  public static final int library_Timber_owner = 2131953946;

  public static final int library_Timber_repositoryLink = 2131953947;

  public static final int library_Timber_year = 2131953948;

  /**
   * Unsplash also has no authorWebsite entry but has owner and year.
   */
  public static final int library_Unsplash_author = 2131953949;

  public static final int library_Unsplash_classPath = 2131953950;

  public static final int library_Unsplash_isOpenSource = 2131953951;

  public static final int library_Unsplash_libraryDescription = 2131953952;

  public static final int library_Unsplash_libraryName = 2131953953;

  public static final int library_Unsplash_libraryVersion = 2131953954;

  public static final int library_Unsplash_libraryWebsite = 2131953955;

  public static final int library_Unsplash_licenseId = 2131953956;

  public static final int library_Unsplash_owner = 2131953957;

  public static final int library_Unsplash_repositoryLink = 2131953958;

  public static final int library_Unsplash_year = 2131953959;

  /**
   * WilliamChart stops at repositoryLink: there is no classPath, owner or year identifier for it.
   */
  public static final int library_WilliamChart_author = 2131953960;

  public static final int library_WilliamChart_authorWebsite = 2131953961;

  public static final int library_WilliamChart_isOpenSource = 2131953962;

  public static final int library_WilliamChart_libraryDescription = 2131953963;

  public static final int library_WilliamChart_libraryName = 2131953964;

  public static final int library_WilliamChart_libraryVersion = 2131953965;

  public static final int library_WilliamChart_libraryWebsite = 2131953966;

  public static final int library_WilliamChart_licenseId = 2131953967;

  public static final int library_WilliamChart_repositoryLink = 2131953968;

  /**
   * From acra onward the names are lower-case or underscore-separated. They still sort after every
   * capitalised name above, because upper-case letters order before lower-case ones.
   */
  public static final int library_acra_author = 2131953969;

  public static final int library_acra_authorWebsite = 2131953970;

  public static final int library_acra_classPath = 2131953971;

  public static final int library_acra_isOpenSource = 2131953972;

  public static final int library_acra_libraryDescription = 2131953973;

  public static final int library_acra_libraryName = 2131953974;

  public static final int library_acra_libraryVersion = 2131953975;

  public static final int library_acra_libraryWebsite = 2131953976;

  public static final int library_acra_licenseId = 2131953977;

  public static final int library_acra_repositoryLink = 2131953978;

  public static final int library_ahbottomnavigation_author = 2131953979;

  public static final int library_ahbottomnavigation_authorWebsite = 2131953980;

  public static final int library_ahbottomnavigation_classPath = 2131953981;

  public static final int library_ahbottomnavigation_isOpenSource = 2131953982;

  public static final int library_ahbottomnavigation_libraryDescription = 2131953983;

  public static final int library_ahbottomnavigation_libraryName = 2131953984;

  public static final int library_ahbottomnavigation_libraryVersion = 2131953985;

  public static final int library_ahbottomnavigation_libraryWebsite = 2131953986;

  public static final int library_ahbottomnavigation_licenseId = 2131953987;

  public static final int library_ahbottomnavigation_repositoryLink = 2131953988;

  public static final int library_alexei_author = 2131953989;

  public static final int library_alexei_authorWebsite = 2131953990;

  public static final int library_alexei_classPath = 2131953991;

  public static final int library_alexei_isOpenSource = 2131953992;

  public static final int library_alexei_libraryDescription = 2131953993;

  public static final int library_alexei_libraryName = 2131953994;

  public static final int library_alexei_libraryVersion = 2131953995;

  public static final int library_alexei_libraryWebsite = 2131953996;

  public static final int library_alexei_licenseId = 2131953997;

  public static final int library_alexei_repositoryLink = 2131953998;

  /**
   * amdots is one of the few lower-case libraries with owner and year keys. Its block therefore
   * spans twelve consecutive values, 2131953999 through 2131954010.
   */
  public static final int library_amdots_author = 2131953999;

  public static final int library_amdots_authorWebsite = 2131954000;

  public static final int library_amdots_classPath = 2131954001;

  public static final int library_amdots_isOpenSource = 2131954002;

  public static final int library_amdots_libraryDescription = 2131954003;

  public static final int library_amdots_libraryName = 2131954004;

  public static final int library_amdots_libraryVersion = 2131954005;

  public static final int library_amdots_libraryWebsite = 2131954006;

  public static final int library_amdots_licenseId = 2131954007;

  public static final int library_amdots_owner = 2131954008;

  public static final int library_amdots_repositoryLink = 2131954009;

  public static final int library_amdots_year = 2131954010;

  /**
   * amplitude has an owner entry but no year entry, unlike the other libraries that have owner.
   */
  public static final int library_amplitude_author = 2131954011;

  public static final int library_amplitude_authorWebsite = 2131954012;

  public static final int library_amplitude_classPath = 2131954013;

  public static final int library_amplitude_isOpenSource = 2131954014;

  public static final int library_amplitude_libraryDescription = 2131954015;

  public static final int library_amplitude_libraryName = 2131954016;

  public static final int library_amplitude_libraryVersion = 2131954017;

  public static final int library_amplitude_libraryWebsite = 2131954018;

  public static final int library_amplitude_licenseId = 2131954019;

  public static final int library_amplitude_owner = 2131954020;

  public static final int library_amplitude_repositoryLink = 2131954021;

  public static final int library_amulyakharetextdrawable_author = 2131954022;

  public static final int library_amulyakharetextdrawable_authorWebsite = 2131954023;

  public static final int library_amulyakharetextdrawable_classPath = 2131954024;

  public static final int library_amulyakharetextdrawable_isOpenSource = 2131954025;

  public static final int library_amulyakharetextdrawable_libraryDescription = 2131954026;

  public static final int library_amulyakharetextdrawable_libraryName = 2131954027;

  public static final int library_amulyakharetextdrawable_libraryVersion = 2131954028;

  public static final int library_amulyakharetextdrawable_libraryWebsite = 2131954029;

  public static final int library_amulyakharetextdrawable_licenseId = 2131954030;

  public static final int library_amulyakharetextdrawable_repositoryLink = 2131954031;

  /**
   * androidBetterpickers sorts ahead of android_advancedrecyclerview because 'B' orders before
   * '_'. Both are ahead of androidannotations because '_' orders before lower-case letters.
   */
  public static final int library_androidBetterpickers_author = 2131954032;

  public static final int library_androidBetterpickers_authorWebsite = 2131954033;

  public static final int library_androidBetterpickers_classPath = 2131954034;

  public static final int library_androidBetterpickers_isOpenSource = 2131954035;

  public static final int library_androidBetterpickers_libraryDescription = 2131954036;

  public static final int library_androidBetterpickers_libraryName = 2131954037;

  public static final int library_androidBetterpickers_libraryVersion = 2131954038;

  public static final int library_androidBetterpickers_libraryWebsite = 2131954039;

  public static final int library_androidBetterpickers_licenseId = 2131954040;

  public static final int library_androidBetterpickers_owner = 2131954041;

  public static final int library_androidBetterpickers_repositoryLink = 2131954042;

  public static final int library_androidBetterpickers_year = 2131954043;

  /**
   * androidIconify carries the full twelve keys, including owner and year.
   */
  public static final int library_androidIconify_author = 2131954044;

  public static final int library_androidIconify_authorWebsite = 2131954045;

  public static final int library_androidIconify_classPath = 2131954046;

  public static final int library_androidIconify_isOpenSource = 2131954047;

  public static final int library_androidIconify_libraryDescription = 2131954048;

  public static final int library_androidIconify_libraryName = 2131954049;

  public static final int library_androidIconify_libraryVersion = 2131954050;

  public static final int library_androidIconify_libraryWebsite = 2131954051;

  public static final int library_androidIconify_licenseId = 2131954052;

  public static final int library_androidIconify_owner = 2131954053;

  public static final int library_androidIconify_repositoryLink = 2131954054;

  public static final int library_androidIconify_year = 2131954055;

  /**
   * androidStyledDialogs also carries owner and year.
   */
  public static final int library_androidStyledDialogs_author = 2131954056;

  public static final int library_androidStyledDialogs_authorWebsite = 2131954057;

  public static final int library_androidStyledDialogs_classPath = 2131954058;

  public static final int library_androidStyledDialogs_isOpenSource = 2131954059;

  public static final int library_androidStyledDialogs_libraryDescription = 2131954060;

  public static final int library_androidStyledDialogs_libraryName = 2131954061;

  public static final int library_androidStyledDialogs_libraryVersion = 2131954062;

  public static final int library_androidStyledDialogs_libraryWebsite = 2131954063;

  public static final int library_androidStyledDialogs_licenseId = 2131954064;

  public static final int library_androidStyledDialogs_owner = 2131954065;

  public static final int library_androidStyledDialogs_repositoryLink = 2131954066;

  public static final int library_androidStyledDialogs_year = 2131954067;

  /**
   * The android_ prefixed group keeps its underscores as written. Callers must use these exact
   * names, not a camel-cased form.
   */
  public static final int library_android_advancedrecyclerview_author = 2131954068;

  public static final int library_android_advancedrecyclerview_authorWebsite = 2131954069;

  public static final int library_android_advancedrecyclerview_classPath = 2131954070;

  public static final int library_android_advancedrecyclerview_isOpenSource = 2131954071;

  public static final int library_android_advancedrecyclerview_libraryDescription = 2131954072;

  public static final int library_android_advancedrecyclerview_libraryName = 2131954073;

  public static final int library_android_advancedrecyclerview_libraryVersion = 2131954074;

  public static final int library_android_advancedrecyclerview_libraryWebsite = 2131954075;

  public static final int library_android_advancedrecyclerview_licenseId = 2131954076;

  public static final int library_android_advancedrecyclerview_repositoryLink = 2131954077;

  public static final int library_android_floating_action_button_author = 2131954078;

  public static final int library_android_floating_action_button_authorWebsite = 2131954079;

  public static final int library_android_floating_action_button_classPath = 2131954080;

  public static final int library_android_floating_action_button_isOpenSource = 2131954081;

  public static final int library_android_floating_action_button_libraryDescription = 2131954082;

  public static final int library_android_floating_action_button_libraryName = 2131954083;

  public static final int library_android_floating_action_button_libraryVersion = 2131954084;

  public static final int library_android_floating_action_button_libraryWebsite = 2131954085;

  public static final int library_android_floating_action_button_licenseId = 2131954086;

  public static final int library_android_floating_action_button_repositoryLink = 2131954087;

  public static final int library_android_gif_drawable_author = 2131954088;

  public static final int library_android_gif_drawable_authorWebsite = 2131954089;

  public static final int library_android_gif_drawable_classPath = 2131954090;

  public static final int library_android_gif_drawable_isOpenSource = 2131954091;

  public static final int library_android_gif_drawable_libraryDescription = 2131954092;

  public static final int library_android_gif_drawable_libraryName = 2131954093;

  public static final int library_android_gif_drawable_libraryVersion = 2131954094;

  public static final int library_android_gif_drawable_libraryWebsite = 2131954095;

  public static final int library_android_gif_drawable_licenseId = 2131954096;

  public static final int library_android_gif_drawable_repositoryLink = 2131954097;

  public static final int library_android_image_cropper_author = 2131954098;

  public static final int library_android_image_cropper_authorWebsite = 2131954099;

  public static final int library_android_image_cropper_classPath = 2131954100;

  public static final int library_android_image_cropper_isOpenSource = 2131954101;

  public static final int library_android_image_cropper_libraryDescription = 2131954102;

  public static final int library_android_image_cropper_libraryName = 2131954103;

  public static final int library_android_image_cropper_libraryVersion = 2131954104;

  public static final int library_android_image_cropper_libraryWebsite = 2131954105;

  public static final int library_android_image_cropper_licenseId = 2131954106;

  public static final int library_android_image_cropper_repositoryLink = 2131954107;

  public static final int library_android_job_author = 2131954108;

  public static final int library_android_job_authorWebsite = 2131954109;

  public static final int library_android_job_classPath = 2131954110;

  public static final int library_android_job_isOpenSource = 2131954111;

  public static final int library_android_job_libraryDescription = 2131954112;

  public static final int library_android_job_libraryName = 2131954113;

  public static final int library_android_job_libraryVersion = 2131954114;

  public static final int library_android_job_libraryWebsite = 2131954115;

  public static final int library_android_job_licenseId = 2131954116;

  public static final int library_android_job_repositoryLink = 2131954117;

  public static final int library_android_maps_utils_author = 2131954118;

  public static final int library_android_maps_utils_authorWebsite = 2131954119;

  public static final int library_android_maps_utils_classPath = 2131954120;

  public static final int library_android_maps_utils_isOpenSource = 2131954121;

  public static final int library_android_maps_utils_libraryDescription = 2131954122;

  public static final int library_android_maps_utils_libraryName = 2131954123;

  public static final int library_android_maps_utils_libraryVersion = 2131954124;

  public static final int library_android_maps_utils_libraryWebsite = 2131954125;

  public static final int library_android_maps_utils_licenseId = 2131954126;

  public static final int library_android_maps_utils_repositoryLink = 2131954127;

  public static final int library_android_platlogo_author = 2131954128;

  public static final int library_android_platlogo_authorWebsite = 2131954129;

  public static final int library_android_platlogo_classPath = 2131954130;

  public static final int library_android_platlogo_isOpenSource = 2131954131;

  public static final int library_android_platlogo_libraryDescription = 2131954132;

  public static final int library_android_platlogo_libraryName = 2131954133;

  public static final int library_android_platlogo_libraryVersion = 2131954134;

  public static final int library_android_platlogo_libraryWebsite = 2131954135;

  public static final int library_android_platlogo_licenseId = 2131954136;

  public static final int library_android_platlogo_repositoryLink = 2131954137;

  public static final int library_android_shape_imageview_author = 2131954138;

  public static final int library_android_shape_imageview_authorWebsite = 2131954139;

  public static final int library_android_shape_imageview_classPath = 2131954140;

  public static final int library_android_shape_imageview_isOpenSource = 2131954141;

  public static final int library_android_shape_imageview_libraryDescription = 2131954142;

  public static final int library_android_shape_imageview_libraryName = 2131954143;

  public static final int library_android_shape_imageview_libraryVersion = 2131954144;

  public static final int library_android_shape_imageview_libraryWebsite = 2131954145;

  public static final int library_android_shape_imageview_licenseId = 2131954146;

  public static final int library_android_shape_imageview_repositoryLink = 2131954147;

  public static final int library_android_textview_linkbuilder_author = 2131954148;

  public static final int library_android_textview_linkbuilder_authorWebsite = 2131954149;

  public static final int library_android_textview_linkbuilder_classPath = 2131954150;

  public static final int library_android_textview_linkbuilder_isOpenSource = 2131954151;

  public static final int library_android_textview_linkbuilder_libraryDescription = 2131954152;

  public static final int library_android_textview_linkbuilder_libraryName = 2131954153;

  public static final int library_android_textview_linkbuilder_libraryVersion = 2131954154;

  public static final int library_android_textview_linkbuilder_libraryWebsite = 2131954155;

  public static final int library_android_textview_linkbuilder_licenseId = 2131954156;

  public static final int library_android_textview_linkbuilder_repositoryLink = 2131954157;

  /**
   * android_upload_service is the only android_ prefixed library here with owner and year. Its
   * block is twelve values, 2131954158 through 2131954169.
   */
  public static final int library_android_upload_service_author = 2131954158;

  public static final int library_android_upload_service_authorWebsite = 2131954159;

  public static final int library_android_upload_service_classPath = 2131954160;

  public static final int library_android_upload_service_isOpenSource = 2131954161;

  public static final int library_android_upload_service_libraryDescription = 2131954162;

  public static final int library_android_upload_service_libraryName = 2131954163;

  public static final int library_android_upload_service_libraryVersion = 2131954164;

  public static final int library_android_upload_service_libraryWebsite = 2131954165;

  public static final int library_android_upload_service_licenseId = 2131954166;

  public static final int library_android_upload_service_owner = 2131954167;

  public static final int library_android_upload_service_repositoryLink = 2131954168;

  public static final int library_android_upload_service_year = 2131954169;

  /**
   * The androidannotations block and the ones after it each use the ten-key set, without owner or
   * year.
   */
  public static final int library_androidannotations_author = 2131954170;

  public static final int library_androidannotations_authorWebsite = 2131954171;

  public static final int library_androidannotations_classPath = 2131954172;

  public static final int library_androidannotations_isOpenSource = 2131954173;

  public static final int library_androidannotations_libraryDescription = 2131954174;

  public static final int library_androidannotations_libraryName = 2131954175;

  public static final int library_androidannotations_libraryVersion = 2131954176;

  public static final int library_androidannotations_libraryWebsite = 2131954177;

  public static final int library_androidannotations_licenseId = 2131954178;

  public static final int library_androidannotations_repositoryLink = 2131954179;

  public static final int library_androidasyncservice_author = 2131954180;

  public static final int library_androidasyncservice_authorWebsite = 2131954181;

  public static final int library_androidasyncservice_classPath = 2131954182;

  public static final int library_androidasyncservice_isOpenSource = 2131954183;

  public static final int library_androidasyncservice_libraryDescription = 2131954184;

  public static final int library_androidasyncservice_libraryName = 2131954185;

  public static final int library_androidasyncservice_libraryVersion = 2131954186;

  public static final int library_androidasyncservice_libraryWebsite = 2131954187;

  public static final int library_androidasyncservice_licenseId = 2131954188;

  public static final int library_androidasyncservice_repositoryLink = 2131954189;

  public static final int library_androidcountrypicker_author = 2131954190;

  public static final int library_androidcountrypicker_authorWebsite = 2131954191;

  public static final int library_androidcountrypicker_classPath = 2131954192;

  public static final int library_androidcountrypicker_isOpenSource = 2131954193;

  public static final int library_androidcountrypicker_libraryDescription = 2131954194;

  public static final int library_androidcountrypicker_libraryName = 2131954195;

  public static final int library_androidcountrypicker_libraryVersion = 2131954196;

  public static final int library_androidcountrypicker_libraryWebsite = 2131954197;

  public static final int library_androidcountrypicker_licenseId = 2131954198;

  public static final int library_androidcountrypicker_repositoryLink = 2131954199;

  public static final int library_androideasingfunctions_author = 2131954200;

  public static final int library_androideasingfunctions_authorWebsite = 2131954201;

  public static final int library_androideasingfunctions_classPath = 2131954202;

  public static final int library_androideasingfunctions_isOpenSource = 2131954203;

  public static final int library_androideasingfunctions_libraryDescription = 2131954204;

  public static final int library_androideasingfunctions_libraryName = 2131954205;

  public static final int library_androideasingfunctions_libraryVersion = 2131954206;

  public static final int library_androideasingfunctions_libraryWebsite = 2131954207;

  public static final int library_androideasingfunctions_licenseId = 2131954208;

  public static final int library_androideasingfunctions_repositoryLink = 2131954209;

  public static final int library_androidfillableloaders_author = 2131954210;

  public static final int library_androidfillableloaders_authorWebsite = 2131954211;

  public static final int library_androidfillableloaders_classPath = 2131954212;

  public static final int library_androidfillableloaders_isOpenSource = 2131954213;

  public static final int library_androidfillableloaders_libraryDescription = 2131954214;

  public static final int library_androidfillableloaders_libraryName = 2131954215;

  public static final int library_androidfillableloaders_libraryVersion = 2131954216;

  public static final int library_androidfillableloaders_libraryWebsite = 2131954217;

  public static final int library_androidfillableloaders_licenseId = 2131954218;

  public static final int library_androidfillableloaders_repositoryLink = 2131954219;

  public static final int library_androidflowlayout_author = 2131954220;

  public static final int library_androidflowlayout_authorWebsite = 2131954221;

  public static final int library_androidflowlayout_classPath = 2131954222;

  public static final int library_androidflowlayout_isOpenSource = 2131954223;

  public static final int library_androidflowlayout_libraryDescription = 2131954224;

  public static final int library_androidflowlayout_libraryName = 2131954225;

  public static final int library_androidflowlayout_libraryVersion = 2131954226;

  public static final int library_androidflowlayout_libraryWebsite = 2131954227;

  public static final int library_androidflowlayout_licenseId = 2131954228;

  public static final int library_androidflowlayout_repositoryLink = 2131954229;

  public static final int library_androidholocolorpicker_author = 2131954230;

  public static final int library_androidholocolorpicker_authorWebsite = 2131954231;

  public static final int library_androidholocolorpicker_classPath = 2131954232;

  public static final int library_androidholocolorpicker_isOpenSource = 2131954233;

  public static final int library_androidholocolorpicker_libraryDescription = 2131954234;

  public static final int library_androidholocolorpicker_libraryName = 2131954235;

  public static final int library_androidholocolorpicker_libraryVersion = 2131954236;

  public static final int library_androidholocolorpicker_libraryWebsite = 2131954237;

  public static final int library_androidholocolorpicker_licenseId = 2131954238;

  public static final int library_androidholocolorpicker_repositoryLink = 2131954239;

  /**
   * The name androidin_appbillingv3 is kept exactly as written. Its group here ends at licenseId
   * with 2131954248, so it has no repositoryLink identifier in this class.
   */
  public static final int library_androidin_appbillingv3_author = 2131954240;

  public static final int library_androidin_appbillingv3_authorWebsite = 2131954241;

  public static final int library_androidin_appbillingv3_classPath = 2131954242;

  public static final int library_androidin_appbillingv3_isOpenSource = 2131954243;

  public static final int library_androidin_appbillingv3_libraryDescription = 2131954244;

  public static final int library_androidin_appbillingv3_libraryName = 2131954245;

  public static final int library_androidin_appbillingv3_libraryVersion = 2131954246;

  public static final int library_androidin_appbillingv3_libraryWebsite = 2131954247;

  /**
   * This is the highest value in the class. Values run from 2131953917 to 2131954248 inclusive:
   * 2131954248 − 2131953917 + 1 = 332, matching the 332 fields.
   */
  public static final int library_androidin_appbillingv3_licenseId = 2131954248;

/**
 * Holds int identifiers for per-library string entries, one constant per key. Each key is named
 * library_<library>_<field>. Every value here is exactly one more than the value before it, in the
 * order the names sort, so no two keys share an identifier. Because the fields are static final
 * ints initialised with literals, they are compile-time constants. Java copies such values into
 * every class that reads them, so changing a number here leaves already-compiled callers holding
 * the old one until they are rebuilt too. The class is final and has no instance members; code
 * reads the fields statically.
 */
    /**
     * This key sits alone under its library prefix, with no sibling fields for that library before
     * it. Code that walks a library's fields should not expect the full set to be present for
     * every prefix.
     */
    public static final int library_androidin_appbillingv3_repositoryLink = 2131954249;
    public static final int library_androidmaterialintroscreen_author = 2131954250;
    public static final int library_androidmaterialintroscreen_authorWebsite = 2131954251;
    public static final int library_androidmaterialintroscreen_classPath = 2131954252;
    public static final int library_androidmaterialintroscreen_isOpenSource = 2131954253;
    public static final int library_androidmaterialintroscreen_libraryDescription = 2131954254;
    public static final int library_androidmaterialintroscreen_libraryName = 2131954255;
    public static final int library_androidmaterialintroscreen_libraryVersion = 2131954256;
    public static final int library_androidmaterialintroscreen_libraryWebsite = 2131954257;
    public static final int library_androidmaterialintroscreen_licenseId = 2131954258;
    public static final int library_androidmaterialintroscreen_repositoryLink = 2131954259;
    /**
     * Most libraries carry the same ten fields: author, authorWebsite, classPath, isOpenSource,
     * libraryDescription, libraryName, libraryVersion, libraryWebsite, licenseId and
     * repositoryLink. This group adds owner and year. Lookups by field name must treat those two
     * as optional.
     */
    public static final int library_androidphotoshopcolorpicker_author = 2131954260;
    public static final int library_androidphotoshopcolorpicker_authorWebsite = 2131954261;
    public static final int library_androidphotoshopcolorpicker_classPath = 2131954262;
    public static final int library_androidphotoshopcolorpicker_isOpenSource = 2131954263;
    public static final int library_androidphotoshopcolorpicker_libraryDescription = 2131954264;
    public static final int library_androidphotoshopcolorpicker_libraryName = 2131954265;
    public static final int library_androidphotoshopcolorpicker_libraryVersion = 2131954266;
    public static final int library_androidphotoshopcolorpicker_libraryWebsite = 2131954267;
    public static final int library_androidphotoshopcolorpicker_licenseId = 2131954268;
    /**
     * owner and year sort between licenseId and repositoryLink, and between repositoryLink and the
     * next prefix. Those positions keep the numbering strictly consecutive.
     */
    public static final int library_androidphotoshopcolorpicker_owner = 2131954269;
    public static final int library_androidphotoshopcolorpicker_repositoryLink = 2131954270;
    public static final int library_androidphotoshopcolorpicker_year = 2131954271;
    public static final int library_androidroundcornerprogressbar_author = 2131954272;
    public static final int library_androidroundcornerprogressbar_authorWebsite = 2131954273;
    public static final int library_androidroundcornerprogressbar_classPath = 2131954274;
    public static final int library_androidroundcornerprogressbar_isOpenSource = 2131954275;
    public static final int library_androidroundcornerprogressbar_libraryDescription = 2131954276;
    public static final int library_androidroundcornerprogressbar_libraryName = 2131954277;
    public static final int library_androidroundcornerprogressbar_libraryVersion = 2131954278;
    public static final int library_androidroundcornerprogressbar_libraryWebsite = 2131954279;
    public static final int library_androidroundcornerprogressbar_licenseId = 2131954280;
    public static final int library_androidroundcornerprogressbar_repositoryLink = 2131954281;
    public static final int library_androidslidinguppanel_author = 2131954282;
    public static final int library_androidslidinguppanel_authorWebsite = 2131954283;
    public static final int library_androidslidinguppanel_classPath = 2131954284;
    public static final int library_androidslidinguppanel_isOpenSource = 2131954285;
    public static final int library_androidslidinguppanel_libraryDescription = 2131954286;
    public static final int library_androidslidinguppanel_libraryName = 2131954287;
    public static final int library_androidslidinguppanel_libraryVersion = 2131954288;
    public static final int library_androidslidinguppanel_libraryWebsite = 2131954289;
    public static final int library_androidslidinguppanel_licenseId = 2131954290;
    public static final int library_androidslidinguppanel_repositoryLink = 2131954291;
    public static final int library_androidstrictmodecompat_author = 2131954292;
    public static final int library_androidstrictmodecompat_authorWebsite = 2131954293;
    public static final int library_androidstrictmodecompat_classPath = 2131954294;
    public static final int library_androidstrictmodecompat_isOpenSource = 2131954295;
    public static final int library_androidstrictmodecompat_libraryDescription = 2131954296;
    public static final int library_androidstrictmodecompat_libraryName = 2131954297;
    public static final int library_androidstrictmodecompat_libraryVersion = 2131954298;
    public static final int library_androidstrictmodecompat_libraryWebsite = 2131954299;
    public static final int library_androidstrictmodecompat_licenseId = 2131954300;
    public static final int library_androidstrictmodecompat_repositoryLink = 2131954301;
    public static final int library_androidswipelayout_author = 2131954302;
    public static final int library_androidswipelayout_authorWebsite = 2131954303;
    public static final int library_androidswipelayout_classPath = 2131954304;
    public static final int library_androidswipelayout_isOpenSource = 2131954305;
    public static final int library_androidswipelayout_libraryDescription = 2131954306;
    public static final int library_androidswipelayout_libraryName = 2131954307;
    public static final int library_androidswipelayout_libraryVersion = 2131954308;
    public static final int library_androidswipelayout_libraryWebsite = 2131954309;
    public static final int library_androidswipelayout_licenseId = 2131954310;
    public static final int library_androidswipelayout_repositoryLink = 2131954311;
    public static final int library_androiduniversalimageloader_author = 2131954312;
    public static final int library_androiduniversalimageloader_authorWebsite = 2131954313;
    public static final int library_androiduniversalimageloader_classPath = 2131954314;
    public static final int library_androiduniversalimageloader_isOpenSource = 2131954315;
    public static final int library_androiduniversalimageloader_libraryDescription = 2131954316;
    public static final int library_androiduniversalimageloader_libraryName = 2131954317;
    public static final int library_androiduniversalimageloader_libraryVersion = 2131954318;
    public static final int library_androiduniversalimageloader_libraryWebsite = 2131954319;
    public static final int library_androiduniversalimageloader_licenseId = 2131954320;
    public static final int library_androiduniversalimageloader_repositoryLink = 2131954321;
    public static final int library_androidviewanimations_author = 2131954322;
    public static final int library_androidviewanimations_authorWebsite = 2131954323;
    public static final int library_androidviewanimations_classPath = 2131954324;
    public static final int library_androidviewanimations_isOpenSource = 2131954325;
    public static final int library_androidviewanimations_libraryDescription = 2131954326;
    public static final int library_androidviewanimations_libraryName = 2131954327;
    public static final int library_androidviewanimations_libraryVersion = 2131954328;
    public static final int library_androidviewanimations_libraryWebsite = 2131954329;
    public static final int library_androidviewanimations_licenseId = 2131954330;
    public static final int library_androidviewanimations_repositoryLink = 2131954331;
    public static final int library_androidviewhover_author = 2131954332;
    public static final int library_androidviewhover_authorWebsite = 2131954333;
    public static final int library_androidviewhover_classPath = 2131954334;
    public static final int library_androidviewhover_isOpenSource = 2131954335;
    public static final int library_androidviewhover_libraryDescription = 2131954336;
    public static final int library_androidviewhover_libraryName = 2131954337;
    public static final int library_androidviewhover_libraryVersion = 2131954338;
    public static final int library_androidviewhover_libraryWebsite = 2131954339;
    public static final int library_androidviewhover_licenseId = 2131954340;
    public static final int library_androidviewhover_repositoryLink = 2131954341;
    public static final int library_anko_author = 2131954342;
    public static final int library_anko_authorWebsite = 2131954343;
    public static final int library_anko_classPath = 2131954344;
    public static final int library_anko_isOpenSource = 2131954345;
    public static final int library_anko_libraryDescription = 2131954346;
    public static final int library_anko_libraryName = 2131954347;
    public static final int library_anko_libraryVersion = 2131954348;
    public static final int library_anko_libraryWebsite = 2131954349;
    public static final int library_anko_licenseId = 2131954350;
    public static final int library_anko_repositoryLink = 2131954351;
    public static final int library_apachemina_author = 2131954352;
    public static final int library_apachemina_authorWebsite = 2131954353;
    public static final int library_apachemina_classPath = 2131954354;
    public static final int library_apachemina_isOpenSource = 2131954355;
    public static final int library_apachemina_libraryDescription = 2131954356;
    public static final int library_apachemina_libraryName = 2131954357;
    public static final int library_apachemina_libraryVersion = 2131954358;
    public static final int library_apachemina_libraryWebsite = 2131954359;
    public static final int library_apachemina_licenseId = 2131954360;
    public static final int library_apachemina_repositoryLink = 2131954361;
    public static final int library_appauth_author = 2131954362;
    public static final int library_appauth_authorWebsite = 2131954363;
    public static final int library_appauth_classPath = 2131954364;
    public static final int library_appauth_isOpenSource = 2131954365;
    public static final int library_appauth_libraryDescription = 2131954366;
    public static final int library_appauth_libraryName = 2131954367;
    public static final int library_appauth_libraryVersion = 2131954368;
    public static final int library_appauth_libraryWebsite = 2131954369;
    public static final int library_appauth_licenseId = 2131954370;
    /**
     * The appauth group also carries owner and year, so it has twelve keys instead of ten. The
     * identifiers run 2131954362 through 2131954373.
     */
    public static final int library_appauth_owner = 2131954371;
    public static final int library_appauth_repositoryLink = 2131954372;
    public static final int library_appauth_year = 2131954373;
    public static final int library_appcompat_v7_author = 2131954374;
    public static final int library_appcompat_v7_authorWebsite = 2131954375;
    public static final int library_appcompat_v7_classPath = 2131954376;
    public static final int library_appcompat_v7_isOpenSource = 2131954377;
    public static final int library_appcompat_v7_libraryDescription = 2131954378;
    public static final int library_appcompat_v7_libraryName = 2131954379;
    public static final int library_appcompat_v7_libraryVersion = 2131954380;
    public static final int library_appcompat_v7_libraryWebsite = 2131954381;
    public static final int library_appcompat_v7_licenseId = 2131954382;
    /**
     * The appcompat_v7 prefix itself contains an underscore. Splitting a key on the first or last
     * underscore therefore does not reliably recover the library name or the field.
     */
    public static final int library_appcompat_v7_owner = 2131954383;
    public static final int library_appcompat_v7_repositoryLink = 2131954384;
    public static final int library_appcompat_v7_year = 2131954385;
    public static final int library_appintro_author = 2131954386;
    public static final int library_appintro_authorWebsite = 2131954387;
    public static final int library_appintro_classPath = 2131954388;
    public static final int library_appintro_isOpenSource = 2131954389;
    public static final int library_appintro_libraryDescription = 2131954390;
    public static final int library_appintro_libraryName = 2131954391;
    public static final int library_appintro_libraryVersion = 2131954392;
    public static final int library_appintro_libraryWebsite = 2131954393;
    public static final int library_appintro_licenseId = 2131954394;
    public static final int library_appintro_repositoryLink = 2131954395;
    public static final int library_aspectratioimageview_author = 2131954396;
    public static final int library_aspectratioimageview_authorWebsite = 2131954397;
    public static final int library_aspectratioimageview_classPath = 2131954398;
    public static final int library_aspectratioimageview_isOpenSource = 2131954399;
    public static final int library_aspectratioimageview_libraryDescription = 2131954400;
    public static final int library_aspectratioimageview_libraryName = 2131954401;
    public static final int library_aspectratioimageview_libraryVersion = 2131954402;
    public static final int library_aspectratioimageview_libraryWebsite = 2131954403;
    public static final int library_aspectratioimageview_licenseId = 2131954404;
    public static final int library_aspectratioimageview_repositoryLink = 2131954405;
    public static final int library_assent_author = 2131954406;
    public static final int library_assent_authorWebsite = 2131954407;
    public static final int library_assent_classPath = 2131954408;
    public static final int library_assent_isOpenSource = 2131954409;
    public static final int library_assent_libraryDescription = 2131954410;
    public static final int library_assent_libraryName = 2131954411;
    public static final int library_assent_libraryVersion = 2131954412;
    public static final int library_assent_libraryWebsite = 2131954413;
    public static final int library_assent_licenseId = 2131954414;
    public static final int library_assent_repositoryLink = 2131954415;
    public static final int library_autodispose_author = 2131954416;
    public static final int library_autodispose_authorWebsite = 2131954417;
    public static final int library_autodispose_classPath = 2131954418;
    public static final int library_autodispose_isOpenSource = 2131954419;
    public static final int library_autodispose_libraryDescription = 2131954420;
    public static final int library_autodispose_libraryName = 2131954421;
    public static final int library_autodispose_libraryVersion = 2131954422;
    public static final int library_autodispose_libraryWebsite = 2131954423;
    public static final int library_autodispose_licenseId = 2131954424;
    public static final int library_autodispose_repositoryLink = 2131954425;
    /**
     * The avatar_view prefix also contains an underscore, like appcompat_v7. Any name parsing has
     * to account for it.
     */
    public static final int library_avatar_view_author = 2131954426;
    public static final int library_avatar_view_authorWebsite = 2131954427;
    public static final int library_avatar_view_classPath = 2131954428;
    public static final int library_avatar_view_isOpenSource = 2131954429;
    public static final int library_avatar_view_libraryDescription = 2131954430;
    public static final int library_avatar_view_libraryName = 2131954431;
    public static final int library_avatar_view_libraryVersion = 2131954432;
    public static final int library_avatar_view_libraryWebsite = 2131954433;
    public static final int library_avatar_view_licenseId = 2131954434;
    public static final int library_avatar_view_repositoryLink = 2131954435;
    /**
     * This key has no field suffix, unlike every other key in the class. A parser that expects
     * library_<library>_<field> must not treat it as a library entry. Its identifier 2131954436
     * directly follows avatar_view's repositoryLink at 2131954435.
     */
    public static final int library_backgrounds = 2131954436;
    public static final int library_balloonpopup_author = 2131954437;
    public static final int library_balloonpopup_authorWebsite = 2131954438;
    public static final int library_balloonpopup_classPath = 2131954439;
    public static final int library_balloonpopup_isOpenSource = 2131954440;
    public static final int library_balloonpopup_libraryDescription = 2131954441;
    public static final int library_balloonpopup_libraryName = 2131954442;
    public static final int library_balloonpopup_libraryVersion = 2131954443;
    public static final int library_balloonpopup_libraryWebsite = 2131954444;
    public static final int library_balloonpopup_licenseId = 2131954445;
    /**
     * This group carries owner and year in addition to the usual ten fields.
     */
    public static final int library_balloonpopup_owner = 2131954446;
    public static final int library_balloonpopup_repositoryLink = 2131954447;
    public static final int library_balloonpopup_year = 2131954448;
    public static final int library_betterlinkmovementmethod_author = 2131954449;
    public static final int library_betterlinkmovementmethod_authorWebsite = 2131954450;
    public static final int library_betterlinkmovementmethod_classPath = 2131954451;
    public static final int library_betterlinkmovementmethod_isOpenSource = 2131954452;
    public static final int library_betterlinkmovementmethod_libraryDescription = 2131954453;
    public static final int library_betterlinkmovementmethod_libraryName = 2131954454;
    public static final int library_betterlinkmovementmethod_libraryVersion = 2131954455;
    public static final int library_betterlinkmovementmethod_libraryWebsite = 2131954456;
    public static final int library_betterlinkmovementmethod_licenseId = 2131954457;
    public static final int library_betterlinkmovementmethod_repositoryLink = 2131954458;
    public static final int library_bolts_author = 2131954459;
    public static final int library_bolts_authorWebsite = 2131954460;
    public static final int library_bolts_classPath = 2131954461;
    public static final int library_bolts_isOpenSource = 2131954462;
    public static final int library_bolts_libraryDescription = 2131954463;
    public static final int library_bolts_libraryName = 2131954464;
    public static final int library_bolts_libraryVersion = 2131954465;
    public static final int library_bolts_libraryWebsite = 2131954466;
    public static final int library_bolts_licenseId = 2131954467;
    /**
     * This group carries owner and year in addition to the usual ten fields.
     */
    public static final int library_bolts_owner = 2131954468;
    public static final int library_bolts_repositoryLink = 2131954469;
    public static final int library_bolts_year = 2131954470;
    public static final int library_bottomsheet_author = 2131954471;
    public static final int library_bottomsheet_authorWebsite = 2131954472;
    public static final int library_bottomsheet_classPath = 2131954473;
    public static final int library_bottomsheet_isOpenSource = 2131954474;
    public static final int library_bottomsheet_libraryDescription = 2131954475;
    public static final int library_bottomsheet_libraryName = 2131954476;
    public static final int library_bottomsheet_libraryVersion = 2131954477;
    public static final int library_bottomsheet_libraryWebsite = 2131954478;
    /**
     * The bottomsheet group has no licenseId. It defines licenseContent, licenseLink and
     * licenseVersion instead. Code that reads license data through licenseId alone finds no
     * constant for this library.
     */
    public static final int library_bottomsheet_licenseContent = 2131954479;
    public static final int library_bottomsheet_licenseLink = 2131954480;
    public static final int library_bottomsheet_licenseVersion = 2131954481;
    public static final int library_bottomsheet_repositoryLink = 2131954482;
    public static final int library_bridge_author = 2131954483;
    public static final int library_bridge_authorWebsite = 2131954484;
    public static final int library_bridge_classPath = 2131954485;
    public static final int library_bridge_isOpenSource = 2131954486;
    public static final int library_bridge_libraryDescription = 2131954487;
    public static final int library_bridge_libraryName = 2131954488;
    public static final int library_bridge_libraryVersion = 2131954489;
    public static final int library_bridge_libraryWebsite = 2131954490;
    /**
     * bridge returns to the licenseId form used by the other groups.
     */
    public static final int library_bridge_licenseId = 2131954491;
    public static final int library_bridge_repositoryLink = 2131954492;
    public static final int library_caldroid_author = 2131954493;
    public static final int library_caldroid_authorWebsite = 2131954494;
    public static final int library_caldroid_classPath = 2131954495;
    public static final int library_caldroid_isOpenSource = 2131954496;
    public static final int library_caldroid_libraryDescription = 2131954497;
    public static final int library_caldroid_libraryName = 2131954498;
    public static final int library_caldroid_libraryVersion = 2131954499;
    public static final int library_caldroid_libraryWebsite = 2131954500;
    public static final int library_caldroid_licenseId = 2131954501;
    /**
     * This group carries owner and year in addition to the usual ten fields.
     */
    public static final int library_caldroid_owner = 2131954502;
    public static final int library_caldroid_repositoryLink = 2131954503;
    public static final int library_caldroid_year = 2131954504;
    public static final int library_calligraphy_author = 2131954505;
    public static final int library_calligraphy_authorWebsite = 2131954506;
    public static final int library_calligraphy_classPath = 2131954507;
    public static final int library_calligraphy_isOpenSource = 2131954508;
    public static final int library_calligraphy_libraryDescription = 2131954509;
    public static final int library_calligraphy_libraryName = 2131954510;
    public static final int library_calligraphy_libraryVersion = 2131954511;
    public static final int library_calligraphy_libraryWebsite = 2131954512;
    public static final int library_calligraphy_licenseId = 2131954513;
    /**
     * This group carries owner and year in addition to the usual ten fields.
     */
    public static final int library_calligraphy_owner = 2131954514;
    public static final int library_calligraphy_repositoryLink = 2131954515;
    public static final int library_calligraphy_year = 2131954516;
    public static final int library_cardlibrary_author = 2131954517;
    public static final int library_cardlibrary_authorWebsite = 2131954518;
    public static final int library_cardlibrary_classPath = 2131954519;
    public static final int library_cardlibrary_isOpenSource = 2131954520;
    public static final int library_cardlibrary_libraryDescription = 2131954521;
    public static final int library_cardlibrary_libraryName = 2131954522;
    public static final int library_cardlibrary_libraryVersion = 2131954523;
    public static final int library_cardlibrary_libraryWebsite = 2131954524;
    public static final int library_cardlibrary_licenseId = 2131954525;
    public static final int library_cardlibrary_repositoryLink = 2131954526;
    /**
     * The prefix keeps its mixed case, cardsuiForAndroid, so a lookup that lower-cases the library
     * name will not match these keys.
     */
    public static final int library_cardsuiForAndroid_author = 2131954527;
    public static final int library_cardsuiForAndroid_authorWebsite = 2131954528;
    public static final int library_cardsuiForAndroid_classPath = 2131954529;
    public static final int library_cardsuiForAndroid_isOpenSource = 2131954530;
    public static final int library_cardsuiForAndroid_libraryDescription = 2131954531;
    public static final int library_cardsuiForAndroid_libraryName = 2131954532;
    public static final int library_cardsuiForAndroid_libraryVersion = 2131954533;
    public static final int library_cardsuiForAndroid_libraryWebsite = 2131954534;
    public static final int library_cardsuiForAndroid_licenseId = 2131954535;
    /**
     * This group carries owner and year in addition to the usual ten fields.
     */
    public static final int library_cardsuiForAndroid_owner = 2131954536;
    public static final int library_cardsuiForAndroid_repositoryLink = 2131954537;
    public static final int library_cardsuiForAndroid_year = 2131954538;
    public static final int library_changeloglib_author = 2131954539;
    public static final int library_changeloglib_authorWebsite = 2131954540;
    public static final int library_changeloglib_classPath = 2131954541;
    public static final int library_changeloglib_isOpenSource = 2131954542;
    public static final int library_changeloglib_libraryDescription = 2131954543;
    public static final int library_changeloglib_libraryName = 2131954544;
    public static final int library_changeloglib_libraryVersion = 2131954545;
    public static final int library_changeloglib_libraryWebsite = 2131954546;
    public static final int library_changeloglib_licenseId = 2131954547;
    /**
     * This group carries owner and year in addition to the usual ten fields.
     */
    public static final int library_changeloglib_owner = 2131954548;
    public static final int library_changeloglib_repositoryLink = 2131954549;
    public static final int library_changeloglib_year = 2131954550;
    public static final int library_circleindicator_author = 2131954551;
    public static final int library_circleindicator_authorWebsite = 2131954552;
    public static final int library_circleindicator_classPath = 2131954553;
    public static final int library_circleindicator_isOpenSource = 2131954554;
    public static final int library_circleindicator_libraryDescription = 2131954555;
    public static final int library_circleindicator_libraryName = 2131954556;
    public static final int library_circleindicator_libraryVersion = 2131954557;
    public static final int library_circleindicator_libraryWebsite = 2131954558;
    public static final int library_circleindicator_licenseId = 2131954559;
    /**
     * This group carries owner and year in addition to the usual ten fields.
     */
    public static final int library_circleindicator_owner = 2131954560;
    public static final int library_circleindicator_repositoryLink = 2131954561;
    public static final int library_circleindicator_year = 2131954562;
    /**
     * The cloudrail group ends at licenseId and defines no repositoryLink. The next identifier,
     * 2131954572, already belongs to colorpicker.
     */
    public static final int library_cloudrail_author = 2131954563;
    public static final int library_cloudrail_authorWebsite = 2131954564;
    public static final int library_cloudrail_classPath = 2131954565;
    public static final int library_cloudrail_isOpenSource = 2131954566;
    public static final int library_cloudrail_libraryDescription = 2131954567;
    public static final int library_cloudrail_libraryName = 2131954568;
    public static final int library_cloudrail_libraryVersion = 2131954569;
    public static final int library_cloudrail_libraryWebsite = 2131954570;
    public static final int library_cloudrail_licenseId = 2131954571;
    /**
     * The colorpicker group defines no libraryVersion. libraryWebsite at 2131954578 follows
     * libraryName at 2131954577 directly. Callers must handle a library without that field.
     */
    public static final int library_colorpicker_author = 2131954572;
    public static final int library_colorpicker_authorWebsite = 2131954573;
    public static final int library_colorpicker_classPath = 2131954574;
    public static final int library_colorpicker_isOpenSource = 2131954575;
    public static final int library_colorpicker_libraryDescription = 2131954576;
    public static final int library_colorpicker_libraryName = 2131954577;
    public static final int library_colorpicker_libraryWebsite = 2131954578;
    public static final int library_colorpicker_licenseId = 2131954579;
    public static final int library_colorpicker_repositoryLink = 2131954580;
    /**
     * colorpickercollection is a separate prefix from colorpicker, even though it begins with the
     * same text. A prefix match on "library_colorpicker" alone would pick up both groups.
     */
    public static final int library_colorpickercollection_author = 2131954581;
    public static final int library_colorpickercollection_authorWebsite = 2131954582;
    public static final int library_colorpickercollection_classPath = 2131954583;
    public static final int library_colorpickercollection_isOpenSource = 2131954584;
    public static final int library_colorpickercollection_libraryDescription = 2131954585;
    public static final int library_colorpickercollection_libraryName = 2131954586;

/**
 * Public constant resource identifiers for third-party library metadata strings.
 */
  /**
   * Each value is a compile-time constant, so Java copies it into every class that reads it. Code
   * compiled against an old value keeps using that value until it is recompiled. The values rise
   * by exactly one per field, in the order the fields are listed.
   */
  public static final int library_colorpickercollection_libraryVersion=0x7f130b9b;
  public static final int library_colorpickercollection_libraryWebsite=0x7f130b9c;
  public static final int library_colorpickercollection_licenseId=0x7f130b9d;
  public static final int library_colorpickercollection_repositoryLink=0x7f130b9e;
  /**
   * Each library's keys share the prefix library_<id>_. A lookup that builds a key from a library
   * id and a field suffix depends on that exact spelling, including underscores and letter case.
   */
  public static final int library_commonscompress_author=0x7f130b9f;
  public static final int library_commonscompress_authorWebsite=0x7f130ba0;
  public static final int library_commonscompress_classPath=0x7f130ba1;
  /**
   * isOpenSource is held as a resource id like every other field here. Its true/false meaning
   * comes from the string the id resolves to, not from this int.
   */
  public static final int library_commonscompress_isOpenSource=0x7f130ba2;
  public static final int library_commonscompress_libraryDescription=0x7f130ba3;
  public static final int library_commonscompress_libraryName=0x7f130ba4;
  public static final int library_commonscompress_libraryVersion=0x7f130ba5;
  public static final int library_commonscompress_libraryWebsite=0x7f130ba6;
  public static final int library_commonscompress_licenseId=0x7f130ba7;
  public static final int library_commonscompress_repositoryLink=0x7f130ba8;
  public static final int library_commonscsv_author=0x7f130ba9;
  public static final int library_commonscsv_authorWebsite=0x7f130baa;
  public static final int library_commonscsv_classPath=0x7f130bab;
  public static final int library_commonscsv_isOpenSource=0x7f130bac;
  public static final int library_commonscsv_libraryDescription=0x7f130bad;
  public static final int library_commonscsv_libraryName=0x7f130bae;
  public static final int library_commonscsv_libraryVersion=0x7f130baf;
  public static final int library_commonscsv_libraryWebsite=0x7f130bb0;
  public static final int library_commonscsv_licenseId=0x7f130bb1;
  public static final int library_commonscsv_repositoryLink=0x7f130bb2;
  public static final int library_commonsio_author=0x7f130bb3;
  public static final int library_commonsio_authorWebsite=0x7f130bb4;
  public static final int library_commonsio_classPath=0x7f130bb5;
  public static final int library_commonsio_isOpenSource=0x7f130bb6;
  public static final int library_commonsio_libraryDescription=0x7f130bb7;
  public static final int library_commonsio_libraryName=0x7f130bb8;
  public static final int library_commonsio_libraryVersion=0x7f130bb9;
  public static final int library_commonsio_libraryWebsite=0x7f130bba;
  public static final int library_commonsio_licenseId=0x7f130bbb;
  public static final int library_commonsio_repositoryLink=0x7f130bbc;
  public static final int library_commonslang3_author=0x7f130bbd;
  public static final int library_commonslang3_authorWebsite=0x7f130bbe;
  public static final int library_commonslang3_classPath=0x7f130bbf;
  public static final int library_commonslang3_isOpenSource=0x7f130bc0;
  public static final int library_commonslang3_libraryDescription=0x7f130bc1;
  public static final int library_commonslang3_libraryName=0x7f130bc2;
  public static final int library_commonslang3_libraryVersion=0x7f130bc3;
  public static final int library_commonslang3_libraryWebsite=0x7f130bc4;
  public static final int library_commonslang3_licenseId=0x7f130bc5;
  public static final int library_commonslang3_repositoryLink=0x7f130bc6;
  public static final int library_concurrenttrees_author=0x7f130bc7;
  public static final int library_concurrenttrees_authorWebsite=0x7f130bc8;
  public static final int library_concurrenttrees_classPath=0x7f130bc9;
  public static final int library_concurrenttrees_isOpenSource=0x7f130bca;
  public static final int library_concurrenttrees_libraryDescription=0x7f130bcb;
  public static final int library_concurrenttrees_libraryName=0x7f130bcc;
  public static final int library_concurrenttrees_libraryVersion=0x7f130bcd;
  public static final int library_concurrenttrees_libraryWebsite=0x7f130bce;
  public static final int library_concurrenttrees_licenseId=0x7f130bcf;
  public static final int library_concurrenttrees_repositoryLink=0x7f130bd0;
  /**
   * Some libraries carry owner and year keys in addition to the common set, so a reader cannot
   * assume the same fields exist for every library.
   */
  public static final int library_constraint_layout_author=0x7f130bd1;
  public static final int library_constraint_layout_authorWebsite=0x7f130bd2;
  public static final int library_constraint_layout_classPath=0x7f130bd3;
  public static final int library_constraint_layout_isOpenSource=0x7f130bd4;
  public static final int library_constraint_layout_libraryDescription=0x7f130bd5;
  public static final int library_constraint_layout_libraryName=0x7f130bd6;
  public static final int library_constraint_layout_libraryVersion=0x7f130bd7;
  public static final int library_constraint_layout_libraryWebsite=0x7f130bd8;
  public static final int library_constraint_layout_licenseId=0x7f130bd9;
  public static final int library_constraint_layout_owner=0x7f130bda;
  public static final int library_constraint_layout_repositoryLink=0x7f130bdb;
  public static final int library_constraint_layout_year=0x7f130bdc;
  public static final int library_context_menu_android_author=0x7f130bdd;
  public static final int library_context_menu_android_authorWebsite=0x7f130bde;
  public static final int library_context_menu_android_classPath=0x7f130bdf;
  public static final int library_context_menu_android_isOpenSource=0x7f130be0;
  public static final int library_context_menu_android_libraryDescription=0x7f130be1;
  public static final int library_context_menu_android_libraryName=0x7f130be2;
  public static final int library_context_menu_android_libraryVersion=0x7f130be3;
  public static final int library_context_menu_android_libraryWebsite=0x7f130be4;
  public static final int library_context_menu_android_licenseId=0x7f130be5;
  public static final int library_context_menu_android_repositoryLink=0x7f130be6;
  public static final int library_customactivityoncrash_author=0x7f130be7;
  public static final int library_customactivityoncrash_authorWebsite=0x7f130be8;
  public static final int library_customactivityoncrash_classPath=0x7f130be9;
  public static final int library_customactivityoncrash_isOpenSource=0x7f130bea;
  public static final int library_customactivityoncrash_libraryDescription=0x7f130beb;
  public static final int library_customactivityoncrash_libraryName=0x7f130bec;
  public static final int library_customactivityoncrash_libraryVersion=0x7f130bed;
  public static final int library_customactivityoncrash_libraryWebsite=0x7f130bee;
  public static final int library_customactivityoncrash_licenseId=0x7f130bef;
  public static final int library_customactivityoncrash_repositoryLink=0x7f130bf0;
  public static final int library_customtabshelper_author=0x7f130bf1;
  public static final int library_customtabshelper_authorWebsite=0x7f130bf2;
  public static final int library_customtabshelper_classPath=0x7f130bf3;
  public static final int library_customtabshelper_isOpenSource=0x7f130bf4;
  public static final int library_customtabshelper_libraryDescription=0x7f130bf5;
  public static final int library_customtabshelper_libraryName=0x7f130bf6;
  public static final int library_customtabshelper_libraryVersion=0x7f130bf7;
  public static final int library_customtabshelper_libraryWebsite=0x7f130bf8;
  public static final int library_customtabshelper_licenseId=0x7f130bf9;
  public static final int library_customtabshelper_repositoryLink=0x7f130bfa;
  /**
   * dav4jvm has no libraryVersion key. Code that asks for a version by name must handle it being
   * absent rather than expect every library to define one.
   */
  public static final int library_dav4jvm_author=0x7f130bfb;
  public static final int library_dav4jvm_authorWebsite=0x7f130bfc;
  public static final int library_dav4jvm_classPath=0x7f130bfd;
  public static final int library_dav4jvm_isOpenSource=0x7f130bfe;
  public static final int library_dav4jvm_libraryDescription=0x7f130bff;
  /**
   * The numbering runs straight on from the previous id. The jump in the hex digits is just the
   * carry from ff to 00, not a gap or a new range.
   */
  public static final int library_dav4jvm_libraryName=0x7f130c00;
  public static final int library_dav4jvm_libraryWebsite=0x7f130c01;
  public static final int library_dav4jvm_licenseId=0x7f130c02;
  public static final int library_dav4jvm_repositoryLink=0x7f130c03;
  public static final int library_dbflow_author=0x7f130c04;
  public static final int library_dbflow_authorWebsite=0x7f130c05;
  public static final int library_dbflow_classPath=0x7f130c06;
  public static final int library_dbflow_isOpenSource=0x7f130c07;
  public static final int library_dbflow_libraryDescription=0x7f130c08;
  public static final int library_dbflow_libraryName=0x7f130c09;
  public static final int library_dbflow_libraryVersion=0x7f130c0a;
  public static final int library_dbflow_libraryWebsite=0x7f130c0b;
  public static final int library_dbflow_licenseId=0x7f130c0c;
  public static final int library_dbflow_repositoryLink=0x7f130c0d;
  /**
   * ddplist has no authorWebsite key but does have owner and year. Missing fields differ from
   * library to library.
   */
  public static final int library_ddplist_author=0x7f130c0e;
  public static final int library_ddplist_classPath=0x7f130c0f;
  public static final int library_ddplist_isOpenSource=0x7f130c10;
  public static final int library_ddplist_libraryDescription=0x7f130c11;
  public static final int library_ddplist_libraryName=0x7f130c12;
  public static final int library_ddplist_libraryVersion=0x7f130c13;
  public static final int library_ddplist_libraryWebsite=0x7f130c14;
  public static final int library_ddplist_licenseId=0x7f130c15;
  public static final int library_ddplist_owner=0x7f130c16;
  public static final int library_ddplist_repositoryLink=0x7f130c17;
  public static final int library_ddplist_year=0x7f130c18;
  public static final int library_design_author=0x7f130c19;
  public static final int library_design_authorWebsite=0x7f130c1a;
  public static final int library_design_classPath=0x7f130c1b;
  public static final int library_design_isOpenSource=0x7f130c1c;
  public static final int library_design_libraryDescription=0x7f130c1d;
  public static final int library_design_libraryName=0x7f130c1e;
  public static final int library_design_libraryVersion=0x7f130c1f;
  public static final int library_design_libraryWebsite=0x7f130c20;
  public static final int library_design_licenseId=0x7f130c21;
  public static final int library_design_owner=0x7f130c22;
  public static final int library_design_repositoryLink=0x7f130c23;
  public static final int library_design_year=0x7f130c24;
  public static final int library_discreteseekbar_author=0x7f130c25;
  public static final int library_discreteseekbar_authorWebsite=0x7f130c26;
  public static final int library_discreteseekbar_classPath=0x7f130c27;
  public static final int library_discreteseekbar_isOpenSource=0x7f130c28;
  public static final int library_discreteseekbar_libraryDescription=0x7f130c29;
  public static final int library_discreteseekbar_libraryName=0x7f130c2a;
  public static final int library_discreteseekbar_libraryVersion=0x7f130c2b;
  public static final int library_discreteseekbar_libraryWebsite=0x7f130c2c;
  public static final int library_discreteseekbar_licenseId=0x7f130c2d;
  public static final int library_discreteseekbar_repositoryLink=0x7f130c2e;
  public static final int library_drawableview_author=0x7f130c2f;
  public static final int library_drawableview_authorWebsite=0x7f130c30;
  public static final int library_drawableview_classPath=0x7f130c31;
  public static final int library_drawableview_isOpenSource=0x7f130c32;
  public static final int library_drawableview_libraryDescription=0x7f130c33;
  public static final int library_drawableview_libraryName=0x7f130c34;
  public static final int library_drawableview_libraryVersion=0x7f130c35;
  public static final int library_drawableview_libraryWebsite=0x7f130c36;
  public static final int library_drawableview_licenseId=0x7f130c37;
  public static final int library_drawableview_owner=0x7f130c38;
  public static final int library_drawableview_repositoryLink=0x7f130c39;
  public static final int library_dynamicrecyclerview_author=0x7f130c3a;
  public static final int library_dynamicrecyclerview_authorWebsite=0x7f130c3b;
  public static final int library_dynamicrecyclerview_classPath=0x7f130c3c;
  public static final int library_dynamicrecyclerview_isOpenSource=0x7f130c3d;
  public static final int library_dynamicrecyclerview_libraryDescription=0x7f130c3e;
  public static final int library_dynamicrecyclerview_libraryName=0x7f130c3f;
  public static final int library_dynamicrecyclerview_libraryVersion=0x7f130c40;
  public static final int library_dynamicrecyclerview_libraryWebsite=0x7f130c41;
  public static final int library_dynamicrecyclerview_licenseId=0x7f130c42;
  public static final int library_dynamicrecyclerview_repositoryLink=0x7f130c43;
  public static final int library_earl_author=0x7f130c44;
  public static final int library_earl_authorWebsite=0x7f130c45;
  public static final int library_earl_classPath=0x7f130c46;
  public static final int library_earl_isOpenSource=0x7f130c47;
  public static final int library_earl_libraryDescription=0x7f130c48;
  public static final int library_earl_libraryName=0x7f130c49;
  public static final int library_earl_libraryVersion=0x7f130c4a;
  public static final int library_earl_libraryWebsite=0x7f130c4b;
  public static final int library_earl_licenseId=0x7f130c4c;
  public static final int library_earl_repositoryLink=0x7f130c4d;
  public static final int library_easy_pref_author=0x7f130c4e;
  public static final int library_easy_pref_authorWebsite=0x7f130c4f;
  public static final int library_easy_pref_classPath=0x7f130c50;
  public static final int library_easy_pref_isOpenSource=0x7f130c51;
  public static final int library_easy_pref_libraryDescription=0x7f130c52;
  public static final int library_easy_pref_libraryName=0x7f130c53;
  public static final int library_easy_pref_libraryVersion=0x7f130c54;
  public static final int library_easy_pref_libraryWebsite=0x7f130c55;
  public static final int library_easy_pref_licenseId=0x7f130c56;
  public static final int library_easy_pref_repositoryLink=0x7f130c57;
  public static final int library_easyandroidanimations_author=0x7f130c58;
  public static final int library_easyandroidanimations_authorWebsite=0x7f130c59;
  public static final int library_easyandroidanimations_classPath=0x7f130c5a;
  public static final int library_easyandroidanimations_isOpenSource=0x7f130c5b;
  public static final int library_easyandroidanimations_libraryDescription=0x7f130c5c;
  public static final int library_easyandroidanimations_libraryName=0x7f130c5d;
  public static final int library_easyandroidanimations_libraryVersion=0x7f130c5e;
  public static final int library_easyandroidanimations_libraryWebsite=0x7f130c5f;
  public static final int library_easyandroidanimations_licenseId=0x7f130c60;
  public static final int library_easyandroidanimations_repositoryLink=0x7f130c61;
  public static final int library_eclipsepahoandroidservice_author=0x7f130c62;
  public static final int library_eclipsepahoandroidservice_authorWebsite=0x7f130c63;
  public static final int library_eclipsepahoandroidservice_classPath=0x7f130c64;
  public static final int library_eclipsepahoandroidservice_isOpenSource=0x7f130c65;
  public static final int library_eclipsepahoandroidservice_libraryDescription=0x7f130c66;
  public static final int library_eclipsepahoandroidservice_libraryName=0x7f130c67;
  public static final int library_eclipsepahoandroidservice_libraryVersion=0x7f130c68;
  public static final int library_eclipsepahoandroidservice_libraryWebsite=0x7f130c69;
  public static final int library_eclipsepahoandroidservice_licenseId=0x7f130c6a;
  public static final int library_eclipsepahoandroidservice_repositoryLink=0x7f130c6b;
  public static final int library_emoji_author=0x7f130c6c;
  public static final int library_emoji_authorWebsite=0x7f130c6d;
  public static final int library_emoji_classPath=0x7f130c6e;
  public static final int library_emoji_isOpenSource=0x7f130c6f;
  public static final int library_emoji_libraryDescription=0x7f130c70;
  public static final int library_emoji_libraryName=0x7f130c71;
  public static final int library_emoji_libraryVersion=0x7f130c72;
  public static final int library_emoji_libraryWebsite=0x7f130c73;
  public static final int library_emoji_licenseId=0x7f130c74;
  public static final int library_emoji_repositoryLink=0x7f130c75;
  /**
   * encryption likewise has no authorWebsite key, so a lookup of that field for this library finds
   * nothing.
   */
  public static final int library_encryption_author=0x7f130c76;
  public static final int library_encryption_classPath=0x7f130c77;
  public static final int library_encryption_isOpenSource=0x7f130c78;
  public static final int library_encryption_libraryDescription=0x7f130c79;
  public static final int library_encryption_libraryName=0x7f130c7a;
  public static final int library_encryption_libraryVersion=0x7f130c7b;
  public static final int library_encryption_libraryWebsite=0x7f130c7c;
  public static final int library_encryption_licenseId=0x7f130c7d;
  public static final int library_encryption_owner=0x7f130c7e;
  public static final int library_encryption_repositoryLink=0x7f130c7f;
  public static final int library_encryption_year=0x7f130c80;
  /**
   * epoxy has neither authorWebsite nor owner/year. Its ids follow straight on from the previous
   * library with no reserved slots.
   */
  public static final int library_epoxy_author=0x7f130c81;
  public static final int library_epoxy_classPath=0x7f130c82;
  public static final int library_epoxy_isOpenSource=0x7f130c83;
  public static final int library_epoxy_libraryDescription=0x7f130c84;
  public static final int library_epoxy_libraryName=0x7f130c85;
  public static final int library_epoxy_libraryVersion=0x7f130c86;
  public static final int library_epoxy_libraryWebsite=0x7f130c87;
  public static final int library_epoxy_licenseId=0x7f130c88;
  public static final int library_epoxy_repositoryLink=0x7f130c89;
  public static final int library_exomedia_author=0x7f130c8a;
  public static final int library_exomedia_authorWebsite=0x7f130c8b;
  public static final int library_exomedia_classPath=0x7f130c8c;
  public static final int library_exomedia_isOpenSource=0x7f130c8d;
  public static final int library_exomedia_libraryDescription=0x7f130c8e;
  public static final int library_exomedia_libraryName=0x7f130c8f;
  public static final int library_exomedia_libraryVersion=0x7f130c90;
  public static final int library_exomedia_libraryWebsite=0x7f130c91;
  public static final int library_exomedia_licenseId=0x7f130c92;
  public static final int library_exomedia_repositoryLink=0x7f130c93;
  public static final int library_exoplayer_author=0x7f130c94;
  public static final int library_exoplayer_authorWebsite=0x7f130c95;
  public static final int library_exoplayer_classPath=0x7f130c96;
  public static final int library_exoplayer_isOpenSource=0x7f130c97;
  public static final int library_exoplayer_libraryDescription=0x7f130c98;
  public static final int library_exoplayer_libraryName=0x7f130c99;
  public static final int library_exoplayer_libraryVersion=0x7f130c9a;
  public static final int library_exoplayer_libraryWebsite=0x7f130c9b;
  public static final int library_exoplayer_licenseId=0x7f130c9c;
  public static final int library_exoplayer_repositoryLink=0x7f130c9d;
  public static final int library_fakeit_author=0x7f130c9e;
  public static final int library_fakeit_authorWebsite=0x7f130c9f;
  public static final int library_fakeit_classPath=0x7f130ca0;
  public static final int library_fakeit_isOpenSource=0x7f130ca1;
  public static final int library_fakeit_libraryDescription=0x7f130ca2;
  public static final int library_fakeit_libraryName=0x7f130ca3;
  public static final int library_fakeit_libraryVersion=0x7f130ca4;
  public static final int library_fakeit_libraryWebsite=0x7f130ca5;
  public static final int library_fakeit_licenseId=0x7f130ca6;
  public static final int library_fakeit_repositoryLink=0x7f130ca7;
  /**
   * fastadapter is the only library listed here without a classPath key. Anything that detects a
   * library by its classPath value cannot find this one that way.
   */
  public static final int library_fastadapter_author=0x7f130ca8;
  public static final int library_fastadapter_authorWebsite=0x7f130ca9;
  public static final int library_fastadapter_isOpenSource=0x7f130caa;
  public static final int library_fastadapter_libraryDescription=0x7f130cab;
  public static final int library_fastadapter_libraryName=0x7f130cac;
  public static final int library_fastadapter_libraryVersion=0x7f130cad;
  public static final int library_fastadapter_libraryWebsite=0x7f130cae;
  public static final int library_fastadapter_licenseId=0x7f130caf;
  public static final int library_fastadapter_owner=0x7f130cb0;
  public static final int library_fastadapter_repositoryLink=0x7f130cb1;
  public static final int library_fastadapter_year=0x7f130cb2;
  public static final int library_ffmpeg_author=0x7f130cb3;
  public static final int library_ffmpeg_authorWebsite=0x7f130cb4;
  public static final int library_ffmpeg_classPath=0x7f130cb5;
  public static final int library_ffmpeg_isOpenSource=0x7f130cb6;
  public static final int library_ffmpeg_libraryDescription=0x7f130cb7;
  public static final int library_ffmpeg_libraryName=0x7f130cb8;
  public static final int library_ffmpeg_libraryVersion=0x7f130cb9;
  public static final int library_ffmpeg_libraryWebsite=0x7f130cba;
  public static final int library_ffmpeg_licenseId=0x7f130cbb;
  public static final int library_ffmpeg_owner=0x7f130cbc;
  public static final int library_ffmpeg_repositoryLink=0x7f130cbd;
  public static final int library_firebase_author=0x7f130cbe;
  public static final int library_firebase_authorWebsite=0x7f130cbf;
  public static final int library_firebase_classPath=0x7f130cc0;
  public static final int library_firebase_isOpenSource=0x7f130cc1;
  public static final int library_firebase_libraryDescription=0x7f130cc2;
  public static final int library_firebase_libraryName=0x7f130cc3;
  public static final int library_firebase_libraryVersion=0x7f130cc4;
  public static final int library_firebase_libraryWebsite=0x7f130cc5;
  public static final int library_firebase_licenseId=0x7f130cc6;
  public static final int library_firebase_owner=0x7f130cc7;
  public static final int library_firebase_repositoryLink=0x7f130cc8;
  public static final int library_flexboxlayout_author=0x7f130cc9;
  public static final int library_flexboxlayout_authorWebsite=0x7f130cca;
  public static final int library_flexboxlayout_classPath=0x7f130ccb;
  public static final int library_flexboxlayout_isOpenSource=0x7f130ccc;
  public static final int library_flexboxlayout_libraryDescription=0x7f130ccd;
  public static final int library_flexboxlayout_libraryName=0x7f130cce;
  public static final int library_flexboxlayout_libraryVersion=0x7f130ccf;
  public static final int library_flexboxlayout_libraryWebsite=0x7f130cd0;
  public static final int library_flexboxlayout_licenseId=0x7f130cd1;
  public static final int library_flexboxlayout_repositoryLink=0x7f130cd2;
  public static final int library_floatingsearchview_author=0x7f130cd3;
  public static final int library_floatingsearchview_authorWebsite=0x7f130cd4;
  public static final int library_floatingsearchview_classPath=0x7f130cd5;
  public static final int library_floatingsearchview_isOpenSource=0x7f130cd6;
  public static final int library_floatingsearchview_libraryDescription=0x7f130cd7;
  public static final int library_floatingsearchview_libraryName=0x7f130cd8;
  public static final int library_floatingsearchview_libraryVersion=0x7f130cd9;
  public static final int library_floatingsearchview_libraryWebsite=0x7f130cda;
  public static final int library_floatingsearchview_licenseId=0x7f130cdb;
  public static final int library_floatingsearchview_repositoryLink=0x7f130cdc;
  public static final int library_flurry_author=0x7f130cdd;
  public static final int library_flurry_authorWebsite=0x7f130cde;
  public static final int library_flurry_classPath=0x7f130cdf;
  public static final int library_flurry_isOpenSource=0x7f130ce0;
  public static final int library_flurry_libraryDescription=0x7f130ce1;
  public static final int library_flurry_libraryName=0x7f130ce2;
  public static final int library_flurry_libraryVersion=0x7f130ce3;
  public static final int library_flurry_libraryWebsite=0x7f130ce4;
  public static final int library_flurry_licenseId=0x7f130ce5;
  public static final int library_flurry_owner=0x7f130ce6;
  public static final int library_flurry_repositoryLink=0x7f130ce7;
  /**
   * library_fonts has no library prefix segment and no field suffix. It is a single standalone
   * entry, so code that splits names into library and field parts must not treat it as a library.
   */
  public static final int library_fonts=0x7f130ce8;
  /**
   * The id foursquareAndroidOauth keeps its mixed case. Any key built from this id must use the
   * same casing, since resource names are case-sensitive.
   */
  public static final int library_foursquareAndroidOauth_author=0x7f130ce9;
  public static final int library_foursquareAndroidOauth_classPath=0x7f130cea;
  public static final int library_foursquareAndroidOauth_isOpenSource=0x7f130ceb;
  public static final int library_foursquareAndroidOauth_libraryDescription=0x7f130cec;
  public static final int library_foursquareAndroidOauth_libraryName=0x7f130ced;
  public static final int library_foursquareAndroidOauth_libraryVersion=0x7f130cee;
  public static final int library_foursquareAndroidOauth_libraryWebsite=0x7f130cef;
  public static final int library_foursquareAndroidOauth_licenseId=0x7f130cf0;
  public static final int library_foursquareAndroidOauth_owner=0x7f130cf1;
  public static final int library_foursquareAndroidOauth_repositoryLink=0x7f130cf2;
  public static final int library_foursquareAndroidOauth_year=0x7f130cf3;
  /**
   * The list ends partway through the ftpserver keys. That library defines no libraryName,
   * version, website, license or repository entries, and lookups for them have to cope with their
   * absence.
   */
  public static final int library_ftpserver_author=0x7f130cf4;
  public static final int library_ftpserver_authorWebsite=0x7f130cf5;
  public static final int library_ftpserver_classPath=0x7f130cf6;
  public static final int library_ftpserver_isOpenSource=0x7f130cf7;
  public static final int library_ftpserver_libraryDescription=0x7f130cf8;

/*
 * Resource identifiers for third-party library metadata strings (names, versions,
 * licenses, links and authors).
 */
    /**
     * Every field here is a static final int initialised with a literal, so it is a compile-time
     * constant. The compiler copies the value into each class that reads it instead of loading
     * this field at run time. If a value changes, every class that uses it must be recompiled, or
     * it keeps the old number. Because they are constants, the fields can also serve as case
     * labels in a switch.
     */
    public final static int library_ftpserver_libraryName = 2131954937;
    public final static int library_ftpserver_libraryVersion = 2131954938;
    public final static int library_ftpserver_libraryWebsite = 2131954939;
    public final static int library_ftpserver_licenseId = 2131954940;
    public final static int library_ftpserver_repositoryLink = 2131954941;
    /**
     * Only some groups have licenseContent, licenseLink and licenseVersion; this is the first one
     * shown. Most other groups have licenseId instead. Code that reads license data has to handle
     * either shape.
     */
    public final static int library_glide_author = 2131954942;
    public final static int library_glide_authorWebsite = 2131954943;
    public final static int library_glide_classPath = 2131954944;
    public final static int library_glide_isOpenSource = 2131954945;
    public final static int library_glide_libraryDescription = 2131954946;
    public final static int library_glide_libraryName = 2131954947;
    public final static int library_glide_libraryVersion = 2131954948;
    public final static int library_glide_libraryWebsite = 2131954949;
    public final static int library_glide_licenseContent = 2131954950;
    public final static int library_glide_licenseLink = 2131954951;
    public final static int library_glide_licenseVersion = 2131954952;
    public final static int library_glide_repositoryLink = 2131954953;
    /**
     * This group has an owner entry but no classPath entry. Code that looks up classPath for every
     * library must handle its absence here.
     */
    public final static int library_google_services_author = 2131954954;
    public final static int library_google_services_authorWebsite = 2131954955;
    public final static int library_google_services_isOpenSource = 2131954956;
    public final static int library_google_services_libraryDescription = 2131954957;
    public final static int library_google_services_libraryName = 2131954958;
    public final static int library_google_services_libraryVersion = 2131954959;
    public final static int library_google_services_libraryWebsite = 2131954960;
    public final static int library_google_services_licenseId = 2131954961;
    public final static int library_google_services_owner = 2131954962;
    public final static int library_google_services_repositoryLink = 2131954963;
    public final static int library_gradle_retrolambda_author = 2131954964;
    public final static int library_gradle_retrolambda_authorWebsite = 2131954965;
    public final static int library_gradle_retrolambda_classPath = 2131954966;
    public final static int library_gradle_retrolambda_isOpenSource = 2131954967;
    public final static int library_gradle_retrolambda_libraryDescription = 2131954968;
    public final static int library_gradle_retrolambda_libraryName = 2131954969;
    public final static int library_gradle_retrolambda_libraryVersion = 2131954970;
    public final static int library_gradle_retrolambda_libraryWebsite = 2131954971;
    public final static int library_gradle_retrolambda_licenseId = 2131954972;
    public final static int library_gradle_retrolambda_repositoryLink = 2131954973;
    public final static int library_greendao_author = 2131954974;
    public final static int library_greendao_authorWebsite = 2131954975;
    public final static int library_greendao_classPath = 2131954976;
    public final static int library_greendao_isOpenSource = 2131954977;
    public final static int library_greendao_libraryDescription = 2131954978;
    public final static int library_greendao_libraryName = 2131954979;
    public final static int library_greendao_libraryVersion = 2131954980;
    public final static int library_greendao_libraryWebsite = 2131954981;
    public final static int library_greendao_licenseId = 2131954982;
    public final static int library_greendao_repositoryLink = 2131954983;
    /**
     * This group has no authorWebsite entry, but it does have owner and year entries. Only a few
     * groups carry year: this one and those at lines 108, 162, 202 and 337.
     */
    public final static int library_gson_author = 2131954984;
    public final static int library_gson_classPath = 2131954985;
    public final static int library_gson_isOpenSource = 2131954986;
    public final static int library_gson_libraryDescription = 2131954987;
    public final static int library_gson_libraryName = 2131954988;
    public final static int library_gson_libraryVersion = 2131954989;
    public final static int library_gson_libraryWebsite = 2131954990;
    public final static int library_gson_licenseId = 2131954991;
    public final static int library_gson_owner = 2131954992;
    public final static int library_gson_repositoryLink = 2131954993;
    public final static int library_gson_year = 2131954994;
    public final static int library_gsonjodatimeserialisers_author = 2131954995;
    public final static int library_gsonjodatimeserialisers_authorWebsite = 2131954996;
    public final static int library_gsonjodatimeserialisers_classPath = 2131954997;
    public final static int library_gsonjodatimeserialisers_isOpenSource = 2131954998;
    public final static int library_gsonjodatimeserialisers_libraryDescription = 2131954999;
    public final static int library_gsonjodatimeserialisers_libraryName = 2131955000;
    public final static int library_gsonjodatimeserialisers_libraryVersion = 2131955001;
    public final static int library_gsonjodatimeserialisers_libraryWebsite = 2131955002;
    public final static int library_gsonjodatimeserialisers_licenseId = 2131955003;
    public final static int library_gsonjodatimeserialisers_repositoryLink = 2131955004;
    public final static int library_guava_author = 2131955005;
    public final static int library_guava_authorWebsite = 2131955006;
    public final static int library_guava_classPath = 2131955007;
    public final static int library_guava_isOpenSource = 2131955008;
    public final static int library_guava_libraryDescription = 2131955009;
    public final static int library_guava_libraryName = 2131955010;
    public final static int library_guava_libraryVersion = 2131955011;
    public final static int library_guava_libraryWebsite = 2131955012;
    public final static int library_guava_licenseId = 2131955013;
    public final static int library_guava_repositoryLink = 2131955014;
    public final static int library_hawk_author = 2131955015;
    public final static int library_hawk_authorWebsite = 2131955016;
    public final static int library_hawk_classPath = 2131955017;
    public final static int library_hawk_isOpenSource = 2131955018;
    public final static int library_hawk_libraryDescription = 2131955019;
    public final static int library_hawk_libraryName = 2131955020;
    public final static int library_hawk_libraryVersion = 2131955021;
    public final static int library_hawk_libraryWebsite = 2131955022;
    public final static int library_hawk_licenseId = 2131955023;
    public final static int library_hawk_repositoryLink = 2131955024;
    public final static int library_hellocharts_author = 2131955025;
    public final static int library_hellocharts_authorWebsite = 2131955026;
    public final static int library_hellocharts_classPath = 2131955027;
    public final static int library_hellocharts_isOpenSource = 2131955028;
    public final static int library_hellocharts_libraryDescription = 2131955029;
    public final static int library_hellocharts_libraryName = 2131955030;
    public final static int library_hellocharts_libraryVersion = 2131955031;
    public final static int library_hellocharts_libraryWebsite = 2131955032;
    public final static int library_hellocharts_licenseId = 2131955033;
    public final static int library_hellocharts_repositoryLink = 2131955034;
    public final static int library_hockeyapp_author = 2131955035;
    public final static int library_hockeyapp_authorWebsite = 2131955036;
    public final static int library_hockeyapp_classPath = 2131955037;
    public final static int library_hockeyapp_isOpenSource = 2131955038;
    public final static int library_hockeyapp_libraryDescription = 2131955039;
    public final static int library_hockeyapp_libraryName = 2131955040;
    public final static int library_hockeyapp_libraryVersion = 2131955041;
    public final static int library_hockeyapp_libraryWebsite = 2131955042;
    public final static int library_hockeyapp_licenseId = 2131955043;
    public final static int library_hockeyapp_owner = 2131955044;
    public final static int library_hockeyapp_repositoryLink = 2131955045;
    public final static int library_hockeyapp_year = 2131955046;
    public final static int library_httpclient_android_author = 2131955047;
    public final static int library_httpclient_android_authorWebsite = 2131955048;
    public final static int library_httpclient_android_classPath = 2131955049;
    public final static int library_httpclient_android_isOpenSource = 2131955050;
    public final static int library_httpclient_android_libraryDescription = 2131955051;
    public final static int library_httpclient_android_libraryName = 2131955052;
    public final static int library_httpclient_android_libraryVersion = 2131955053;
    public final static int library_httpclient_android_libraryWebsite = 2131955054;
    public final static int library_httpclient_android_licenseId = 2131955055;
    public final static int library_httpclient_android_repositoryLink = 2131955056;
    /**
     * This group, like the one at line 27, has owner but no classPath.
     */
    public final static int library_huawei_publisher_author = 2131955057;
    public final static int library_huawei_publisher_authorWebsite = 2131955058;
    public final static int library_huawei_publisher_isOpenSource = 2131955059;
    public final static int library_huawei_publisher_libraryDescription = 2131955060;
    public final static int library_huawei_publisher_libraryName = 2131955061;
    public final static int library_huawei_publisher_libraryVersion = 2131955062;
    public final static int library_huawei_publisher_libraryWebsite = 2131955063;
    public final static int library_huawei_publisher_licenseId = 2131955064;
    public final static int library_huawei_publisher_owner = 2131955065;
    public final static int library_huawei_publisher_repositoryLink = 2131955066;
    public final static int library_iab_author = 2131955067;
    public final static int library_iab_authorWebsite = 2131955068;
    public final static int library_iab_classPath = 2131955069;
    public final static int library_iab_isOpenSource = 2131955070;
    public final static int library_iab_libraryDescription = 2131955071;
    public final static int library_iab_libraryName = 2131955072;
    public final static int library_iab_libraryVersion = 2131955073;
    public final static int library_iab_libraryWebsite = 2131955074;
    public final static int library_iab_licenseId = 2131955075;
    public final static int library_iab_owner = 2131955076;
    public final static int library_iab_repositoryLink = 2131955077;
    public final static int library_imagepicker_author = 2131955078;
    public final static int library_imagepicker_authorWebsite = 2131955079;
    public final static int library_imagepicker_classPath = 2131955080;
    public final static int library_imagepicker_isOpenSource = 2131955081;
    public final static int library_imagepicker_libraryDescription = 2131955082;
    public final static int library_imagepicker_libraryName = 2131955083;
    public final static int library_imagepicker_libraryVersion = 2131955084;
    public final static int library_imagepicker_libraryWebsite = 2131955085;
    public final static int library_imagepicker_licenseId = 2131955086;
    public final static int library_imagepicker_repositoryLink = 2131955087;
    /**
     * Unlike its neighbours, this name has no key suffix after the segment. Code that splits names
     * on the last underscore to get a library and a key would read "library" as the library and
     * "images" as the key.
     */
    public final static int library_images = 2131955088;
    /**
     * This group has no authorWebsite and no repositoryLink entry.
     */
    public final static int library_intellijannotations_author = 2131955089;
    public final static int library_intellijannotations_classPath = 2131955090;
    public final static int library_intellijannotations_isOpenSource = 2131955091;
    public final static int library_intellijannotations_libraryDescription = 2131955092;
    public final static int library_intellijannotations_libraryName = 2131955093;
    public final static int library_intellijannotations_libraryVersion = 2131955094;
    public final static int library_intellijannotations_libraryWebsite = 2131955095;
    public final static int library_intellijannotations_licenseId = 2131955096;
    public final static int library_intellijannotations_owner = 2131955097;
    public final static int library_intellijannotations_year = 2131955098;
    public final static int library_ion_author = 2131955099;
    public final static int library_ion_authorWebsite = 2131955100;
    public final static int library_ion_classPath = 2131955101;
    public final static int library_ion_isOpenSource = 2131955102;
    public final static int library_ion_libraryDescription = 2131955103;
    public final static int library_ion_libraryName = 2131955104;
    public final static int library_ion_libraryVersion = 2131955105;
    public final static int library_ion_libraryWebsite = 2131955106;
    public final static int library_ion_licenseId = 2131955107;
    public final static int library_ion_repositoryLink = 2131955108;
    public final static int library_jackson_author = 2131955109;
    public final static int library_jackson_authorWebsite = 2131955110;
    public final static int library_jackson_classPath = 2131955111;
    public final static int library_jackson_isOpenSource = 2131955112;
    public final static int library_jackson_libraryDescription = 2131955113;
    public final static int library_jackson_libraryName = 2131955114;
    public final static int library_jackson_libraryVersion = 2131955115;
    public final static int library_jackson_libraryWebsite = 2131955116;
    public final static int library_jackson_licenseId = 2131955117;
    public final static int library_jackson_repositoryLink = 2131955118;
    public final static int library_jmdns_author = 2131955119;
    public final static int library_jmdns_authorWebsite = 2131955120;
    public final static int library_jmdns_classPath = 2131955121;
    public final static int library_jmdns_isOpenSource = 2131955122;
    public final static int library_jmdns_libraryDescription = 2131955123;
    public final static int library_jmdns_libraryName = 2131955124;
    public final static int library_jmdns_libraryVersion = 2131955125;
    public final static int library_jmdns_libraryWebsite = 2131955126;
    public final static int library_jmdns_licenseId = 2131955127;
    public final static int library_jmdns_repositoryLink = 2131955128;
    public final static int library_jodaTime_author = 2131955129;
    public final static int library_jodaTime_authorWebsite = 2131955130;
    public final static int library_jodaTime_classPath = 2131955131;
    public final static int library_jodaTime_isOpenSource = 2131955132;
    public final static int library_jodaTime_libraryDescription = 2131955133;
    public final static int library_jodaTime_libraryName = 2131955134;
    public final static int library_jodaTime_libraryVersion = 2131955135;
    public final static int library_jodaTime_libraryWebsite = 2131955136;
    public final static int library_jodaTime_licenseId = 2131955137;
    public final static int library_jodaTime_owner = 2131955138;
    public final static int library_jodaTime_repositoryLink = 2131955139;
    public final static int library_jodaTime_year = 2131955140;
    public final static int library_jodatimeandroid_author = 2131955141;
    public final static int library_jodatimeandroid_authorWebsite = 2131955142;
    public final static int library_jodatimeandroid_classPath = 2131955143;
    public final static int library_jodatimeandroid_isOpenSource = 2131955144;
    public final static int library_jodatimeandroid_libraryDescription = 2131955145;
    public final static int library_jodatimeandroid_libraryName = 2131955146;
    public final static int library_jodatimeandroid_libraryVersion = 2131955147;
    public final static int library_jodatimeandroid_libraryWebsite = 2131955148;
    public final static int library_jodatimeandroid_licenseId = 2131955149;
    public final static int library_jodatimeandroid_repositoryLink = 2131955150;
    /**
     * This group has no libraryWebsite entry.
     */
    public final static int library_junrar_author = 2131955151;
    public final static int library_junrar_authorWebsite = 2131955152;
    public final static int library_junrar_classPath = 2131955153;
    public final static int library_junrar_isOpenSource = 2131955154;
    public final static int library_junrar_libraryDescription = 2131955155;
    public final static int library_junrar_libraryName = 2131955156;
    public final static int library_junrar_libraryVersion = 2131955157;
    public final static int library_junrar_licenseId = 2131955158;
    public final static int library_junrar_repositoryLink = 2131955159;
    public final static int library_kluent_author = 2131955160;
    public final static int library_kluent_authorWebsite = 2131955161;
    public final static int library_kluent_classPath = 2131955162;
    public final static int library_kluent_isOpenSource = 2131955163;
    public final static int library_kluent_libraryDescription = 2131955164;
    public final static int library_kluent_libraryName = 2131955165;
    public final static int library_kluent_libraryVersion = 2131955166;
    public final static int library_kluent_libraryWebsite = 2131955167;
    public final static int library_kluent_licenseId = 2131955168;
    public final static int library_kluent_repositoryLink = 2131955169;
    /**
     * Another group with licenseContent, licenseLink and licenseVersion in place of licenseId.
     */
    public final static int library_konfetti_author = 2131955170;
    public final static int library_konfetti_authorWebsite = 2131955171;
    public final static int library_konfetti_classPath = 2131955172;
    public final static int library_konfetti_isOpenSource = 2131955173;
    public final static int library_konfetti_libraryDescription = 2131955174;
    public final static int library_konfetti_libraryName = 2131955175;
    public final static int library_konfetti_libraryVersion = 2131955176;
    public final static int library_konfetti_libraryWebsite = 2131955177;
    public final static int library_konfetti_licenseContent = 2131955178;
    public final static int library_konfetti_licenseLink = 2131955179;
    public final static int library_konfetti_licenseVersion = 2131955180;
    public final static int library_konfetti_repositoryLink = 2131955181;
    public final static int library_koptional_author = 2131955182;
    public final static int library_koptional_authorWebsite = 2131955183;
    public final static int library_koptional_classPath = 2131955184;
    public final static int library_koptional_isOpenSource = 2131955185;
    public final static int library_koptional_libraryDescription = 2131955186;
    public final static int library_koptional_libraryName = 2131955187;
    public final static int library_koptional_libraryVersion = 2131955188;
    public final static int library_koptional_libraryWebsite = 2131955189;
    public final static int library_koptional_licenseId = 2131955190;
    public final static int library_koptional_repositoryLink = 2131955191;
    public final static int library_kotlin_author = 2131955192;
    public final static int library_kotlin_authorWebsite = 2131955193;
    public final static int library_kotlin_classPath = 2131955194;
    public final static int library_kotlin_isOpenSource = 2131955195;
    public final static int library_kotlin_libraryDescription = 2131955196;
    public final static int library_kotlin_libraryName = 2131955197;
    public final static int library_kotlin_libraryVersion = 2131955198;
    public final static int library_kotlin_libraryWebsite = 2131955199;
    public final static int library_kotlin_licenseId = 2131955200;
    public final static int library_kotlin_owner = 2131955201;
    public final static int library_kotlin_repositoryLink = 2131955202;
    public final static int library_kotterknife_author = 2131955203;
    public final static int library_kotterknife_authorWebsite = 2131955204;
    public final static int library_kotterknife_classPath = 2131955205;
    public final static int library_kotterknife_isOpenSource = 2131955206;
    public final static int library_kotterknife_libraryDescription = 2131955207;
    public final static int library_kotterknife_libraryName = 2131955208;
    public final static int library_kotterknife_libraryVersion = 2131955209;
    public final static int library_kotterknife_libraryWebsite = 2131955210;
    public final static int library_kotterknife_licenseId = 2131955211;
    public final static int library_kotterknife_repositoryLink = 2131955212;
    public final static int library_ldialogs_author = 2131955213;
    public final static int library_ldialogs_authorWebsite = 2131955214;
    public final static int library_ldialogs_classPath = 2131955215;
    public final static int library_ldialogs_isOpenSource = 2131955216;
    public final static int library_ldialogs_libraryDescription = 2131955217;
    public final static int library_ldialogs_libraryName = 2131955218;
    public final static int library_ldialogs_libraryVersion = 2131955219;
    public final static int library_ldialogs_libraryWebsite = 2131955220;
    public final static int library_ldialogs_licenseId = 2131955221;
    public final static int library_ldialogs_repositoryLink = 2131955222;
    /**
     * This group has no classPath entry.
     */
    public final static int library_libphonenumber_author = 2131955223;
    public final static int library_libphonenumber_authorWebsite = 2131955224;
    public final static int library_libphonenumber_isOpenSource = 2131955225;
    public final static int library_libphonenumber_libraryDescription = 2131955226;
    public final static int library_libphonenumber_libraryName = 2131955227;
    public final static int library_libphonenumber_libraryVersion = 2131955228;
    public final static int library_libphonenumber_libraryWebsite = 2131955229;
    public final static int library_libphonenumber_licenseId = 2131955230;
    public final static int library_libphonenumber_repositoryLink = 2131955231;
    public final static int library_libsuperuser_author = 2131955232;
    public final static int library_libsuperuser_authorWebsite = 2131955233;
    public final static int library_libsuperuser_classPath = 2131955234;
    public final static int library_libsuperuser_isOpenSource = 2131955235;
    public final static int library_libsuperuser_libraryDescription = 2131955236;
    public final static int library_libsuperuser_libraryName = 2131955237;
    public final static int library_libsuperuser_libraryVersion = 2131955238;
    public final static int library_libsuperuser_libraryWebsite = 2131955239;
    public final static int library_libsuperuser_licenseId = 2131955240;
    public final static int library_libsuperuser_repositoryLink = 2131955241;
    /**
     * This group has no libraryVersion entry, so a version lookup by name finds nothing for it.
     */
    public final static int library_loadsir_author = 2131955242;
    public final static int library_loadsir_authorWebsite = 2131955243;
    public final static int library_loadsir_classPath = 2131955244;
    public final static int library_loadsir_isOpenSource = 2131955245;
    public final static int library_loadsir_libraryDescription = 2131955246;
    public final static int library_loadsir_libraryName = 2131955247;
    public final static int library_loadsir_libraryWebsite = 2131955248;
    public final static int library_loadsir_licenseId = 2131955249;
    public final static int library_loadsir_repositoryLink = 2131955250;
    /**
     * The only group shown with all three license fields and an owner field together.
     */
    public final static int library_lokalise_author = 2131955251;
    public final static int library_lokalise_authorWebsite = 2131955252;
    public final static int library_lokalise_classPath = 2131955253;
    public final static int library_lokalise_isOpenSource = 2131955254;
    public final static int library_lokalise_libraryDescription = 2131955255;
    public final static int library_lokalise_libraryName = 2131955256;
    public final static int library_lokalise_libraryVersion = 2131955257;
    public final static int library_lokalise_libraryWebsite = 2131955258;
    public final static int library_lokalise_licenseContent = 2131955259;
    public final static int library_lokalise_licenseLink = 2131955260;
    public final static int library_lokalise_licenseVersion = 2131955261;
    public final static int library_lokalise_owner = 2131955262;
    public final static int library_lokalise_repositoryLink = 2131955263;
    public final static int library_loopinglayout_author = 2131955264;
    public final static int library_loopinglayout_authorWebsite = 2131955265;
    public final static int library_loopinglayout_classPath = 2131955266;
    public final static int library_loopinglayout_isOpenSource = 2131955267;
    public final static int library_loopinglayout_libraryDescription = 2131955268;
    public final static int library_loopinglayout_libraryName = 2131955269;
    public final static int library_loopinglayout_libraryVersion = 2131955270;
    public final static int library_loopinglayout_libraryWebsite = 2131955271;
    public final static int library_loopinglayout_licenseId = 2131955272;
    public final static int library_loopinglayout_owner = 2131955273;
    public final static int library_loopinglayout_repositoryLink = 2131955274;
    public final static int library_loopinglayout_year = 2131955275;
    public final static int library_lottie_author = 2131955276;
    public final static int library_lottie_authorWebsite = 2131955277;
    public final static int library_lottie_classPath = 2131955278;
    public final static int library_lottie_isOpenSource = 2131955279;
    public final static int library_lottie_libraryDescription = 2131955280;
    public final static int library_lottie_libraryName = 2131955281;
    public final static int library_lottie_libraryVersion = 2131955282;
    public final static int library_lottie_libraryWebsite = 2131955283;
    public final static int library_lottie_licenseId = 2131955284;
    public final static int library_lottie_repositoryLink = 2131955285;
    /**
     * This group has no libraryWebsite entry.
     */
    public final static int library_magisterjava_author = 2131955286;
    public final static int library_magisterjava_authorWebsite = 2131955287;
    public final static int library_magisterjava_classPath = 2131955288;
    public final static int library_magisterjava_isOpenSource = 2131955289;
    public final static int library_magisterjava_libraryDescription = 2131955290;
    public final static int library_magisterjava_libraryName = 2131955291;
    public final static int library_magisterjava_libraryVersion = 2131955292;
    public final static int library_magisterjava_licenseId = 2131955293;
    public final static int library_magisterjava_repositoryLink = 2131955294;
    /**
     * Only three keys of this group appear before the class closes. Lookups for the other suffixes
     * of this library find no field in this class.
     */
    public final static int library_maoni_author = 2131955295;
    public final static int library_maoni_authorWebsite = 2131955296;
    public final static int library_maoni_classPath = 2131955297;

// String resource IDs for the metadata of bundled libraries.
  /**
   * Values are compile-time constants, so Java copies them into every class that reads them;
   * changing a value here has no effect on already compiled callers until they are rebuilt too.
   */
  public static final int library_maoni_isOpenSource = 2131955298;

  /**
   * The values run one apart in the same order as the names sort, so adding or removing an entry
   * shifts every value after it; code should refer to these fields by name, never by a stored or
   * hard-coded number.
   */
  public static final int library_maoni_libraryDescription = 2131955299;

  public static final int library_maoni_libraryName = 2131955300;

  public static final int library_maoni_libraryVersion = 2131955301;

  public static final int library_maoni_libraryWebsite = 2131955302;

  public static final int library_maoni_licenseId = 2131955303;

  /**
   * Only some libraries have owner and year entries; a lookup that builds a field name from a
   * library prefix plus a suffix has to allow for the suffix being absent.
   */
  public static final int library_maoni_owner = 2131955304;

  public static final int library_maoni_repositoryLink = 2131955305;

  public static final int library_maoni_year = 2131955306;

  /**
   * Each library's fields share one prefix, library_ plus the library key, and the key keeps
   * underscores as they stand, so prefix matching must not assume the key stops at the first
   * underscore.
   */
  public static final int library_material_tap_target_prompt_author = 2131955307;

  public static final int library_material_tap_target_prompt_authorWebsite = 2131955308;

  /**
   * The classPath entry appears for most libraries but not all; maoni and materialdesigndimens,
   * for example, have none.
   */
  public static final int library_material_tap_target_prompt_classPath = 2131955309;

  public static final int library_material_tap_target_prompt_isOpenSource = 2131955310;

  public static final int library_material_tap_target_prompt_libraryDescription = 2131955311;

  public static final int library_material_tap_target_prompt_libraryName = 2131955312;

  public static final int library_material_tap_target_prompt_libraryVersion = 2131955313;

  public static final int library_material_tap_target_prompt_libraryWebsite = 2131955314;

  public static final int library_material_tap_target_prompt_licenseId = 2131955315;

  public static final int library_material_tap_target_prompt_repositoryLink = 2131955316;

  public static final int library_materialaboutlibrary_author = 2131955317;

  public static final int library_materialaboutlibrary_authorWebsite = 2131955318;

  public static final int library_materialaboutlibrary_classPath = 2131955319;

  public static final int library_materialaboutlibrary_isOpenSource = 2131955320;

  public static final int library_materialaboutlibrary_libraryDescription = 2131955321;

  public static final int library_materialaboutlibrary_libraryName = 2131955322;

  public static final int library_materialaboutlibrary_libraryVersion = 2131955323;

  public static final int library_materialaboutlibrary_libraryWebsite = 2131955324;

  public static final int library_materialaboutlibrary_licenseId = 2131955325;

  public static final int library_materialaboutlibrary_owner = 2131955326;

  public static final int library_materialaboutlibrary_repositoryLink = 2131955327;

  public static final int library_materialaboutlibrary_year = 2131955328;

  public static final int library_materialbadgetextview_author = 2131955329;

  public static final int library_materialbadgetextview_authorWebsite = 2131955330;

  public static final int library_materialbadgetextview_classPath = 2131955331;

  public static final int library_materialbadgetextview_isOpenSource = 2131955332;

  public static final int library_materialbadgetextview_libraryDescription = 2131955333;

  public static final int library_materialbadgetextview_libraryName = 2131955334;

  public static final int library_materialbadgetextview_libraryVersion = 2131955335;

  public static final int library_materialbadgetextview_libraryWebsite = 2131955336;

  public static final int library_materialbadgetextview_licenseId = 2131955337;

  public static final int library_materialbadgetextview_repositoryLink = 2131955338;

  public static final int library_materialcalendarview_author = 2131955339;

  public static final int library_materialcalendarview_authorWebsite = 2131955340;

  public static final int library_materialcalendarview_classPath = 2131955341;

  public static final int library_materialcalendarview_isOpenSource = 2131955342;

  public static final int library_materialcalendarview_libraryDescription = 2131955343;

  public static final int library_materialcalendarview_libraryName = 2131955344;

  public static final int library_materialcalendarview_libraryVersion = 2131955345;

  public static final int library_materialcalendarview_libraryWebsite = 2131955346;

  public static final int library_materialcalendarview_licenseId = 2131955347;

  public static final int library_materialcalendarview_owner = 2131955348;

  public static final int library_materialcalendarview_repositoryLink = 2131955349;

  public static final int library_materialcalendarview_year = 2131955350;

  public static final int library_materialdesigndimens_author = 2131955351;

  public static final int library_materialdesigndimens_authorWebsite = 2131955352;

  /**
   * This library has no classPath field, so its entries go straight from authorWebsite to
   * isOpenSource and its values are one fewer than a full set.
   */
  public static final int library_materialdesigndimens_isOpenSource = 2131955353;

  public static final int library_materialdesigndimens_libraryDescription = 2131955354;

  public static final int library_materialdesigndimens_libraryName = 2131955355;

  public static final int library_materialdesigndimens_libraryVersion = 2131955356;

  public static final int library_materialdesigndimens_libraryWebsite = 2131955357;

  public static final int library_materialdesigndimens_licenseId = 2131955358;

  public static final int library_materialdesigndimens_repositoryLink = 2131955359;

  public static final int library_materialdialogs_author = 2131955360;

  public static final int library_materialdialogs_authorWebsite = 2131955361;

  public static final int library_materialdialogs_classPath = 2131955362;

  public static final int library_materialdialogs_isOpenSource = 2131955363;

  public static final int library_materialdialogs_libraryDescription = 2131955364;

  public static final int library_materialdialogs_libraryName = 2131955365;

  public static final int library_materialdialogs_libraryVersion = 2131955366;

  public static final int library_materialdialogs_libraryWebsite = 2131955367;

  public static final int library_materialdialogs_licenseId = 2131955368;

  public static final int library_materialdialogs_owner = 2131955369;

  public static final int library_materialdialogs_repositoryLink = 2131955370;

  public static final int library_materialdialogs_year = 2131955371;

  public static final int library_materialdrawerkt_author = 2131955372;

  public static final int library_materialdrawerkt_authorWebsite = 2131955373;

  public static final int library_materialdrawerkt_classPath = 2131955374;

  public static final int library_materialdrawerkt_isOpenSource = 2131955375;

  public static final int library_materialdrawerkt_libraryDescription = 2131955376;

  public static final int library_materialdrawerkt_libraryName = 2131955377;

  public static final int library_materialdrawerkt_libraryVersion = 2131955378;

  public static final int library_materialdrawerkt_libraryWebsite = 2131955379;

  public static final int library_materialdrawerkt_licenseId = 2131955380;

  public static final int library_materialdrawerkt_owner = 2131955381;

  public static final int library_materialdrawerkt_repositoryLink = 2131955382;

  public static final int library_materialdrawerkt_year = 2131955383;

  public static final int library_materialedittext_author = 2131955384;

  public static final int library_materialedittext_authorWebsite = 2131955385;

  public static final int library_materialedittext_classPath = 2131955386;

  public static final int library_materialedittext_isOpenSource = 2131955387;

  public static final int library_materialedittext_libraryDescription = 2131955388;

  public static final int library_materialedittext_libraryName = 2131955389;

  public static final int library_materialedittext_libraryVersion = 2131955390;

  public static final int library_materialedittext_libraryWebsite = 2131955391;

  public static final int library_materialedittext_licenseId = 2131955392;

  public static final int library_materialedittext_repositoryLink = 2131955393;

  public static final int library_materialicons_author = 2131955394;

  public static final int library_materialicons_authorWebsite = 2131955395;

  public static final int library_materialicons_classPath = 2131955396;

  public static final int library_materialicons_isOpenSource = 2131955397;

  public static final int library_materialicons_libraryDescription = 2131955398;

  public static final int library_materialicons_libraryName = 2131955399;

  public static final int library_materialicons_libraryVersion = 2131955400;

  public static final int library_materialicons_libraryWebsite = 2131955401;

  public static final int library_materialicons_licenseId = 2131955402;

  public static final int library_materialicons_repositoryLink = 2131955403;

  public static final int library_materialmenu_author = 2131955404;

  public static final int library_materialmenu_authorWebsite = 2131955405;

  public static final int library_materialmenu_classPath = 2131955406;

  public static final int library_materialmenu_isOpenSource = 2131955407;

  public static final int library_materialmenu_libraryDescription = 2131955408;

  public static final int library_materialmenu_libraryName = 2131955409;

  public static final int library_materialmenu_libraryVersion = 2131955410;

  public static final int library_materialmenu_libraryWebsite = 2131955411;

  public static final int library_materialmenu_licenseId = 2131955412;

  public static final int library_materialmenu_owner = 2131955413;

  public static final int library_materialmenu_repositoryLink = 2131955414;

  public static final int library_materialmenu_year = 2131955415;

  public static final int library_materialnumberpicker_author = 2131955416;

  public static final int library_materialnumberpicker_authorWebsite = 2131955417;

  public static final int library_materialnumberpicker_classPath = 2131955418;

  public static final int library_materialnumberpicker_isOpenSource = 2131955419;

  public static final int library_materialnumberpicker_libraryDescription = 2131955420;

  public static final int library_materialnumberpicker_libraryName = 2131955421;

  public static final int library_materialnumberpicker_libraryVersion = 2131955422;

  public static final int library_materialnumberpicker_libraryWebsite = 2131955423;

  public static final int library_materialnumberpicker_licenseId = 2131955424;

  public static final int library_materialnumberpicker_repositoryLink = 2131955425;

  public static final int library_materialpreference_author = 2131955426;

  public static final int library_materialpreference_authorWebsite = 2131955427;

  public static final int library_materialpreference_classPath = 2131955428;

  public static final int library_materialpreference_isOpenSource = 2131955429;

  public static final int library_materialpreference_libraryDescription = 2131955430;

  public static final int library_materialpreference_libraryName = 2131955431;

  public static final int library_materialpreference_libraryVersion = 2131955432;

  public static final int library_materialpreference_libraryWebsite = 2131955433;

  public static final int library_materialpreference_licenseId = 2131955434;

  public static final int library_materialpreference_repositoryLink = 2131955435;

  public static final int library_materialprogressbar_author = 2131955436;

  public static final int library_materialprogressbar_authorWebsite = 2131955437;

  public static final int library_materialprogressbar_classPath = 2131955438;

  public static final int library_materialprogressbar_isOpenSource = 2131955439;

  public static final int library_materialprogressbar_libraryDescription = 2131955440;

  public static final int library_materialprogressbar_libraryName = 2131955441;

  public static final int library_materialprogressbar_libraryVersion = 2131955442;

  public static final int library_materialprogressbar_libraryWebsite = 2131955443;

  public static final int library_materialprogressbar_licenseId = 2131955444;

  public static final int library_materialprogressbar_repositoryLink = 2131955445;

  public static final int library_materialratingbar_author = 2131955446;

  public static final int library_materialratingbar_authorWebsite = 2131955447;

  public static final int library_materialratingbar_classPath = 2131955448;

  public static final int library_materialratingbar_isOpenSource = 2131955449;

  public static final int library_materialratingbar_libraryDescription = 2131955450;

  public static final int library_materialratingbar_libraryName = 2131955451;

  public static final int library_materialratingbar_libraryVersion = 2131955452;

  public static final int library_materialratingbar_libraryWebsite = 2131955453;

  public static final int library_materialratingbar_licenseId = 2131955454;

  public static final int library_materialratingbar_repositoryLink = 2131955455;

  /**
   * Within one library the suffixes follow the same alphabetical order, author, authorWebsite,
   * classPath, isOpenSource, libraryDescription, libraryName, libraryVersion, libraryWebsite,
   * licenseId, owner, repositoryLink, year, skipping any the library lacks.
   */
  public static final int library_mixpanelandroid_author = 2131955456;

  public static final int library_mixpanelandroid_authorWebsite = 2131955457;

  public static final int library_mixpanelandroid_classPath = 2131955458;

  public static final int library_mixpanelandroid_isOpenSource = 2131955459;

  public static final int library_mixpanelandroid_libraryDescription = 2131955460;

  public static final int library_mixpanelandroid_libraryName = 2131955461;

  public static final int library_mixpanelandroid_libraryVersion = 2131955462;

  public static final int library_mixpanelandroid_libraryWebsite = 2131955463;

  public static final int library_mixpanelandroid_licenseId = 2131955464;

  public static final int library_mixpanelandroid_repositoryLink = 2131955465;

  public static final int library_mobile_ffmpeg_author = 2131955466;

  public static final int library_mobile_ffmpeg_authorWebsite = 2131955467;

  public static final int library_mobile_ffmpeg_classPath = 2131955468;

  public static final int library_mobile_ffmpeg_isOpenSource = 2131955469;

  public static final int library_mobile_ffmpeg_libraryDescription = 2131955470;

  public static final int library_mobile_ffmpeg_libraryName = 2131955471;

  public static final int library_mobile_ffmpeg_libraryVersion = 2131955472;

  public static final int library_mobile_ffmpeg_libraryWebsite = 2131955473;

  public static final int library_mobile_ffmpeg_licenseId = 2131955474;

  public static final int library_mobile_ffmpeg_owner = 2131955475;

  public static final int library_mobile_ffmpeg_repositoryLink = 2131955476;

  public static final int library_mockito_author = 2131955477;

  public static final int library_mockito_authorWebsite = 2131955478;

  public static final int library_mockito_classPath = 2131955479;

  public static final int library_mockito_isOpenSource = 2131955480;

  public static final int library_mockito_libraryDescription = 2131955481;

  public static final int library_mockito_libraryName = 2131955482;

  public static final int library_mockito_libraryVersion = 2131955483;

  public static final int library_mockito_libraryWebsite = 2131955484;

  public static final int library_mockito_licenseId = 2131955485;

  public static final int library_mockito_repositoryLink = 2131955486;

  public static final int library_mosby_author = 2131955487;

  public static final int library_mosby_authorWebsite = 2131955488;

  public static final int library_mosby_classPath = 2131955489;

  public static final int library_mosby_isOpenSource = 2131955490;

  public static final int library_mosby_libraryDescription = 2131955491;

  public static final int library_mosby_libraryName = 2131955492;

  public static final int library_mosby_libraryVersion = 2131955493;

  public static final int library_mosby_libraryWebsite = 2131955494;

  public static final int library_mosby_licenseId = 2131955495;

  public static final int library_mosby_repositoryLink = 2131955496;

  public static final int library_moshi_author = 2131955497;

  public static final int library_moshi_authorWebsite = 2131955498;

  public static final int library_moshi_classPath = 2131955499;

  public static final int library_moshi_isOpenSource = 2131955500;

  public static final int library_moshi_libraryDescription = 2131955501;

  public static final int library_moshi_libraryName = 2131955502;

  public static final int library_moshi_libraryVersion = 2131955503;

  public static final int library_moshi_libraryWebsite = 2131955504;

  public static final int library_moshi_licenseId = 2131955505;

  public static final int library_moshi_repositoryLink = 2131955506;

  public static final int library_mpandroidchart_author = 2131955507;

  public static final int library_mpandroidchart_authorWebsite = 2131955508;

  public static final int library_mpandroidchart_classPath = 2131955509;

  public static final int library_mpandroidchart_isOpenSource = 2131955510;

  public static final int library_mpandroidchart_libraryDescription = 2131955511;

  public static final int library_mpandroidchart_libraryName = 2131955512;

  public static final int library_mpandroidchart_libraryVersion = 2131955513;

  public static final int library_mpandroidchart_libraryWebsite = 2131955514;

  public static final int library_mpandroidchart_licenseId = 2131955515;

  public static final int library_mpandroidchart_owner = 2131955516;

  public static final int library_mpandroidchart_repositoryLink = 2131955517;

  public static final int library_mpandroidchart_year = 2131955518;

  public static final int library_multidex_author = 2131955519;

  public static final int library_multidex_authorWebsite = 2131955520;

  public static final int library_multidex_classPath = 2131955521;

  public static final int library_multidex_isOpenSource = 2131955522;

  public static final int library_multidex_libraryDescription = 2131955523;

  public static final int library_multidex_libraryName = 2131955524;

  public static final int library_multidex_libraryVersion = 2131955525;

  public static final int library_multidex_libraryWebsite = 2131955526;

  public static final int library_multidex_licenseId = 2131955527;

  public static final int library_multidex_owner = 2131955528;

  public static final int library_multidex_repositoryLink = 2131955529;

  public static final int library_multidex_year = 2131955530;

  public static final int library_observablescrollview_author = 2131955531;

  public static final int library_observablescrollview_authorWebsite = 2131955532;

  public static final int library_observablescrollview_classPath = 2131955533;

  public static final int library_observablescrollview_isOpenSource = 2131955534;

  public static final int library_observablescrollview_libraryDescription = 2131955535;

  public static final int library_observablescrollview_libraryName = 2131955536;

  public static final int library_observablescrollview_libraryVersion = 2131955537;

  public static final int library_observablescrollview_libraryWebsite = 2131955538;

  public static final int library_observablescrollview_licenseId = 2131955539;

  public static final int library_observablescrollview_repositoryLink = 2131955540;

  public static final int library_okio_author = 2131955541;

  public static final int library_okio_authorWebsite = 2131955542;

  public static final int library_okio_classPath = 2131955543;

  public static final int library_okio_isOpenSource = 2131955544;

  public static final int library_okio_libraryDescription = 2131955545;

  public static final int library_okio_libraryName = 2131955546;

  public static final int library_okio_libraryVersion = 2131955547;

  public static final int library_okio_libraryWebsite = 2131955548;

  public static final int library_okio_licenseId = 2131955549;

  public static final int library_okio_owner = 2131955550;

  public static final int library_okio_repositoryLink = 2131955551;

  public static final int library_okio_year = 2131955552;

  public static final int library_ollie_author = 2131955553;

  public static final int library_ollie_authorWebsite = 2131955554;

  public static final int library_ollie_classPath = 2131955555;

  public static final int library_ollie_isOpenSource = 2131955556;

  public static final int library_ollie_libraryDescription = 2131955557;

  public static final int library_ollie_libraryName = 2131955558;

  public static final int library_ollie_libraryVersion = 2131955559;

  public static final int library_ollie_libraryWebsite = 2131955560;

  public static final int library_ollie_licenseId = 2131955561;

  public static final int library_ollie_repositoryLink = 2131955562;

  public static final int library_once_author = 2131955563;

  public static final int library_once_authorWebsite = 2131955564;

  public static final int library_once_classPath = 2131955565;

  public static final int library_once_isOpenSource = 2131955566;

  public static final int library_once_libraryDescription = 2131955567;

  public static final int library_once_libraryName = 2131955568;

  public static final int library_once_libraryVersion = 2131955569;

  public static final int library_once_libraryWebsite = 2131955570;

  public static final int library_once_licenseId = 2131955571;

  public static final int library_once_owner = 2131955572;

  public static final int library_once_repositoryLink = 2131955573;

  public static final int library_once_year = 2131955574;

  public static final int library_onesignal_author = 2131955575;

  public static final int library_onesignal_authorWebsite = 2131955576;

  public static final int library_onesignal_classPath = 2131955577;

  public static final int library_onesignal_isOpenSource = 2131955578;

  public static final int library_onesignal_libraryDescription = 2131955579;

  public static final int library_onesignal_libraryName = 2131955580;

  public static final int library_onesignal_libraryVersion = 2131955581;

  public static final int library_onesignal_libraryWebsite = 2131955582;

  /**
   * This library has licenseContent, licenseLink and licenseVersion in place of a licenseId entry,
   * so code that expects every library to name a license by ID finds none here.
   */
  public static final int library_onesignal_licenseContent = 2131955583;

  public static final int library_onesignal_licenseLink = 2131955584;

  public static final int library_onesignal_licenseVersion = 2131955585;

  public static final int library_onesignal_owner = 2131955586;

  public static final int library_onesignal_repositoryLink = 2131955587;

  public static final int library_onesignal_year = 2131955588;

  public static final int library_parallaxscroll_author = 2131955589;

  public static final int library_parallaxscroll_authorWebsite = 2131955590;

  public static final int library_parallaxscroll_classPath = 2131955591;

  public static final int library_parallaxscroll_isOpenSource = 2131955592;

  public static final int library_parallaxscroll_libraryDescription = 2131955593;

  public static final int library_parallaxscroll_libraryName = 2131955594;

  public static final int library_parallaxscroll_libraryVersion = 2131955595;

  public static final int library_parallaxscroll_libraryWebsite = 2131955596;

  public static final int library_parallaxscroll_licenseId = 2131955597;

  public static final int library_parallaxscroll_repositoryLink = 2131955598;

  /**
   * This library has neither a licenseId nor any other license entry; its set ends with
   * libraryWebsite and then repositoryLink.
   */
  public static final int library_paymill_author = 2131955599;

  public static final int library_paymill_authorWebsite = 2131955600;

  public static final int library_paymill_classPath = 2131955601;

  public static final int library_paymill_isOpenSource = 2131955602;

  public static final int library_paymill_libraryDescription = 2131955603;

  public static final int library_paymill_libraryName = 2131955604;

  public static final int library_paymill_libraryVersion = 2131955605;

  public static final int library_paymill_libraryWebsite = 2131955606;

  public static final int library_paymill_repositoryLink = 2131955607;

  public static final int library_pdfbox_author = 2131955608;

  public static final int library_pdfbox_authorWebsite = 2131955609;

  public static final int library_pdfbox_classPath = 2131955610;

  public static final int library_pdfbox_isOpenSource = 2131955611;

  public static final int library_pdfbox_libraryDescription = 2131955612;

  public static final int library_pdfbox_libraryName = 2131955613;

  public static final int library_pdfbox_libraryVersion = 2131955614;

  public static final int library_pdfbox_libraryWebsite = 2131955615;

  public static final int library_pdfbox_licenseId = 2131955616;

  public static final int library_pdfbox_owner = 2131955617;

  public static final int library_pdfbox_repositoryLink = 2131955618;

  public static final int library_pdfviewer_author = 2131955619;

  public static final int library_pdfviewer_authorWebsite = 2131955620;

  public static final int library_pdfviewer_classPath = 2131955621;

  public static final int library_pdfviewer_isOpenSource = 2131955622;

  public static final int library_pdfviewer_libraryDescription = 2131955623;

  public static final int library_pdfviewer_libraryName = 2131955624;

  public static final int library_pdfviewer_libraryVersion = 2131955625;

  public static final int library_pdfviewer_libraryWebsite = 2131955626;

  public static final int library_pdfviewer_licenseId = 2131955627;

  public static final int library_pdfviewer_owner = 2131955628;

  public static final int library_pdfviewer_repositoryLink = 2131955629;

  public static final int library_permissionsdispatcher_author = 2131955630;

  public static final int library_permissionsdispatcher_authorWebsite = 2131955631;

  public static final int library_permissionsdispatcher_classPath = 2131955632;

  public static final int library_permissionsdispatcher_isOpenSource = 2131955633;

  public static final int library_permissionsdispatcher_libraryDescription = 2131955634;

  public static final int library_permissionsdispatcher_libraryName = 2131955635;

  public static final int library_permissionsdispatcher_libraryVersion = 2131955636;

  public static final int library_permissionsdispatcher_libraryWebsite = 2131955637;

  public static final int library_permissionsdispatcher_licenseId = 2131955638;

  public static final int library_permissionsdispatcher_repositoryLink = 2131955639;

  public static final int library_photoview_author = 2131955640;

  public static final int library_photoview_authorWebsite = 2131955641;

  public static final int library_photoview_classPath = 2131955642;

  public static final int library_photoview_isOpenSource = 2131955643;

  public static final int library_photoview_libraryDescription = 2131955644;

  /**
   * The list stops at libraryName for photoview, so any code that reads the remaining photoview
   * fields such as libraryVersion or licenseId by name finds no matching field in this class.
   */
  public static final int library_photoview_libraryName = 2131955645;

/**
 * Resource identifiers for third-party library metadata strings.
 */
    /**
     * Every value in this class is a compile-time int constant, so Java copies it into each class
     * that reads it. Changing a value here has no effect on a caller until that caller is
     * recompiled too.
     */
    public static final int library_photoview_libraryVersion = 2131955646;
    public static final int library_photoview_libraryWebsite = 2131955647;
    public static final int library_photoview_licenseId = 2131955648;
    public static final int library_photoview_owner = 2131955649;
    public static final int library_photoview_repositoryLink = 2131955650;
    public static final int library_photoview_year = 2131955651;
    /**
     * The groups do not all share one set of keys. This group and the qslide group have no
     * classPath field. The priorityjobqueue, qcircledesigntemplate, qslide and rapiddecoder groups
     * have no owner field. Only some groups have a year field. Code that builds a name from a
     * library prefix plus a key should expect some combinations to be missing.
     */
    public static final int library_play_publisher_author = 2131955652;
    public static final int library_play_publisher_authorWebsite = 2131955653;
    public static final int library_play_publisher_isOpenSource = 2131955654;
    public static final int library_play_publisher_libraryDescription = 2131955655;
    public static final int library_play_publisher_libraryName = 2131955656;
    public static final int library_play_publisher_libraryVersion = 2131955657;
    public static final int library_play_publisher_libraryWebsite = 2131955658;
    public static final int library_play_publisher_licenseId = 2131955659;
    public static final int library_play_publisher_owner = 2131955660;
    public static final int library_play_publisher_repositoryLink = 2131955661;
    public static final int library_play_publisher_year = 2131955662;
    public static final int library_playcore_author = 2131955663;
    public static final int library_playcore_authorWebsite = 2131955664;
    public static final int library_playcore_classPath = 2131955665;
    public static final int library_playcore_isOpenSource = 2131955666;
    public static final int library_playcore_libraryDescription = 2131955667;
    public static final int library_playcore_libraryName = 2131955668;
    public static final int library_playcore_libraryVersion = 2131955669;
    public static final int library_playcore_libraryWebsite = 2131955670;
    public static final int library_playcore_licenseId = 2131955671;
    public static final int library_playcore_owner = 2131955672;
    public static final int library_playcore_repositoryLink = 2131955673;
    public static final int library_priorityjobqueue_author = 2131955674;
    public static final int library_priorityjobqueue_authorWebsite = 2131955675;
    public static final int library_priorityjobqueue_classPath = 2131955676;
    public static final int library_priorityjobqueue_isOpenSource = 2131955677;
    public static final int library_priorityjobqueue_libraryDescription = 2131955678;
    public static final int library_priorityjobqueue_libraryName = 2131955679;
    public static final int library_priorityjobqueue_libraryVersion = 2131955680;
    public static final int library_priorityjobqueue_libraryWebsite = 2131955681;
    public static final int library_priorityjobqueue_licenseId = 2131955682;
    public static final int library_priorityjobqueue_repositoryLink = 2131955683;
    public static final int library_qcircledesigntemplate_author = 2131955684;
    public static final int library_qcircledesigntemplate_authorWebsite = 2131955685;
    public static final int library_qcircledesigntemplate_classPath = 2131955686;
    public static final int library_qcircledesigntemplate_isOpenSource = 2131955687;
    public static final int library_qcircledesigntemplate_libraryDescription = 2131955688;
    public static final int library_qcircledesigntemplate_libraryName = 2131955689;
    public static final int library_qcircledesigntemplate_libraryVersion = 2131955690;
    public static final int library_qcircledesigntemplate_libraryWebsite = 2131955691;
    public static final int library_qcircledesigntemplate_licenseId = 2131955692;
    public static final int library_qcircledesigntemplate_repositoryLink = 2131955693;
    public static final int library_qonversion_author = 2131955694;
    public static final int library_qonversion_authorWebsite = 2131955695;
    public static final int library_qonversion_classPath = 2131955696;
    public static final int library_qonversion_isOpenSource = 2131955697;
    public static final int library_qonversion_libraryDescription = 2131955698;
    public static final int library_qonversion_libraryName = 2131955699;
    public static final int library_qonversion_libraryVersion = 2131955700;
    public static final int library_qonversion_libraryWebsite = 2131955701;
    public static final int library_qonversion_licenseId = 2131955702;
    public static final int library_qonversion_owner = 2131955703;
    public static final int library_qonversion_repositoryLink = 2131955704;
    /**
     * The qslide group ends at licenseId and has no repositoryLink field, unlike its neighbours.
     * The next value, 2131955713, goes straight to the rapiddecoder group.
     */
    public static final int library_qslide_author = 2131955705;
    public static final int library_qslide_authorWebsite = 2131955706;
    public static final int library_qslide_isOpenSource = 2131955707;
    public static final int library_qslide_libraryDescription = 2131955708;
    public static final int library_qslide_libraryName = 2131955709;
    public static final int library_qslide_libraryVersion = 2131955710;
    public static final int library_qslide_libraryWebsite = 2131955711;
    public static final int library_qslide_licenseId = 2131955712;
    public static final int library_rapiddecoder_author = 2131955713;
    public static final int library_rapiddecoder_authorWebsite = 2131955714;
    public static final int library_rapiddecoder_classPath = 2131955715;
    public static final int library_rapiddecoder_isOpenSource = 2131955716;
    public static final int library_rapiddecoder_libraryDescription = 2131955717;
    public static final int library_rapiddecoder_libraryName = 2131955718;
    public static final int library_rapiddecoder_libraryVersion = 2131955719;
    public static final int library_rapiddecoder_libraryWebsite = 2131955720;
    public static final int library_rapiddecoder_licenseId = 2131955721;
    public static final int library_rapiddecoder_repositoryLink = 2131955722;
    public static final int library_reactivenetwork_author = 2131955723;
    public static final int library_reactivenetwork_authorWebsite = 2131955724;
    public static final int library_reactivenetwork_classPath = 2131955725;
    public static final int library_reactivenetwork_isOpenSource = 2131955726;
    public static final int library_reactivenetwork_libraryDescription = 2131955727;
    public static final int library_reactivenetwork_libraryName = 2131955728;
    public static final int library_reactivenetwork_libraryVersion = 2131955729;
    public static final int library_reactivenetwork_libraryWebsite = 2131955730;
    public static final int library_reactivenetwork_licenseId = 2131955731;
    public static final int library_reactivenetwork_owner = 2131955732;
    public static final int library_reactivenetwork_repositoryLink = 2131955733;
    public static final int library_reactivenetwork_year = 2131955734;
    public static final int library_rebound_author = 2131955735;
    public static final int library_rebound_authorWebsite = 2131955736;
    public static final int library_rebound_classPath = 2131955737;
    public static final int library_rebound_isOpenSource = 2131955738;
    public static final int library_rebound_libraryDescription = 2131955739;
    public static final int library_rebound_libraryName = 2131955740;
    public static final int library_rebound_libraryVersion = 2131955741;
    public static final int library_rebound_libraryWebsite = 2131955742;
    public static final int library_rebound_licenseId = 2131955743;
    public static final int library_rebound_repositoryLink = 2131955744;
    /**
     * The v7 in this prefix is part of the library's key name. It is kept exactly as it appears,
     * like every other prefix here.
     */
    public static final int library_recyclerview_v7_author = 2131955745;
    public static final int library_recyclerview_v7_authorWebsite = 2131955746;
    public static final int library_recyclerview_v7_classPath = 2131955747;
    public static final int library_recyclerview_v7_isOpenSource = 2131955748;
    public static final int library_recyclerview_v7_libraryDescription = 2131955749;
    public static final int library_recyclerview_v7_libraryName = 2131955750;
    public static final int library_recyclerview_v7_libraryVersion = 2131955751;
    public static final int library_recyclerview_v7_libraryWebsite = 2131955752;
    public static final int library_recyclerview_v7_licenseId = 2131955753;
    public static final int library_recyclerview_v7_owner = 2131955754;
    public static final int library_recyclerview_v7_repositoryLink = 2131955755;
    public static final int library_recyclerview_v7_year = 2131955756;
    public static final int library_recyclerviewanimators_author = 2131955757;
    public static final int library_recyclerviewanimators_authorWebsite = 2131955758;
    public static final int library_recyclerviewanimators_classPath = 2131955759;
    public static final int library_recyclerviewanimators_isOpenSource = 2131955760;
    public static final int library_recyclerviewanimators_libraryDescription = 2131955761;
    public static final int library_recyclerviewanimators_libraryName = 2131955762;
    public static final int library_recyclerviewanimators_libraryVersion = 2131955763;
    public static final int library_recyclerviewanimators_libraryWebsite = 2131955764;
    public static final int library_recyclerviewanimators_licenseId = 2131955765;
    public static final int library_recyclerviewanimators_repositoryLink = 2131955766;
    public static final int library_recyclerviewsnap_author = 2131955767;
    public static final int library_recyclerviewsnap_authorWebsite = 2131955768;
    public static final int library_recyclerviewsnap_classPath = 2131955769;
    public static final int library_recyclerviewsnap_isOpenSource = 2131955770;
    public static final int library_recyclerviewsnap_libraryDescription = 2131955771;
    public static final int library_recyclerviewsnap_libraryName = 2131955772;
    public static final int library_recyclerviewsnap_libraryVersion = 2131955773;
    public static final int library_recyclerviewsnap_libraryWebsite = 2131955774;
    public static final int library_recyclerviewsnap_licenseId = 2131955775;
    public static final int library_recyclerviewsnap_repositoryLink = 2131955776;
    public static final int library_retrolambda_author = 2131955777;
    public static final int library_retrolambda_authorWebsite = 2131955778;
    public static final int library_retrolambda_classPath = 2131955779;
    public static final int library_retrolambda_isOpenSource = 2131955780;
    public static final int library_retrolambda_libraryDescription = 2131955781;
    public static final int library_retrolambda_libraryName = 2131955782;
    public static final int library_retrolambda_libraryVersion = 2131955783;
    public static final int library_retrolambda_libraryWebsite = 2131955784;
    public static final int library_retrolambda_licenseId = 2131955785;
    public static final int library_retrolambda_repositoryLink = 2131955786;
    public static final int library_robolectric_author = 2131955787;
    public static final int library_robolectric_authorWebsite = 2131955788;
    public static final int library_robolectric_classPath = 2131955789;
    public static final int library_robolectric_isOpenSource = 2131955790;
    public static final int library_robolectric_libraryDescription = 2131955791;
    public static final int library_robolectric_libraryName = 2131955792;
    public static final int library_robolectric_libraryVersion = 2131955793;
    public static final int library_robolectric_libraryWebsite = 2131955794;
    public static final int library_robolectric_licenseId = 2131955795;
    public static final int library_robolectric_repositoryLink = 2131955796;
    public static final int library_robotocalendarview_author = 2131955797;
    public static final int library_robotocalendarview_authorWebsite = 2131955798;
    public static final int library_robotocalendarview_classPath = 2131955799;
    public static final int library_robotocalendarview_isOpenSource = 2131955800;
    public static final int library_robotocalendarview_libraryDescription = 2131955801;
    public static final int library_robotocalendarview_libraryName = 2131955802;
    public static final int library_robotocalendarview_libraryVersion = 2131955803;
    public static final int library_robotocalendarview_libraryWebsite = 2131955804;
    public static final int library_robotocalendarview_licenseId = 2131955805;
    public static final int library_robotocalendarview_repositoryLink = 2131955806;
    public static final int library_rxandroid_author = 2131955807;
    public static final int library_rxandroid_authorWebsite = 2131955808;
    public static final int library_rxandroid_classPath = 2131955809;
    public static final int library_rxandroid_isOpenSource = 2131955810;
    public static final int library_rxandroid_libraryDescription = 2131955811;
    public static final int library_rxandroid_libraryName = 2131955812;
    public static final int library_rxandroid_libraryVersion = 2131955813;
    public static final int library_rxandroid_libraryWebsite = 2131955814;
    public static final int library_rxandroid_licenseId = 2131955815;
    public static final int library_rxandroid_owner = 2131955816;
    public static final int library_rxandroid_repositoryLink = 2131955817;
    public static final int library_rxandroid_year = 2131955818;
    public static final int library_rxjava_author = 2131955819;
    public static final int library_rxjava_authorWebsite = 2131955820;
    public static final int library_rxjava_classPath = 2131955821;
    public static final int library_rxjava_isOpenSource = 2131955822;
    public static final int library_rxjava_libraryDescription = 2131955823;
    public static final int library_rxjava_libraryName = 2131955824;
    public static final int library_rxjava_libraryVersion = 2131955825;
    public static final int library_rxjava_libraryWebsite = 2131955826;
    public static final int library_rxjava_licenseId = 2131955827;
    public static final int library_rxjava_owner = 2131955828;
    public static final int library_rxjava_repositoryLink = 2131955829;
    public static final int library_rxjava_year = 2131955830;
    public static final int library_rxkotlin_author = 2131955831;
    public static final int library_rxkotlin_authorWebsite = 2131955832;
    public static final int library_rxkotlin_classPath = 2131955833;
    public static final int library_rxkotlin_isOpenSource = 2131955834;
    public static final int library_rxkotlin_libraryDescription = 2131955835;
    public static final int library_rxkotlin_libraryName = 2131955836;
    public static final int library_rxkotlin_libraryVersion = 2131955837;
    public static final int library_rxkotlin_libraryWebsite = 2131955838;
    public static final int library_rxkotlin_licenseId = 2131955839;
    public static final int library_rxkotlin_owner = 2131955840;
    public static final int library_rxkotlin_repositoryLink = 2131955841;
    public static final int library_rxkotlin_year = 2131955842;
    public static final int library_rxlifecycle_author = 2131955843;
    public static final int library_rxlifecycle_authorWebsite = 2131955844;
    public static final int library_rxlifecycle_classPath = 2131955845;
    public static final int library_rxlifecycle_isOpenSource = 2131955846;
    public static final int library_rxlifecycle_libraryDescription = 2131955847;
    public static final int library_rxlifecycle_libraryName = 2131955848;
    public static final int library_rxlifecycle_libraryVersion = 2131955849;
    public static final int library_rxlifecycle_libraryWebsite = 2131955850;
    public static final int library_rxlifecycle_licenseId = 2131955851;
    public static final int library_rxlifecycle_owner = 2131955852;
    public static final int library_rxlifecycle_repositoryLink = 2131955853;
    public static final int library_rxlifecycle_year = 2131955854;
    public static final int library_seismic_author = 2131955855;
    public static final int library_seismic_authorWebsite = 2131955856;
    public static final int library_seismic_classPath = 2131955857;
    public static final int library_seismic_isOpenSource = 2131955858;
    public static final int library_seismic_libraryDescription = 2131955859;
    public static final int library_seismic_libraryName = 2131955860;
    public static final int library_seismic_libraryVersion = 2131955861;
    public static final int library_seismic_libraryWebsite = 2131955862;
    public static final int library_seismic_licenseId = 2131955863;
    public static final int library_seismic_owner = 2131955864;
    public static final int library_seismic_repositoryLink = 2131955865;
    public static final int library_seismic_year = 2131955866;
    public static final int library_sharp_author = 2131955867;
    public static final int library_sharp_authorWebsite = 2131955868;
    public static final int library_sharp_classPath = 2131955869;
    public static final int library_sharp_isOpenSource = 2131955870;
    public static final int library_sharp_libraryDescription = 2131955871;
    public static final int library_sharp_libraryName = 2131955872;
    public static final int library_sharp_libraryVersion = 2131955873;
    public static final int library_sharp_libraryWebsite = 2131955874;
    public static final int library_sharp_licenseId = 2131955875;
    public static final int library_sharp_owner = 2131955876;
    public static final int library_sharp_repositoryLink = 2131955877;
    public static final int library_side_menu_android_author = 2131955878;
    public static final int library_side_menu_android_authorWebsite = 2131955879;
    public static final int library_side_menu_android_classPath = 2131955880;
    public static final int library_side_menu_android_isOpenSource = 2131955881;
    public static final int library_side_menu_android_libraryDescription = 2131955882;
    public static final int library_side_menu_android_libraryName = 2131955883;
    public static final int library_side_menu_android_libraryVersion = 2131955884;
    public static final int library_side_menu_android_libraryWebsite = 2131955885;
    public static final int library_side_menu_android_licenseId = 2131955886;
    public static final int library_side_menu_android_repositoryLink = 2131955887;
    public static final int library_simpleratingview_author = 2131955888;
    public static final int library_simpleratingview_authorWebsite = 2131955889;
    public static final int library_simpleratingview_classPath = 2131955890;
    public static final int library_simpleratingview_isOpenSource = 2131955891;
    public static final int library_simpleratingview_libraryDescription = 2131955892;
    public static final int library_simpleratingview_libraryName = 2131955893;
    public static final int library_simpleratingview_libraryVersion = 2131955894;
    public static final int library_simpleratingview_libraryWebsite = 2131955895;
    public static final int library_simpleratingview_licenseId = 2131955896;
    public static final int library_simpleratingview_repositoryLink = 2131955897;
    public static final int library_slf4j_author = 2131955898;
    public static final int library_slf4j_authorWebsite = 2131955899;
    public static final int library_slf4j_classPath = 2131955900;
    public static final int library_slf4j_isOpenSource = 2131955901;
    public static final int library_slf4j_libraryDescription = 2131955902;
    public static final int library_slf4j_libraryName = 2131955903;
    public static final int library_slf4j_libraryVersion = 2131955904;
    public static final int library_slf4j_libraryWebsite = 2131955905;
    /**
     * licenseContent appears only in the slf4j, spongycastle and sshj groups. In each it sorts
     * between libraryWebsite and licenseId, so those groups hold one more value than a group of
     * the same shape without it. For slf4j, licenseContent is 2131955906 and licenseId is
     * 2131955907.
     */
    public static final int library_slf4j_licenseContent = 2131955906;
    public static final int library_slf4j_licenseId = 2131955907;
    public static final int library_slf4j_repositoryLink = 2131955908;
    public static final int library_smarttablayout_author = 2131955909;
    public static final int library_smarttablayout_authorWebsite = 2131955910;
    public static final int library_smarttablayout_classPath = 2131955911;
    public static final int library_smarttablayout_isOpenSource = 2131955912;
    public static final int library_smarttablayout_libraryDescription = 2131955913;
    public static final int library_smarttablayout_libraryName = 2131955914;
    public static final int library_smarttablayout_libraryVersion = 2131955915;
    public static final int library_smarttablayout_libraryWebsite = 2131955916;
    public static final int library_smarttablayout_licenseId = 2131955917;
    public static final int library_smarttablayout_repositoryLink = 2131955918;
    public static final int library_smsverifycatcher_author = 2131955919;
    public static final int library_smsverifycatcher_authorWebsite = 2131955920;
    public static final int library_smsverifycatcher_classPath = 2131955921;
    public static final int library_smsverifycatcher_isOpenSource = 2131955922;
    public static final int library_smsverifycatcher_libraryDescription = 2131955923;
    public static final int library_smsverifycatcher_libraryName = 2131955924;
    public static final int library_smsverifycatcher_libraryVersion = 2131955925;
    public static final int library_smsverifycatcher_libraryWebsite = 2131955926;
    public static final int library_smsverifycatcher_licenseId = 2131955927;
    public static final int library_smsverifycatcher_repositoryLink = 2131955928;
    public static final int library_snackbar_author = 2131955929;
    public static final int library_snackbar_authorWebsite = 2131955930;
    public static final int library_snackbar_classPath = 2131955931;
    public static final int library_snackbar_isOpenSource = 2131955932;
    public static final int library_snackbar_libraryDescription = 2131955933;
    public static final int library_snackbar_libraryName = 2131955934;
    public static final int library_snackbar_libraryVersion = 2131955935;
    public static final int library_snackbar_libraryWebsite = 2131955936;
    public static final int library_snackbar_licenseId = 2131955937;
    public static final int library_snackbar_repositoryLink = 2131955938;
    public static final int library_spongycastle_author = 2131955939;
    public static final int library_spongycastle_authorWebsite = 2131955940;
    public static final int library_spongycastle_classPath = 2131955941;
    public static final int library_spongycastle_isOpenSource = 2131955942;
    public static final int library_spongycastle_libraryDescription = 2131955943;
    public static final int library_spongycastle_libraryName = 2131955944;
    public static final int library_spongycastle_libraryVersion = 2131955945;
    public static final int library_spongycastle_libraryWebsite = 2131955946;
    public static final int library_spongycastle_licenseContent = 2131955947;
    public static final int library_spongycastle_licenseId = 2131955948;
    public static final int library_spongycastle_repositoryLink = 2131955949;
    public static final int library_sshj_author = 2131955950;
    public static final int library_sshj_authorWebsite = 2131955951;
    public static final int library_sshj_classPath = 2131955952;
    public static final int library_sshj_isOpenSource = 2131955953;
    public static final int library_sshj_libraryDescription = 2131955954;
    public static final int library_sshj_libraryName = 2131955955;
    public static final int library_sshj_libraryVersion = 2131955956;
    public static final int library_sshj_libraryWebsite = 2131955957;
    public static final int library_sshj_licenseContent = 2131955958;
    public static final int library_sshj_licenseId = 2131955959;
    public static final int library_sshj_repositoryLink = 2131955960;
    public static final int library_stephenmaterialnumberpicker_author = 2131955961;
    public static final int library_stephenmaterialnumberpicker_authorWebsite = 2131955962;
    public static final int library_stephenmaterialnumberpicker_classPath = 2131955963;
    public static final int library_stephenmaterialnumberpicker_isOpenSource = 2131955964;
    public static final int library_stephenmaterialnumberpicker_libraryDescription = 2131955965;
    public static final int library_stephenmaterialnumberpicker_libraryName = 2131955966;
    public static final int library_stephenmaterialnumberpicker_libraryVersion = 2131955967;
    public static final int library_stephenmaterialnumberpicker_libraryWebsite = 2131955968;
    public static final int library_stephenmaterialnumberpicker_licenseId = 2131955969;
    public static final int library_stephenmaterialnumberpicker_repositoryLink = 2131955970;
    public static final int library_stickerview_author = 2131955971;
    public static final int library_stickerview_authorWebsite = 2131955972;
    public static final int library_stickerview_classPath = 2131955973;
    public static final int library_stickerview_isOpenSource = 2131955974;
    public static final int library_stickerview_libraryDescription = 2131955975;
    public static final int library_stickerview_libraryName = 2131955976;
    public static final int library_stickerview_libraryVersion = 2131955977;
    public static final int library_stickerview_libraryWebsite = 2131955978;
    public static final int library_stickerview_licenseId = 2131955979;
    public static final int library_stickerview_owner = 2131955980;
    public static final int library_stickerview_repositoryLink = 2131955981;
    public static final int library_stickerview_year = 2131955982;
    /**
     * This is the last group in the class, and it ends at libraryWebsite, 2131955990. It has no
     * licenseId or repositoryLink field. Any field added after it would continue the sequence at
     * 2131955991 only if no other numbering gets in the way.
     */
    public static final int library_sticky_headers_recyclerview_author = 2131955983;
    public static final int library_sticky_headers_recyclerview_authorWebsite = 2131955984;
    public static final int library_sticky_headers_recyclerview_classPath = 2131955985;
    public static final int library_sticky_headers_recyclerview_isOpenSource = 2131955986;
    public static final int library_sticky_headers_recyclerview_libraryDescription = 2131955987;
    public static final int library_sticky_headers_recyclerview_libraryName = 2131955988;
    public static final int library_sticky_headers_recyclerview_libraryVersion = 2131955989;
    public static final int library_sticky_headers_recyclerview_libraryWebsite = 2131955990;

// String resource identifiers for library credits, license texts and app strings.
    /**
     * Each value here is a compile-time constant, so Java copies it into every class that reads it
     * when that class is compiled. Changing a value here does not update classes that were
     * compiled earlier; they must be rebuilt too.
     */
    public static final int library_sticky_headers_recyclerview_licenseId = 2131955991;
    public static final int library_sticky_headers_recyclerview_repositoryLink = 2131955992;
    /**
     * Library groups do not all have the same set of fields, so code that builds keys from a
     * library name plus a suffix must handle a missing field. For example, sugarorm has no
     * licenseId entry and volley has no authorWebsite entry.
     */
    public static final int library_stickylistheaders_author = 2131955993;
    public static final int library_stickylistheaders_authorWebsite = 2131955994;
    public static final int library_stickylistheaders_classPath = 2131955995;
    public static final int library_stickylistheaders_isOpenSource = 2131955996;
    public static final int library_stickylistheaders_libraryDescription = 2131955997;
    public static final int library_stickylistheaders_libraryName = 2131955998;
    public static final int library_stickylistheaders_libraryVersion = 2131955999;
    public static final int library_stickylistheaders_libraryWebsite = 2131956000;
    public static final int library_stickylistheaders_licenseId = 2131956001;
    public static final int library_stickylistheaders_repositoryLink = 2131956002;
    public static final int library_stream_author = 2131956003;
    public static final int library_stream_authorWebsite = 2131956004;
    public static final int library_stream_classPath = 2131956005;
    public static final int library_stream_isOpenSource = 2131956006;
    public static final int library_stream_libraryDescription = 2131956007;
    public static final int library_stream_libraryName = 2131956008;
    public static final int library_stream_libraryVersion = 2131956009;
    public static final int library_stream_libraryWebsite = 2131956010;
    public static final int library_stream_licenseId = 2131956011;
    public static final int library_stream_repositoryLink = 2131956012;
    /**
     * The stripe group is one of the few with owner and year fields, along with
     * support_annotations, support_cardview, support_gridlayout, support_v4 and systembartint.
     * Other groups only have the common author, website, name, version and license fields.
     */
    public static final int library_stripe_author = 2131956013;
    public static final int library_stripe_authorWebsite = 2131956014;
    public static final int library_stripe_classPath = 2131956015;
    public static final int library_stripe_isOpenSource = 2131956016;
    public static final int library_stripe_libraryDescription = 2131956017;
    public static final int library_stripe_libraryName = 2131956018;
    public static final int library_stripe_libraryVersion = 2131956019;
    public static final int library_stripe_libraryWebsite = 2131956020;
    public static final int library_stripe_licenseId = 2131956021;
    public static final int library_stripe_owner = 2131956022;
    public static final int library_stripe_repositoryLink = 2131956023;
    public static final int library_stripe_year = 2131956024;
    public static final int library_subsamplingpdfdecoder_author = 2131956025;
    public static final int library_subsamplingpdfdecoder_authorWebsite = 2131956026;
    public static final int library_subsamplingpdfdecoder_classPath = 2131956027;
    public static final int library_subsamplingpdfdecoder_isOpenSource = 2131956028;
    public static final int library_subsamplingpdfdecoder_libraryDescription = 2131956029;
    public static final int library_subsamplingpdfdecoder_libraryName = 2131956030;
    public static final int library_subsamplingpdfdecoder_libraryVersion = 2131956031;
    public static final int library_subsamplingpdfdecoder_libraryWebsite = 2131956032;
    public static final int library_subsamplingpdfdecoder_licenseId = 2131956033;
    public static final int library_subsamplingpdfdecoder_repositoryLink = 2131956034;
    public static final int library_subsamplingscaleimageview_author = 2131956035;
    public static final int library_subsamplingscaleimageview_authorWebsite = 2131956036;
    public static final int library_subsamplingscaleimageview_classPath = 2131956037;
    public static final int library_subsamplingscaleimageview_isOpenSource = 2131956038;
    public static final int library_subsamplingscaleimageview_libraryDescription = 2131956039;
    public static final int library_subsamplingscaleimageview_libraryName = 2131956040;
    public static final int library_subsamplingscaleimageview_libraryVersion = 2131956041;
    public static final int library_subsamplingscaleimageview_libraryWebsite = 2131956042;
    public static final int library_subsamplingscaleimageview_licenseId = 2131956043;
    public static final int library_subsamplingscaleimageview_repositoryLink = 2131956044;
    /**
     * The sugarorm group has no licenseId. Its license text is held under
     * libray_sugarorm_licenseContent, further down, which uses a different prefix.
     */
    public static final int library_sugarorm_author = 2131956045;
    public static final int library_sugarorm_authorWebsite = 2131956046;
    public static final int library_sugarorm_classPath = 2131956047;
    public static final int library_sugarorm_isOpenSource = 2131956048;
    public static final int library_sugarorm_libraryDescription = 2131956049;
    public static final int library_sugarorm_libraryName = 2131956050;
    public static final int library_sugarorm_libraryVersion = 2131956051;
    public static final int library_sugarorm_libraryWebsite = 2131956052;
    public static final int library_sugarorm_repositoryLink = 2131956053;
    /**
     * The support_annotations group also has licenseLink and licenseVersion, which other support
     * groups here do not have.
     */
    public static final int library_support_annotations_author = 2131956054;
    public static final int library_support_annotations_authorWebsite = 2131956055;
    public static final int library_support_annotations_classPath = 2131956056;
    public static final int library_support_annotations_isOpenSource = 2131956057;
    public static final int library_support_annotations_libraryDescription = 2131956058;
    public static final int library_support_annotations_libraryName = 2131956059;
    public static final int library_support_annotations_libraryVersion = 2131956060;
    public static final int library_support_annotations_libraryWebsite = 2131956061;
    public static final int library_support_annotations_licenseId = 2131956062;
    public static final int library_support_annotations_licenseLink = 2131956063;
    public static final int library_support_annotations_licenseVersion = 2131956064;
    public static final int library_support_annotations_owner = 2131956065;
    public static final int library_support_annotations_repositoryLink = 2131956066;
    public static final int library_support_annotations_year = 2131956067;
    public static final int library_support_cardview_author = 2131956068;
    public static final int library_support_cardview_authorWebsite = 2131956069;
    public static final int library_support_cardview_classPath = 2131956070;
    public static final int library_support_cardview_isOpenSource = 2131956071;
    public static final int library_support_cardview_libraryDescription = 2131956072;
    public static final int library_support_cardview_libraryName = 2131956073;
    public static final int library_support_cardview_libraryVersion = 2131956074;
    public static final int library_support_cardview_libraryWebsite = 2131956075;
    public static final int library_support_cardview_licenseId = 2131956076;
    public static final int library_support_cardview_owner = 2131956077;
    public static final int library_support_cardview_repositoryLink = 2131956078;
    public static final int library_support_cardview_year = 2131956079;
    public static final int library_support_gridlayout_author = 2131956080;
    public static final int library_support_gridlayout_authorWebsite = 2131956081;
    public static final int library_support_gridlayout_classPath = 2131956082;
    public static final int library_support_gridlayout_isOpenSource = 2131956083;
    public static final int library_support_gridlayout_libraryDescription = 2131956084;
    public static final int library_support_gridlayout_libraryName = 2131956085;
    public static final int library_support_gridlayout_libraryVersion = 2131956086;
    public static final int library_support_gridlayout_libraryWebsite = 2131956087;
    public static final int library_support_gridlayout_licenseId = 2131956088;
    public static final int library_support_gridlayout_owner = 2131956089;
    public static final int library_support_gridlayout_repositoryLink = 2131956090;
    public static final int library_support_gridlayout_year = 2131956091;
    public static final int library_support_v4_author = 2131956092;
    public static final int library_support_v4_authorWebsite = 2131956093;
    public static final int library_support_v4_classPath = 2131956094;
    public static final int library_support_v4_isOpenSource = 2131956095;
    public static final int library_support_v4_libraryDescription = 2131956096;
    public static final int library_support_v4_libraryName = 2131956097;
    public static final int library_support_v4_libraryVersion = 2131956098;
    public static final int library_support_v4_libraryWebsite = 2131956099;
    public static final int library_support_v4_licenseId = 2131956100;
    public static final int library_support_v4_owner = 2131956101;
    public static final int library_support_v4_repositoryLink = 2131956102;
    public static final int library_support_v4_year = 2131956103;
    public static final int library_swipemenulistview_author = 2131956104;
    public static final int library_swipemenulistview_authorWebsite = 2131956105;
    public static final int library_swipemenulistview_classPath = 2131956106;
    public static final int library_swipemenulistview_isOpenSource = 2131956107;
    public static final int library_swipemenulistview_libraryDescription = 2131956108;
    public static final int library_swipemenulistview_libraryName = 2131956109;
    public static final int library_swipemenulistview_libraryVersion = 2131956110;
    public static final int library_swipemenulistview_libraryWebsite = 2131956111;
    public static final int library_swipemenulistview_licenseId = 2131956112;
    public static final int library_swipemenulistview_repositoryLink = 2131956113;
    public static final int library_switchdatetimepicker_author = 2131956114;
    public static final int library_switchdatetimepicker_authorWebsite = 2131956115;
    public static final int library_switchdatetimepicker_classPath = 2131956116;
    public static final int library_switchdatetimepicker_isOpenSource = 2131956117;
    public static final int library_switchdatetimepicker_libraryDescription = 2131956118;
    public static final int library_switchdatetimepicker_libraryName = 2131956119;
    public static final int library_switchdatetimepicker_libraryVersion = 2131956120;
    public static final int library_switchdatetimepicker_libraryWebsite = 2131956121;
    public static final int library_switchdatetimepicker_licenseId = 2131956122;
    public static final int library_switchdatetimepicker_repositoryLink = 2131956123;
    public static final int library_systembartint_author = 2131956124;
    public static final int library_systembartint_authorWebsite = 2131956125;
    public static final int library_systembartint_classPath = 2131956126;
    public static final int library_systembartint_isOpenSource = 2131956127;
    public static final int library_systembartint_libraryDescription = 2131956128;
    public static final int library_systembartint_libraryName = 2131956129;
    public static final int library_systembartint_libraryVersion = 2131956130;
    public static final int library_systembartint_libraryWebsite = 2131956131;
    public static final int library_systembartint_licenseId = 2131956132;
    public static final int library_systembartint_owner = 2131956133;
    public static final int library_systembartint_repositoryLink = 2131956134;
    public static final int library_systembartint_year = 2131956135;
    public static final int library_tablayouthelper_author = 2131956136;
    public static final int library_tablayouthelper_authorWebsite = 2131956137;
    public static final int library_tablayouthelper_classPath = 2131956138;
    public static final int library_tablayouthelper_isOpenSource = 2131956139;
    public static final int library_tablayouthelper_libraryDescription = 2131956140;
    public static final int library_tablayouthelper_libraryName = 2131956141;
    public static final int library_tablayouthelper_libraryVersion = 2131956142;
    public static final int library_tablayouthelper_libraryWebsite = 2131956143;
    public static final int library_tablayouthelper_licenseId = 2131956144;
    public static final int library_tablayouthelper_repositoryLink = 2131956145;
    public static final int library_taptargetview_author = 2131956146;
    public static final int library_taptargetview_authorWebsite = 2131956147;
    public static final int library_taptargetview_classPath = 2131956148;
    public static final int library_taptargetview_isOpenSource = 2131956149;
    public static final int library_taptargetview_libraryDescription = 2131956150;
    public static final int library_taptargetview_libraryName = 2131956151;
    public static final int library_taptargetview_libraryVersion = 2131956152;
    public static final int library_taptargetview_libraryWebsite = 2131956153;
    public static final int library_taptargetview_licenseId = 2131956154;
    public static final int library_taptargetview_owner = 2131956155;
    public static final int library_taptargetview_repositoryLink = 2131956156;
    public static final int library_textdrawable_author = 2131956157;
    public static final int library_textdrawable_authorWebsite = 2131956158;
    public static final int library_textdrawable_classPath = 2131956159;
    public static final int library_textdrawable_isOpenSource = 2131956160;
    public static final int library_textdrawable_libraryDescription = 2131956161;
    public static final int library_textdrawable_libraryName = 2131956162;
    public static final int library_textdrawable_libraryVersion = 2131956163;
    public static final int library_textdrawable_libraryWebsite = 2131956164;
    public static final int library_textdrawable_licenseId = 2131956165;
    public static final int library_textdrawable_repositoryLink = 2131956166;
    /**
     * The threeten group has no licenseId. It carries its own licenseContent, licenseLink and
     * licenseVersion instead, so lookups by licenseId alone will not find its license.
     */
    public static final int library_threeten_author = 2131956167;
    public static final int library_threeten_authorWebsite = 2131956168;
    public static final int library_threeten_classPath = 2131956169;
    public static final int library_threeten_isOpenSource = 2131956170;
    public static final int library_threeten_libraryDescription = 2131956171;
    public static final int library_threeten_libraryName = 2131956172;
    public static final int library_threeten_libraryVersion = 2131956173;
    public static final int library_threeten_libraryWebsite = 2131956174;
    public static final int library_threeten_licenseContent = 2131956175;
    public static final int library_threeten_licenseLink = 2131956176;
    public static final int library_threeten_licenseVersion = 2131956177;
    public static final int library_threeten_repositoryLink = 2131956178;
    public static final int library_threetenandroidbackport_author = 2131956179;
    public static final int library_threetenandroidbackport_authorWebsite = 2131956180;
    public static final int library_threetenandroidbackport_classPath = 2131956181;
    public static final int library_threetenandroidbackport_isOpenSource = 2131956182;
    public static final int library_threetenandroidbackport_libraryDescription = 2131956183;
    public static final int library_threetenandroidbackport_libraryName = 2131956184;
    public static final int library_threetenandroidbackport_libraryVersion = 2131956185;
    public static final int library_threetenandroidbackport_libraryWebsite = 2131956186;
    public static final int library_threetenandroidbackport_licenseId = 2131956187;
    public static final int library_threetenandroidbackport_repositoryLink = 2131956188;
    public static final int library_toastcompat_author = 2131956189;
    public static final int library_toastcompat_authorWebsite = 2131956190;
    public static final int library_toastcompat_classPath = 2131956191;
    public static final int library_toastcompat_isOpenSource = 2131956192;
    public static final int library_toastcompat_libraryDescription = 2131956193;
    public static final int library_toastcompat_libraryName = 2131956194;
    public static final int library_toastcompat_libraryVersion = 2131956195;
    public static final int library_toastcompat_libraryWebsite = 2131956196;
    public static final int library_toastcompat_licenseId = 2131956197;
    public static final int library_toastcompat_owner = 2131956198;
    public static final int library_toastcompat_repositoryLink = 2131956199;
    public static final int library_twitter_author = 2131956200;
    public static final int library_twitter_authorWebsite = 2131956201;
    public static final int library_twitter_classPath = 2131956202;
    public static final int library_twitter_isOpenSource = 2131956203;
    public static final int library_twitter_libraryDescription = 2131956204;
    public static final int library_twitter_libraryName = 2131956205;
    public static final int library_twitter_libraryVersion = 2131956206;
    public static final int library_twitter_libraryWebsite = 2131956207;
    public static final int library_twitter_licenseId = 2131956208;
    public static final int library_twitter_owner = 2131956209;
    public static final int library_twitter_repositoryLink = 2131956210;
    public static final int library_useravatarspack_author = 2131956211;
    public static final int library_useravatarspack_authorWebsite = 2131956212;
    public static final int library_useravatarspack_classPath = 2131956213;
    public static final int library_useravatarspack_isOpenSource = 2131956214;
    public static final int library_useravatarspack_libraryDescription = 2131956215;
    public static final int library_useravatarspack_libraryName = 2131956216;
    public static final int library_useravatarspack_libraryVersion = 2131956217;
    public static final int library_useravatarspack_libraryWebsite = 2131956218;
    public static final int library_useravatarspack_licenseId = 2131956219;
    public static final int library_useravatarspack_repositoryLink = 2131956220;
    /**
     * The volley group has no authorWebsite. This is why library_volley_classPath follows
     * library_volley_author directly, with consecutive values 2131956221 and 2131956222.
     */
    public static final int library_volley_author = 2131956221;
    public static final int library_volley_classPath = 2131956222;
    public static final int library_volley_isOpenSource = 2131956223;
    public static final int library_volley_libraryDescription = 2131956224;
    public static final int library_volley_libraryName = 2131956225;
    public static final int library_volley_libraryVersion = 2131956226;
    public static final int library_volley_libraryWebsite = 2131956227;
    public static final int library_volley_licenseId = 2131956228;
    public static final int library_volley_repositoryLink = 2131956229;
    public static final int library_volleyplus_author = 2131956230;
    public static final int library_volleyplus_authorWebsite = 2131956231;
    public static final int library_volleyplus_classPath = 2131956232;
    public static final int library_volleyplus_isOpenSource = 2131956233;
    public static final int library_volleyplus_libraryDescription = 2131956234;
    public static final int library_volleyplus_libraryName = 2131956235;
    public static final int library_volleyplus_libraryVersion = 2131956236;
    public static final int library_volleyplus_libraryWebsite = 2131956237;
    public static final int library_volleyplus_licenseId = 2131956238;
    public static final int library_volleyplus_repositoryLink = 2131956239;
    public static final int library_zxing_author = 2131956240;
    public static final int library_zxing_authorWebsite = 2131956241;
    public static final int library_zxing_classPath = 2131956242;
    public static final int library_zxing_isOpenSource = 2131956243;
    public static final int library_zxing_libraryDescription = 2131956244;
    public static final int library_zxing_libraryName = 2131956245;
    public static final int library_zxing_libraryVersion = 2131956246;
    public static final int library_zxing_libraryWebsite = 2131956247;
    public static final int library_zxing_licenseId = 2131956248;
    public static final int library_zxing_repositoryLink = 2131956249;
    /**
     * These four fields use the prefix libray_, not library_. Anything that finds fields by
     * matching the library_ prefix will not find them, so the names must be used exactly as
     * written.
     */
    public static final int libray_paymill_licenseContent = 2131956250;
    public static final int libray_paymill_licenseLink = 2131956251;
    public static final int libray_paymill_licenseVersion = 2131956252;
    public static final int libray_sugarorm_licenseContent = 2131956253;
    /**
     * From here on, each license uses the key "license_" + id + the suffix. Every license group
     * has the same four suffixes: licenseDescription, licenseName, licenseShortDescription and
     * licenseWebsite.
     */
    public static final int license_Apache_2_0_licenseDescription = 2131956254;
    public static final int license_Apache_2_0_licenseName = 2131956255;
    public static final int license_Apache_2_0_licenseShortDescription = 2131956256;
    public static final int license_Apache_2_0_licenseWebsite = 2131956257;
    public static final int license_SIL_OFL_1_1_licenseDescription = 2131956258;
    public static final int license_SIL_OFL_1_1_licenseName = 2131956259;
    public static final int license_SIL_OFL_1_1_licenseShortDescription = 2131956260;
    public static final int license_SIL_OFL_1_1_licenseWebsite = 2131956261;
    public static final int license_al_2_0_licenseDescription = 2131956262;
    public static final int license_al_2_0_licenseName = 2131956263;
    public static final int license_al_2_0_licenseShortDescription = 2131956264;
    public static final int license_al_2_0_licenseWebsite = 2131956265;
    public static final int license_android_sdk_licenseDescription = 2131956266;
    public static final int license_android_sdk_licenseName = 2131956267;
    public static final int license_android_sdk_licenseShortDescription = 2131956268;
    public static final int license_android_sdk_licenseWebsite = 2131956269;
    public static final int license_bsd_2_licenseDescription = 2131956270;
    public static final int license_bsd_2_licenseName = 2131956271;
    public static final int license_bsd_2_licenseShortDescription = 2131956272;
    public static final int license_bsd_2_licenseWebsite = 2131956273;
    public static final int license_bsd_3_licenseDescription = 2131956274;
    public static final int license_bsd_3_licenseName = 2131956275;
    public static final int license_bsd_3_licenseShortDescription = 2131956276;
    public static final int license_bsd_3_licenseWebsite = 2131956277;
    public static final int license_cc0_10_licenseDescription = 2131956278;
    public static final int license_cc0_10_licenseName = 2131956279;
    public static final int license_cc0_10_licenseShortDescription = 2131956280;
    public static final int license_cc0_10_licenseWebsite = 2131956281;
    public static final int license_cc20_licenseDescription = 2131956282;
    public static final int license_cc20_licenseName = 2131956283;
    public static final int license_cc20_licenseShortDescription = 2131956284;
    public static final int license_cc20_licenseWebsite = 2131956285;
    public static final int license_cc30_licenseDescription = 2131956286;
    public static final int license_cc30_licenseName = 2131956287;
    public static final int license_cc30_licenseShortDescription = 2131956288;
    public static final int license_cc30_licenseWebsite = 2131956289;
    public static final int license_cc40_licenseDescription = 2131956290;
    public static final int license_cc40_licenseName = 2131956291;
    public static final int license_cc40_licenseShortDescription = 2131956292;
    public static final int license_cc40_licenseWebsite = 2131956293;
    public static final int license_gpl_2_0_licenseDescription = 2131956294;
    public static final int license_gpl_2_0_licenseName = 2131956295;
    public static final int license_gpl_2_0_licenseShortDescription = 2131956296;
    public static final int license_gpl_2_0_licenseWebsite = 2131956297;
    public static final int license_gpl_3_0_licenseDescription = 2131956298;
    public static final int license_gpl_3_0_licenseName = 2131956299;
    public static final int license_gpl_3_0_licenseShortDescription = 2131956300;
    public static final int license_gpl_3_0_licenseWebsite = 2131956301;
    public static final int license_lgpl_2_1_licenseDescription = 2131956302;
    public static final int license_lgpl_2_1_licenseName = 2131956303;
    public static final int license_lgpl_2_1_licenseShortDescription = 2131956304;
    public static final int license_lgpl_2_1_licenseWebsite = 2131956305;
    public static final int license_lgpl_3_0_licenseDescription = 2131956306;
    public static final int license_lgpl_3_0_licenseName = 2131956307;
    public static final int license_lgpl_3_0_licenseShortDescription = 2131956308;
    public static final int license_lgpl_3_0_licenseWebsite = 2131956309;
    public static final int license_mit_licenseDescription = 2131956310;
    public static final int license_mit_licenseName = 2131956311;
    public static final int license_mit_licenseShortDescription = 2131956312;
    public static final int license_mit_licenseWebsite = 2131956313;
    public static final int license_mpl_2_0_licenseDescription = 2131956314;
    public static final int license_mpl_2_0_licenseName = 2131956315;
    public static final int license_mpl_2_0_licenseShortDescription = 2131956316;
    public static final int license_mpl_2_0_licenseWebsite = 2131956317;
    /**
     * These two fields share the license_ prefix but do not follow the four-suffix pattern of the
     * license groups around them. Code that walks license_ names expecting that pattern has to
     * skip them.
     */
    public static final int license_stripe_key_live = 2131956318;
    public static final int license_stripe_key_test = 2131956319;
    public static final int license_unlicense_licenseDescription = 2131956320;
    public static final int license_unlicense_licenseName = 2131956321;
    public static final int license_unlicense_licenseShortDescription = 2131956322;
    public static final int license_unlicense_licenseWebsite = 2131956323;
    /**
     * From here on, the fields are general app strings and do not follow the library or license
     * naming scheme. Their values still continue the same sequence by one each.
     */
    public static final int like_us_on_facebook = 2131956324;
    public static final int like_us_on_instagram = 2131956325;
    public static final int limited_time = 2131956326;
    public static final int limited_time_offer = 2131956327;
    public static final int link = 2131956328;
    public static final int link_optional = 2131956329;
    public static final int link_to_youtube_video = 2131956330;
    public static final int linkedin_key = 2131956331;
    public static final int load_friends_from_facebook = 2131956332;
    public static final int loading = 2131956333;
    public static final int location_permission_missing_message = 2131956334;
    public static final int location_permission_missing_title = 2131956335;
    public static final int location_permission_name_for_title = 2131956336;
    public static final int location_permission_settings_message = 2131956337;
    /**
     * This is the last field in this class, and its value is 2131956338. The whole class spans
     * 2131955991 to 2131956338, which is 348 consecutive identifiers.
     */
    public static final int log_in = 2131956338;

// Resource identifiers for string entries.
  /**
   * Each field is a compile-time constant, so Java copies its value into every class that reads
   * it. If these numbers change, every user must be recompiled, or it keeps the old value.
   */
  public static final int log_in_as_user_of=2131956339;
  public static final int log_in_to_existing=2131956340;
  public static final int log_in_via_sso=2131956341;
  public static final int log_in_workspace=2131956342;
  public static final int log_out=2131956343;
  public static final int logo=2131956344;
  public static final int logomark=2131956345;
  public static final int logos=2131956346;
  public static final int logotype=2131956347;
  /**
   * This field and the next only hold identifiers for string entries, not the strings themselves.
   * The text has to be looked up through these identifiers at run time.
   */
  public static final int lokalise_api_token=2131956348;
  public static final int lokalise_project_id=2131956349;
  public static final int long_press_and_drag_a_design_to_change_the_page_order=2131956350;
  public static final int long_press_and_drag_a_segment_to_change_the_order=2131956351;
  public static final int looking_for_a_business_solution_q=2131956352;
  public static final int looking_for_a_simple_design_tool_q=2131956353;
  /**
   * The m3_, material_ and mtrl_ groups follow the same one-step numbering as the rest. Because
   * they are sorted in with the app's own names, they are not kept as a separate block.
   */
  public static final int m3_ref_typeface_brand_medium=2131956354;
  public static final int m3_ref_typeface_brand_regular=2131956355;
  public static final int m3_ref_typeface_plain_medium=2131956356;
  public static final int m3_ref_typeface_plain_regular=2131956357;
  public static final int m3_sys_motion_easing_emphasized=2131956358;
  public static final int m3_sys_motion_easing_emphasized_accelerate=2131956359;
  public static final int m3_sys_motion_easing_emphasized_decelerate=2131956360;
  public static final int m3_sys_motion_easing_emphasized_path_data=2131956361;
  public static final int m3_sys_motion_easing_legacy=2131956362;
  public static final int m3_sys_motion_easing_legacy_accelerate=2131956363;
  public static final int m3_sys_motion_easing_legacy_decelerate=2131956364;
  public static final int m3_sys_motion_easing_linear=2131956365;
  public static final int m3_sys_motion_easing_standard=2131956366;
  public static final int m3_sys_motion_easing_standard_accelerate=2131956367;
  public static final int m3_sys_motion_easing_standard_decelerate=2131956368;
  public static final int make_a_pdf_from_any_image=2131956369;
  public static final int make_any_design_come_to_life_inst_w_animation=2131956370;
  public static final int make_every_single_element_editable_in_your_document=2131956371;
  public static final int make_it_easier_to_use=2131956372;
  public static final int make_it_faster=2131956373;
  public static final int make_notes=2131956374;
  public static final int make_notes_draw_highlight_and_sign_directly_on_your_document=2131956375;
  public static final int make_private=2131956376;
  public static final int make_sure_to_extend_the_background_and_images_etc=2131956377;
  public static final int manage=2131956378;
  public static final int manage_audio=2131956379;
  public static final int manage_pages=2131956380;
  public static final int manage_segments=2131956381;
  public static final int maoni_action_settings=2131956382;
  public static final int maoni_app_name=2131956383;
  public static final int maoni_blackout=2131956384;
  public static final int maoni_close=2131956385;
  public static final int maoni_feedback_content_hint=2131956386;
  public static final int maoni_feedback_include_logs_title=2131956387;
  public static final int maoni_feedback_include_screenshot_checkbox_title=2131956388;
  public static final int maoni_feedback_message=2131956389;
  public static final int maoni_header=2131956390;
  public static final int maoni_highlight=2131956391;
  public static final int maoni_save=2131956392;
  public static final int maoni_screenshot=2131956393;
  public static final int maoni_screenshot_informational_text=2131956394;
  public static final int maoni_screenshot_preview=2131956395;
  public static final int maoni_screenshot_preview_internal_error=2131956396;
  public static final int maoni_send_feedback=2131956397;
  public static final int maoni_touch_to_preview=2131956398;
  public static final int maoni_undo=2131956399;
  public static final int maoni_validate_must_not_be_blank=2131956400;
  public static final int margin_percentage=2131956401;
  public static final int mark_up_and_notes=2131956402;
  public static final int marketing=2131956403;
  public static final int material_clock_display_divider=2131956404;
  public static final int material_clock_toggle_content_description=2131956405;
  public static final int material_hour_selection=2131956406;
  public static final int material_hour_suffix=2131956407;
  public static final int material_minute_selection=2131956408;
  public static final int material_minute_suffix=2131956409;
  public static final int material_motion_easing_accelerated=2131956410;
  public static final int material_motion_easing_decelerated=2131956411;
  public static final int material_motion_easing_emphasized=2131956412;
  public static final int material_motion_easing_linear=2131956413;
  public static final int material_motion_easing_standard=2131956414;
  public static final int material_slider_range_end=2131956415;
  public static final int material_slider_range_start=2131956416;
  public static final int material_timepicker_am=2131956417;
  public static final int material_timepicker_clock_mode_description=2131956418;
  public static final int material_timepicker_hour=2131956419;
  public static final int material_timepicker_minute=2131956420;
  public static final int material_timepicker_pm=2131956421;
  public static final int material_timepicker_select_time=2131956422;
  public static final int material_timepicker_text_input_mode_description=2131956423;
  public static final int measurement_unit=2131956424;
  public static final int merge_and_split_pdfs=2131956425;
  public static final int merge_many_pdfs=2131956426;
  public static final int merge_pdfs=2131956427;
  public static final int messenger_send_button_text=2131956428;
  public static final int middle_name=2131956429;
  public static final int millions_of_people_use_dorderio_to_create_stunning_graphics=2131956430;
  public static final int millions_of_quality_images_for_anything_you_will_ever_need=2131956431;
  public static final int milliseconds=2131956432;
  public static final int mirror_edges=2131956433;
  public static final int mobile_number=2131956434;
  public static final int monthly=2131956435;
  public static final int more=2131956436;
  public static final int more_info=2131956437;
  public static final int more_options=2131956438;
  public static final int more_templates=2131956439;
  public static final int more_than=2131956440;
  public static final int more_than_d_customizable_stickers_and_icons=2131956441;
  public static final int most_images_use_1_credit=2131956442;
  public static final int most_liked=2131956443;
  public static final int most_popular=2131956444;
  public static final int most_viewed=2131956445;
  public static final int move_everything=2131956446;
  public static final int mtrl_badge_numberless_content_description=2131956447;
  public static final int mtrl_chip_close_icon_content_description=2131956448;
  /**
   * The step of one still holds here. The entry after
   * mtrl_exceed_max_badge_number_content_description is ...suffix, at 2131956450.
   */
  public static final int mtrl_exceed_max_badge_number_content_description=2131956449;
  public static final int mtrl_exceed_max_badge_number_suffix=2131956450;
  public static final int mtrl_picker_a11y_next_month=2131956451;
  public static final int mtrl_picker_a11y_prev_month=2131956452;
  public static final int mtrl_picker_announce_current_selection=2131956453;
  public static final int mtrl_picker_cancel=2131956454;
  public static final int mtrl_picker_confirm=2131956455;
  public static final int mtrl_picker_date_header_selected=2131956456;
  public static final int mtrl_picker_date_header_title=2131956457;
  public static final int mtrl_picker_date_header_unselected=2131956458;
  public static final int mtrl_picker_day_of_week_column_header=2131956459;
  public static final int mtrl_picker_invalid_format=2131956460;
  public static final int mtrl_picker_invalid_format_example=2131956461;
  public static final int mtrl_picker_invalid_format_use=2131956462;
  public static final int mtrl_picker_invalid_range=2131956463;
  public static final int mtrl_picker_navigate_to_year_description=2131956464;
  public static final int mtrl_picker_out_of_range=2131956465;
  public static final int mtrl_picker_range_header_only_end_selected=2131956466;
  public static final int mtrl_picker_range_header_only_start_selected=2131956467;
  public static final int mtrl_picker_range_header_selected=2131956468;
  public static final int mtrl_picker_range_header_title=2131956469;
  public static final int mtrl_picker_range_header_unselected=2131956470;
  public static final int mtrl_picker_save=2131956471;
  public static final int mtrl_picker_text_input_date_hint=2131956472;
  public static final int mtrl_picker_text_input_date_range_end_hint=2131956473;
  public static final int mtrl_picker_text_input_date_range_start_hint=2131956474;
  public static final int mtrl_picker_text_input_day_abbr=2131956475;
  public static final int mtrl_picker_text_input_month_abbr=2131956476;
  public static final int mtrl_picker_text_input_year_abbr=2131956477;
  public static final int mtrl_picker_toggle_to_calendar_input_mode=2131956478;
  public static final int mtrl_picker_toggle_to_day_selection=2131956479;
  public static final int mtrl_picker_toggle_to_text_input_mode=2131956480;
  public static final int mtrl_picker_toggle_to_year_selection=2131956481;
  public static final int mtrl_timepicker_confirm=2131956482;
  public static final int must_not_be_empty=2131956483;
  public static final int my_assets=2131956484;
  public static final int my_brand=2131956485;
  public static final int my_clients=2131956486;
  public static final int my_clients_businesses=2131956487;
  public static final int my_designs=2131956488;
  public static final int my_formats=2131956489;
  public static final int my_own_business=2131956490;
  public static final int my_pdfs=2131956491;
  public static final int my_posts=2131956492;
  public static final int my_projects=2131956493;
  public static final int my_videos=2131956494;
  public static final int name=2131956495;
  public static final int navigation_menu=2131956496;
  public static final int nevermind_i_dont_want_to_cancel=2131956497;
  public static final int new_business=2131956498;
  public static final int new_design=2131956499;
  public static final int new_feature=2131956500;
  public static final int new_password=2131956501;
  public static final int new_post=2131956502;
  public static final int new_record=2131956503;
  public static final int new_text=2131956504;
  public static final int new_user_q=2131956505;
  public static final int new_user_q_try_register_with_your_email_etc=2131956506;
  public static final int new_version_of_s_is_available=2131956507;
  public static final int newest=2131956508;
  public static final int next=2131956509;
  public static final int nice_title_custom_text=2131956510;
  public static final int no=2131956511;
  public static final int no_ads_ever=2131956512;
  public static final int no_animation=2131956513;
  public static final int no_campaigns_available=2131956514;
  public static final int no_comments_have_been_made_on_this_project=2131956515;
  public static final int no_company_found=2131956516;
  public static final int no_layers_available=2131956517;
  public static final int no_longer_need_it=2131956518;
  public static final int no_need_to_pay=2131956519;
  public static final int no_one_is_following_this_person_yet=2131956520;
  public static final int no_results=2131956521;
  public static final int no_scheduled_posts=2131956522;
  public static final int no_skills_expensive_software_or_professional_designer_required=2131956523;
  public static final int no_valid_image_url_in_clipboard=2131956524;
  public static final int no_valid_video_url_in_clipboard=2131956525;
  public static final int none_of_your_facebook_friends_seem_to_be_using_s_yet_etc_q=2131956526;
  public static final int noreply_at_app_com=2131956527;
  public static final int not_a_valid_youtube_video_link=2131956528;
  public static final int not_editable=2131956529;
  public static final int not_imported=2131956530;
  public static final int not_launched=2131956531;
  public static final int not_selected=2131956532;
  public static final int not_set=2131956533;
  public static final int not_sure_q=2131956534;
  public static final int notes_to_claim=2131956535;
  public static final int nothing_found=2131956536;
  public static final int nothing_here_yet=2131956537;
  public static final int nothing_here_yet_invite_some_friends_and_their_activity_feed_will_appear_here=2131956538;
  public static final int notification_permission_name_for_title=2131956539;
  public static final int notification_permission_settings_message=2131956540;
  public static final int notifications=2131956541;
  public static final int now_add_your_content=2131956542;
  public static final int oauth_client_id=2131956543;
  public static final int of_course_you_can_cancel_your_subscription_with_dorderio_at_any_time_etc=2131956544;
  public static final int off=2131956545;
  public static final int official_partner=2131956546;
  public static final int offline_in_brackets=2131956547;
  public static final int oh_no_how_can_we_make_the_app_better_q=2131956548;
  public static final int ok_great=2131956549;
  public static final int ok_keep_my_subscription=2131956550;
  public static final int on=2131956551;
  public static final int on_a_scale_of_1_to_10=2131956552;
  public static final int once_you_upload_some_images_they_will_appear_here_for_later_reuse=2131956553;
  public static final int one_free_trial_per_person=2131956554;
  public static final int one_last_thing=2131956555;
  public static final int one_or_more_co_desygners_has_not_confirmed_status=2131956556;
  public static final int one_time_offer_only_valid_at_sign_up=2131956557;
  public static final int one_time_offer_you_cant_find_anywhere_else=2131956558;
  public static final int onesignal_app_id=2131956559;
  public static final int only_invited_users_will_be_able_to_access_your_project=2131956560;
  public static final int only_s_per_month=2131956561;
  public static final int only_s_per_year=2131956562;
  public static final int only_s_per_year_per_person=2131956563;
  public static final int only_the_owner_or_representative_can_make_a_claim_for_infringement=2131956564;
  public static final int only_ttf_files_are_currently_supported_as_fonts=2131956565;
  public static final int onlyme=2131956566;
  public static final int oops=2131956567;
  public static final int oops_some_fonts_are_missing=2131956568;
  public static final int oops_some_letters_and_symbols_are_missing=2131956569;
  public static final int oops_some_letters_are_missing=2131956570;
  public static final int oops_you_dont_have_enough_credits_to_import_this_pdf=2131956571;
  public static final int oops_you_dont_have_enough_credits_to_unlock_this_template=2131956572;
  public static final int oops_you_dont_have_enough_credits_to_upload_this_pdf=2131956573;
  public static final int open=2131956574;
  public static final int open_elsewhere=2131956575;
  public static final int open_in_editor=2131956576;
  public static final int open_pdf_in=2131956577;
  public static final int open_source_licenses=2131956578;
  public static final int open_the_editor=2131956579;
  public static final int opening_in_viewer=2131956580;
  public static final int opening_pdf_project_named_s=2131956581;
  public static final int optional=2131956582;
  /**
   * Two names here differ only in their ending, and each gets its own value (2131956583 and
   * 2131956584). Sharing a prefix does not make them share an identifier.
   */
  public static final int optional_i_have_the_rights_to_use_all_fonts_in_all_pdf_files_etc=2131956583;
  public static final int optional_i_have_the_rights_to_use_all_fonts_in_all_pdf_files_that_i_will_ever_upload=2131956584;
  public static final int optional_in_brackets=2131956585;
  public static final int optional_s_can_contact_me_via_email_you_can_always_change_this_later=2131956586;
  public static final int options=2131956587;
  public static final int or=2131956588;
  public static final int or_buy_credits=2131956589;
  public static final int or_slide_left_to_learn_more=2131956590;
  public static final int or_unlock_all_templates=2131956591;
  public static final int or_unlock_thousands_of_templates_with_s_premium=2131956592;
  public static final int order_details=2131956593;
  public static final int order_number=2131956594;
  public static final int order_print=2131956595;
  public static final int order_total=2131956596;
  public static final int orientation=2131956597;
  public static final int original=2131956598;
  public static final int other=2131956599;
  public static final int other_reason_please_explain_below=2131956600;
  public static final int our_business_solution_we_brand_may_be_suitable_for_your_organization=2131956601;
  public static final int our_main_area_of_expertise_is=2131956602;
  public static final int our_main_area_of_expertise_is_s_and_our_organization_has=2131956603;
  public static final int our_main_business_is=2131956604;
  public static final int our_main_business_is_s_and_the_company_has=2131956605;
  public static final int our_servers_are_busy_etc=2131956606;
  public static final int our_servers_are_experiencing_difficulties_at_the_moment=2131956607;
  public static final int our_servers_are_extremely_busy_etc=2131956608;
  public static final int our_servers_are_very_busy=2131956609;
  public static final int our_servers_are_very_busy_etc=2131956610;
  public static final int our_servers_are_very_busy_try_again_later_or_contact_s=2131956611;
  public static final int our_team_will_be_in_touch_within_1_2_business_days=2131956612;
  public static final int our_upload_servers_are_experiencing_difficulties_at_the_moment=2131956613;
  public static final int page=2131956614;
  public static final int page_animations=2131956615;
  /**
   * The d1 and d2 in this name are simply part of the identifier and have no effect on its numeric
   * value.
   */
  public static final int page_d1_of_d2=2131956616;
  public static final int page_duration=2131956617;
  public static final int page_not_overlapping=2131956618;
  public static final int pages=2131956619;
  public static final int paid=2131956620;
  public static final int paper_finish=2131956621;
  public static final int paper_options=2131956622;
  public static final int paper_size=2131956623;
  /**
   * The paper_size names sort character by character, so "11" comes before "140" and "5r" comes
   * after "510". Their values follow that order, not the size the name refers to.
   */
  public static final int paper_size11_oz=2131956624;
  public static final int paper_size140x180_mm=2131956625;
  public static final int paper_size18x24_inch=2131956626;
  public static final int paper_size200x200_mm=2131956627;
  public static final int paper_size200x300_mm=2131956628;
  public static final int paper_size210x279_mm=2131956629;
  public static final int paper_size24x36_inch=2131956630;
  public static final int paper_size279x432_mm_frame=2131956631;
  public static final int paper_size290_mm=2131956632;
  public static final int paper_size300x1000_mm=2131956633;
  public static final int paper_size300x300_mm=2131956634;
  public static final int paper_size300x400_mm=2131956635;
  public static final int paper_size300x400_mm_frame=2131956636;
  public static final int paper_size300x450_mm=2131956637;
  public static final int paper_size300x600_mm=2131956638;
  public static final int paper_size300x900_mm=2131956639;
  public static final int paper_size310_mm=2131956640;
  public static final int paper_size36x90_in_rollup=2131956641;
  public static final int paper_size400x400_mm=2131956642;
  public static final int paper_size400x500_mm=2131956643;
  public static final int paper_size400x600_mm=2131956644;
  public static final int paper_size400x800_mm=2131956645;
  public static final int paper_size410_mm=2131956646;
  public static final int paper_size450_mm=2131956647;
  public static final int paper_size457x610_mm_frame=2131956648;
  public static final int paper_size480_mm=2131956649;
  public static final int paper_size500x1000_mm=2131956650;
  public static final int paper_size500x500_mm=2131956651;
  public static final int paper_size500x700_mm=2131956652;
  public static final int paper_size500x700_mm_frame=2131956653;
  public static final int paper_size500x750_mm=2131956654;
  public static final int paper_size510_mm=2131956655;
  /**
   * paper_size5r is 2131956656, one more than paper_size510_mm at 2131956655, which matches the
   * character-by-character sort.
   */
  public static final int paper_size5r=2131956656;
  public static final int paper_size600x600_mm=2131956657;
  public static final int paper_size600x750_mm=2131956658;
  public static final int paper_size600x800_mm=2131956659;
  public static final int paper_size600x900_mm=2131956660;
  public static final int paper_size610x914_mm_frame=2131956661;
  public static final int paper_size635_mm=2131956662;
  public static final int paper_size700x1000_mm=2131956663;
  public static final int paper_size700x1000_mm_frame=2131956664;
  public static final int paper_size700x1050_mm=2131956665;
  public static final int paper_size710_mm=2131956666;
  public static final int paper_size750x1000_mm=2131956667;
  public static final int paper_size750x750_mm=2131956668;
  public static final int paper_size850x2000_mm_rollup=2131956669;
  /**
   * The paper_sizea0 to paper_sizexl entries continue the same numbering without a gap after the
   * numeric sizes.
   */
  public static final int paper_sizea0=2131956670;
  public static final int paper_sizea1=2131956671;
  public static final int paper_sizea2=2131956672;
  public static final int paper_sizea2_env=2131956673;
  public static final int paper_sizea3=2131956674;
  public static final int paper_sizea4=2131956675;
  public static final int paper_sizea5=2131956676;
  public static final int paper_sizea5l=2131956677;
  public static final int paper_sizea6=2131956678;
  public static final int paper_sizea7_env=2131956679;
  public static final int paper_sizea9_env=2131956680;
  public static final int paper_sizeb1=2131956681;
  public static final int paper_sizeb2=2131956682;
  public static final int paper_sizeb5=2131956683;
  public static final int paper_sizebb=2131956684;
  public static final int paper_sizebc=2131956685;
  public static final int paper_sizebd=2131956686;
  public static final int paper_sizebx=2131956687;
  public static final int paper_sizec5=2131956688;
  public static final int paper_sizec6=2131956689;
  public static final int paper_sizedl=2131956690;
  public static final int paper_sizedl_env=2131956691;
  public static final int paper_sizedx=2131956692;
  public static final int paper_sizelg=2131956693;
  public static final int paper_sizelgl=2131956694;
  public static final int paper_sizelt=2131956695;
  public static final int paper_sizepb_large=2131956696;
  public static final int paper_sizepb_large_sq=2131956697;
  public static final int paper_sizepb_large_sq_us=2131956698;
  public static final int paper_sizepb_medium_sq=2131956699;
  public static final int paper_sizepb_small_sq=2131956700;
  public static final int paper_sizepfa4nlt=2131956701;
  public static final int paper_sizesm=2131956702;
  public static final int paper_sizesq=2131956703;
  public static final int paper_sizesq148x148=2131956704;
  public static final int paper_sizesq210x210=2131956705;
  public static final int paper_sizesq8_5x8_5=2131956706;
  public static final int paper_sizesq_env=2131956707;
  public static final int paper_sizesx=2131956708;
  public static final int paper_sizesx_env=2131956709;
  public static final int paper_sizexl=2131956710;
  /**
   * paper_type and its variants each have a separate identifier. Adding one more variant here
   * would move the values of every later entry, including the password group.
   */
  public static final int paper_type=2131956711;
  public static final int paper_typepremium=2131956712;
  public static final int paper_typepremium_weight=2131956713;
  public static final int paper_typepremium_weight_lb=2131956714;
  public static final int paper_typeprime=2131956715;
  public static final int paper_typeprime_weight=2131956716;
  public static final int paper_typeprime_weight_lb=2131956717;
  public static final int paper_typestandard=2131956718;
  public static final int paper_typestandard_weight=2131956719;
  public static final int paper_typestandard_weight_lb=2131956720;
  public static final int party_planning=2131956721;
  public static final int password=2131956722;
  public static final int password_changed=2131956723;
  public static final int password_optional=2131956724;
  public static final int password_toggle_content_description=2131956725;
  /**
   * The path_password_ names sort right after the password_ entries, so they take the next four
   * values, 2131956726 to 2131956729.
   */
  public static final int path_password_eye=2131956726;
  public static final int path_password_eye_mask_strike_through=2131956727;
  public static final int path_password_eye_mask_visible=2131956728;
  public static final int path_password_strike_through=2131956729;

// Resource identifiers for user-facing text.
    /**
     * Each value is a compile-time constant, so Java copies it into every class that reads it.
     * Callers built against an older copy of this table keep the old number until they are
     * recompiled too.
     */
    public static final int pay_by_credit_card = 2131956730;
    public static final int pay_now = 2131956731;
    public static final int pay_with_google = 2131956732;
    public static final int pay_with_paypal = 2131956733;
    public static final int payment = 2131956734;
    public static final int payment_cancelled = 2131956735;
    public static final int payment_details = 2131956736;
    public static final int payment_method = 2131956737;
    public static final int payment_method_add_new_card = 2131956738;
    public static final int payment_method_add_new_fpx = 2131956739;
    public static final int pdf_at_dorderio_com = 2131956740;
    public static final int pdf_contains_images_only = 2131956741;
    public static final int pdf_description = 2131956742;
    public static final int pdf_editor_premium_subscription = 2131956743;
    public static final int pdf_font = 2131956744;
    public static final int pdf_has_only_one_page_and_cannot_be_split = 2131956745;
    public static final int pdf_imports = 2131956746;
    public static final int pdf_is_protected_by_a_password = 2131956747;
    public static final int pdf_security = 2131956748;
    public static final int pdfs_currently_cant_exceed_d_mb = 2131956749;
    public static final int pdfs_currently_cant_exceed_d_pages = 2131956750;
    /**
     * The run of values carries straight on from pdfs_currently_cant_exceed_d_pages at 2131956750
     * to pending at 2131956751. This shows the entries form one unbroken sequence.
     */
    public static final int pending = 2131956751;
    public static final int permission_not_available_message = 2131956752;
    public static final int permission_not_available_open_settings_option = 2131956753;
    public static final int permission_not_available_title = 2131956754;
    public static final int personal_planning_and_goal_setting = 2131956755;
    public static final int personal_projects = 2131956756;
    public static final int personalize = 2131956757;
    public static final int personalize_content_faster_by_adding_your_fonts_images_logos_and_color_palettes = 2131956758;
    public static final int personalize_content_much_faster_etc = 2131956759;
    public static final int phone_number = 2131956760;
    public static final int photos = 2131956761;
    public static final int photos_and_backgrounds = 2131956762;
    public static final int pick_a_category = 2131956763;
    public static final int pick_a_color = 2131956764;
    public static final int pick_a_format_to_resize = 2131956765;
    public static final int pick_another_design_template = 2131956766;
    public static final int pick_from_gallery = 2131956767;
    public static final int pick_image_intent_chooser_title = 2131956768;
    public static final int pick_your_country = 2131956769;
    public static final int pinch_to_zoom = 2131956770;
    public static final int pinterest = 2131956771;
    public static final int pinterest_key = 2131956772;
    public static final int pixabay_and_unsplash = 2131956773;
    public static final int place_order = 2131956774;
    public static final int plan = 2131956775;
    public static final int plan_your_social_media_content_ahead = 2131956776;
    public static final int plan_your_social_media_content_ahead_etc = 2131956777;
    public static final int plan_your_social_media_content_ahead_etc_pinterest = 2131956778;
    public static final int play_a_game_while_waiting = 2131956779;
    public static final int please_accept_all_the_requested_permissions_to_continue = 2131956780;
    public static final int please_ask_your_admin_to_make_you_a_member_or_visit_s_etc = 2131956781;
    public static final int please_be_as_specific_as_possible = 2131956782;
    public static final int please_change_projects_privacy_to_anything_other_than_private = 2131956783;
    public static final int please_check_your_connection = 2131956784;
    public static final int please_check_your_emails_for_order_conforimation_and_delivery_information = 2131956785;
    public static final int please_check_your_internet_connection_and_try_again = 2131956786;
    public static final int please_choose_between_d1_and_d2 = 2131956787;
    public static final int please_confirm_your_wifi_is_working_etc = 2131956788;
    public static final int please_connect_to_a_wifi_network_etc = 2131956789;
    public static final int please_create_an_account_first_etc = 2131956790;
    public static final int please_downgrade_my_account = 2131956791;
    public static final int please_enable_email_notifications_to_be_notified_when_new_features_become_available = 2131956792;
    public static final int please_enter_a_first_name = 2131956793;
    public static final int please_enter_a_last_name = 2131956794;
    public static final int please_enter_a_name = 2131956795;
    public static final int please_enter_a_password_of_6_or_more_chars = 2131956796;
    public static final int please_enter_a_valid_email_address = 2131956797;
    public static final int please_enter_a_valid_url = 2131956798;
    public static final int please_enter_password = 2131956799;
    public static final int please_enter_valid_emails_separated_by_comma = 2131956800;
    public static final int please_enter_your_email = 2131956801;
    public static final int please_explain_what_we_can_do_to_improve_your_experience = 2131956802;
    public static final int please_fill_in_all_the_required_fields = 2131956803;
    public static final int please_give_us_as_much_detail_as_possible_ctd = 2131956804;
    public static final int please_give_us_some_advice = 2131956805;
    public static final int please_help_improve_s_by_etc = 2131956806;
    public static final int please_make_sure_all_form_fields_are_valid = 2131956807;
    public static final int please_make_sure_you_are_connected_to_the_internet_and_you_have_an_active_google_account = 2131956808;
    public static final int please_note = 2131956809;
    public static final int please_note_that_you_are_responsible_for_checking_the_terms_of_use_on_images_from_google = 2131956810;
    public static final int please_remove_all_folders_and_content_inside_before_removing_this_folder = 2131956811;
    public static final int please_select_a_reason = 2131956812;
    public static final int please_select_a_ttf_file = 2131956813;
    public static final int please_select_at_least_d = 2131956814;
    public static final int please_select_at_least_one_option = 2131956815;
    public static final int please_sign_in_to_s_with_the_same_account = 2131956816;
    public static final int please_specify = 2131956817;
    public static final int please_tell_us_what_you_wanted_to_design = 2131956818;
    public static final int please_try_again_later_or_contact_support_at_s = 2131956819;
    public static final int please_try_again_soon = 2131956820;
    public static final int please_try_turning_off_any_vpns_or_proxies = 2131956821;
    public static final int please_update_to_continue_with_this_action = 2131956822;
    public static final int please_update_to_our_latest_version = 2131956823;
    public static final int please_upload_the_file_again = 2131956824;
    public static final int please_use_another_app_as_the_source = 2131956825;
    public static final int please_visit_s_on_your_computer_to_create_or_join_a_company = 2131956826;
    public static final int please_wait_for_the_image_to_finish_uploading = 2131956827;
    public static final int please_wait_for_your_design_being_prepared_for_sharing = 2131956828;
    public static final int plus_get_a_full_pdf_editor_for_free_saving_100s_of_dollars = 2131956829;
    public static final int plus_get_access_to_desygners_pdf_editor_for_free = 2131956830;
    public static final int plus_gif = 2131956831;
    public static final int plus_pdf = 2131956832;
    public static final int plus_svg = 2131956833;
    public static final int png_description = 2131956834;
    /**
     * point_1 and point_2 are separate identifiers that sit next to each other, 2131956835 and
     * 2131956836. Code that steps from one to the other by adding one depends on that order.
     */
    public static final int point_1 = 2131956835;
    public static final int point_2 = 2131956836;
    public static final int portrait = 2131956837;
    public static final int post_hash_s_on_instagram = 2131956838;
    public static final int post_hash_s_on_twitter = 2131956839;
    public static final int post_on_facebook = 2131956840;
    public static final int post_on_instagram = 2131956841;
    public static final int post_on_tumblr = 2131956842;
    public static final int post_your_designs_on_facebook_pinterest_etc_at_a_specific_time = 2131956843;
    public static final int post_your_designs_on_facebook_twitter_and_linkedin_at_a_specific_time = 2131956844;
    public static final int posted = 2131956845;
    public static final int posted_by_the_dorderio_scheduling_engine_check_it_out_at_dorderio_com = 2131956846;
    public static final int power_up = 2131956847;
    public static final int powered_by_google_images = 2131956848;
    public static final int powered_by_s = 2131956849;
    public static final int powered_by_shutterstock = 2131956850;
    public static final int powerful_pdf_editing_signing_and_annotation_features_in_your_pocket = 2131956851;
    public static final int preference_copied = 2131956852;
    /**
     * The prefs entries use camel case, unlike the lowercase names around them. They still sit in
     * the same numeric run, so prefsKeyTheme is 2131956853, one more than preference_copied.
     */
    public static final int prefsKeyTheme = 2131956853;
    public static final int prefsKeyUploadInOriginal = 2131956854;
    public static final int prefsShowcaseAnimation = 2131956855;
    public static final int prefsShowcaseCreate = 2131956856;
    public static final int prefsShowcaseEditorAdd = 2131956857;
    public static final int prefsShowcaseEditorMore = 2131956858;
    public static final int prefsShowcaseEditorPages = 2131956859;
    public static final int prefsShowcaseEditorPagesMultipage = 2131956860;
    public static final int prefsShowcaseLayers = 2131956861;
    public static final int prefsShowcasePageOrder = 2131956862;
    public static final int prefsShowcasePrint = 2131956863;
    public static final int prefsShowcaseVideoOrder = 2131956864;
    public static final int prefsShowcaseViewer = 2131956865;
    public static final int prefsShowcaseViewerPdfExport = 2131956866;
    /**
     * Several names differ only by a suffix, such as premium, premium_annual and premium_monthly.
     * Each one has its own value, so picking the wrong name gives different text with no error at
     * compile time or at run time.
     */
    public static final int premium = 2131956867;
    public static final int premium_annual = 2131956868;
    public static final int premium_at_app_com = 2131956869;
    public static final int premium_feedback_comments = 2131956870;
    public static final int premium_monthly = 2131956871;
    public static final int preparing_file = 2131956872;
    public static final int preparing_post = 2131956873;
    public static final int preset_name = 2131956874;
    public static final int previous = 2131956875;
    public static final int previous_versions_of_your_design_will_appear_here = 2131956876;
    public static final int previously_uploaded = 2131956877;
    public static final int prewritten_text_copied_to_clipboard = 2131956878;
    public static final int price_free = 2131956879;
    public static final int price_is_too_high = 2131956880;
    public static final int primary = 2131956881;
    public static final int print = 2131956882;
    public static final int print_any_of_the_following_formats_professionally_etc = 2131956883;
    public static final int print_professionally_at_the_lowest_prices_etc = 2131956884;
    public static final int print_stripe_key_live = 2131956885;
    public static final int print_stripe_key_test = 2131956886;
    public static final int printables = 2131956887;
    public static final int printed_sides = 2131956888;
    public static final int printing_sides = 2131956889;
    public static final int privacy = 2131956890;
    public static final int privacy_policy = 2131956891;
    public static final int private_profile = 2131956892;
    public static final int pro = 2131956893;
    public static final int pro_annual = 2131956894;
    public static final int pro_lifetime = 2131956895;
    public static final int pro_plus = 2131956896;
    public static final int pro_plus_only = 2131956897;
    /**
     * pro_untranslated is a separate entry from pro, one value after pro_plus_only. Looking up
     * either one never returns the other.
     */
    public static final int pro_untranslated = 2131956898;
    public static final int proceed = 2131956899;
    public static final int proceed_to_checkout = 2131956900;
    public static final int processing = 2131956901;
    public static final int processing_s = 2131956902;
    public static final int processing_s_this_may_take_a_while_please_check_your_notifications_for_progress = 2131956903;
    public static final int professionally_designed_for_every_use_case = 2131956904;
    public static final int profile_deactivated = 2131956905;
    public static final int project_deletion_is_permanent_are_you_sure_q = 2131956906;
    public static final int project_id = 2131956907;
    public static final int project_link_copied_to_clipboard = 2131956908;
    public static final int project_manager = 2131956909;
    public static final int project_name = 2131956910;
    public static final int project_settings = 2131956911;
    public static final int pspdfkit_key = 2131956912;
    public static final int pull_out_all_elements_from_existing_pdf_psd_and_svg_files = 2131956913;
    public static final int pull_screen_down_from_the_top_to_see_the_progress = 2131956914;
    /**
     * Entries whose names end in _key are plain int identifiers like all the rest. Only the number
     * is stored here, not the text it refers to.
     */
    public static final int qonversion_key = 2131956915;
    public static final int quality = 2131956916;
    public static final int quality_was_less_than_expected = 2131956917;
    public static final int quaternary = 2131956918;
    public static final int quick_books = 2131956919;
    public static final int rate = 2131956920;
    public static final int rate_s = 2131956921;
    public static final int rate_us = 2131956922;
    public static final int rate_us_5_stars_and_share_this_app = 2131956923;
    public static final int reactivate_account_q = 2131956924;
    public static final int ready_to_create_beautiful_graphics_10x_faster_q = 2131956925;
    public static final int ready_to_create_beautiful_graphics_10x_faster_q_etc = 2131956926;
    public static final int ready_to_create_visual_content_10_times_faster_q = 2131956927;
    public static final int ready_to_edit_everything_in_s = 2131956928;
    public static final int ready_to_import_and_edit_unlimited_pdfs_q = 2131956929;
    public static final int ready_to_take_your_s_to_the_next_level_q = 2131956930;
    public static final int reauthenticate_accounts_to_update_post = 2131956931;
    public static final int recent = 2131956932;
    public static final int recently_used = 2131956933;
    public static final int record_a_video = 2131956934;
    public static final int record_audio = 2131956935;
    public static final int recording = 2131956936;
    public static final int red = 2131956937;
    public static final int redo = 2131956938;
    public static final int refresh = 2131956939;
    public static final int register = 2131956940;
    public static final int register_with_email = 2131956941;
    public static final int registration_state = 2131956942;
    public static final int relative_to = 2131956943;
    public static final int religious_projects = 2131956944;
    public static final int remember_me = 2131956945;
    public static final int reminders = 2131956946;
    public static final int remove = 2131956947;
    public static final int remove_ads = 2131956948;
    public static final int remove_all_ads = 2131956949;
    public static final int remove_all_ads_from_this_app = 2131956950;
    public static final int remove_anything = 2131956951;
    public static final int remove_background = 2131956952;
    public static final int remove_background_from_any_image_in_just_one_tap = 2131956953;
    public static final int remove_follow_request_q = 2131956954;
    public static final int remove_image_background = 2131956955;
    public static final int remove_password = 2131956956;
    public static final int remove_the_background_of_any_image_etc = 2131956957;
    public static final int remove_user = 2131956958;
    public static final int removed = 2131956959;
    public static final int reorder_pages = 2131956960;
    public static final int replace_all = 2131956961;
    public static final int replace_all_fonts_with_alternatives = 2131956962;
    public static final int replace_for_me = 2131956963;
    public static final int replace_image = 2131956964;
    public static final int replace_marked_images_to_continue = 2131956965;
    public static final int replace_missing_fonts = 2131956966;
    public static final int replace_the_images_with_low_resolution_on_each_page_to_continue = 2131956967;
    public static final int replace_with_s_font = 2131956968;
    public static final int report_a_crash = 2131956969;
    public static final int report_an_issue = 2131956970;
    public static final int report_bad_processing_of_pdf = 2131956971;
    public static final int report_copyright_infringement = 2131956972;
    public static final int report_great_processing_experience = 2131956973;
    public static final int report_pdf = 2131956974;
    public static final int request_a_feature = 2131956975;
    public static final int request_cancelled = 2131956976;
    public static final int requested = 2131956977;
    public static final int requested_action = 2131956978;
    public static final int required_d = 2131956979;
    public static final int resend_email = 2131956980;
    public static final int reset_password = 2131956981;
    public static final int resize = 2131956982;
    public static final int resize_and_share_at_ease = 2131956983;
    public static final int resize_documents = 2131956984;
    public static final int resize_in_seconds = 2131956985;
    public static final int resize_your_designs_to_suit_your_different_channels_etc = 2131956986;
    public static final int restore_changes = 2131956987;
    public static final int restore_previous_changes_q = 2131956988;
    public static final int retry = 2131956989;
    public static final int reverse_crop_flip_rotate_stretch_cut_or_trim_this_video_etc = 2131956990;
    public static final int reversing_please_wait_this_may_take_a_while = 2131956991;
    public static final int review_pdf_proof = 2131956992;
    public static final int reviewed_by_50000plus_people = 2131956993;
    public static final int revoke_follow_request_q = 2131956994;
    public static final int rights_managed = 2131956995;
    public static final int role = 2131956996;
    public static final int root_folders = 2131956997;
    public static final int royalty_free = 2131956998;
    /**
     * The names from s1_added_a_design_to_s2 onward still follow the same ordering and numbering.
     * The run crosses 2131956999 to 2131957000 with no gap.
     */
    public static final int s1_added_a_design_to_s2 = 2131956999;
    public static final int s1_added_images_to_s2 = 2131957000;
    public static final int s1_changed_permission_of_project_s2_to_s3 = 2131957001;
    public static final int s1_commented_on_s2 = 2131957002;
    public static final int s1_does_not_allow_other_apps_to_post_directly_to_your_profile = 2131957003;
    public static final int s1_does_not_allow_other_apps_to_post_directly_to_your_profile_etc_s1 = 2131957004;
    public static final int s1_from_s2_already_added = 2131957005;
    public static final int s1_is_now_a_co_dorderio_on_s2 = 2131957006;
    public static final int s1_is_now_following_s2 = 2131957007;
    public static final int s1_liked_s2 = 2131957008;
    public static final int s1_made_s2_a_co_dorderio_on_s3 = 2131957009;
    public static final int s1_made_s2_a_contributor_on_s3 = 2131957010;
    public static final int s1_needs_this_permission_for_you_to_access_audio_files_from_s2 = 2131957011;
    public static final int s1_needs_this_permission_for_you_to_access_videos_from_s2 = 2131957012;
    public static final int s1_published_s2 = 2131957013;
    public static final int s1_removed_s2_from_project_s3 = 2131957014;
    /**
     * s1_s2_in_brackets keeps its place in the order between s1_removed_s2_from_project_s3 and
     * s1_tagged_s2_on_s3. Its value, 2131957015, is fixed by that position.
     */
    public static final int s1_s2_in_brackets = 2131957015;
    public static final int s1_tagged_s2_on_s3 = 2131957016;
    public static final int s_allows_you_to_create_templates_that_can_be_modified_etc = 2131957017;
    public static final int s_can_contact_me_via_email_you_can_always_change_this_later = 2131957018;
    public static final int s_depends_on_your_internet_connection_and_device_speed_etc = 2131957019;
    public static final int s_download = 2131957020;
    public static final int s_has_requested_to_follow_you = 2131957021;
    public static final int s_is_a_google_font_which_is_missing_from_your_assets_tap_on_auto_fix_etc = 2131957022;
    public static final int s_mb_file_exceeds_limit = 2131957023;
    public static final int s_need_access_to_your_downloads_folder_to_save_your_file = 2131957024;
    public static final int s_needs_access_to_your_external_storage_for_you_to_edit_a_pdf = 2131957025;
    public static final int s_needs_access_to_your_external_storage_for_you_to_import_a_pdf = 2131957026;
    public static final int s_needs_access_to_your_external_storage_for_you_to_upload_a_font = 2131957027;
    public static final int s_needs_access_to_your_gallery_for_you_to_use_your_audio_files = 2131957028;
    public static final int s_needs_access_to_your_gallery_for_you_to_use_your_images = 2131957029;
    public static final int s_needs_access_to_your_gallery_for_you_to_use_your_videos = 2131957030;
    public static final int s_needs_this_permission_for_you_to_access_audio_files_from_your_sd_card = 2131957031;
    public static final int s_needs_this_permission_for_you_to_access_images_from_dropbox = 2131957032;
    public static final int s_needs_this_permission_for_you_to_access_images_from_your_sd_card = 2131957033;
    public static final int s_needs_this_permission_for_you_to_access_videos_from_your_sd_card = 2131957034;
    /**
     * The _per_ and _no_free_trial pairs alternate. For example, s_per_month is 2131957035 and
     * s_per_month_no_free_trial is 2131957036. Each plain entry is immediately followed by its
     * variant.
     */
    public static final int s_per_month = 2131957035;
    public static final int s_per_month_no_free_trial = 2131957036;
    public static final int s_per_week = 2131957037;
    public static final int s_per_week_no_free_trial = 2131957038;
    public static final int s_per_year = 2131957039;
    public static final int s_per_year_no_free_trial = 2131957040;
    public static final int s_premium_is_currently_active_on_your_account_etc = 2131957041;
    public static final int s_premium_unlocked = 2131957042;
    public static final int s_reminder = 2131957043;
    public static final int s_seconds = 2131957044;
    public static final int s_thanks_for_setting_up_your_account = 2131957045;
    public static final int s_unlocked = 2131957046;
    public static final int s_will_lose_access_to_all_pro_plus_benefits_and_all_your_shared_designs = 2131957047;
    public static final int saturation = 2131957048;
    public static final int save = 2131957049;
    public static final int save_and_reopen = 2131957050;
    public static final int save_and_return_to_my_projects = 2131957051;
    public static final int save_changes = 2131957052;
    public static final int save_copy_to_my_assets = 2131957053;
    public static final int save_copy_to_workspace_assets = 2131957054;
    /**
     * save_d sits between save_copy_to_workspace_assets and save_gifs_and_export_videos_as_gif.
     * Moving it would shift its value and every value after it in the sequence.
     */
    public static final int save_d = 2131957055;
    public static final int save_gifs_and_export_videos_as_gif = 2131957056;
    public static final int save_project_and_navigate_to_other_video_q = 2131957057;
    public static final int save_project_and_navigate_to_pdf_q = 2131957058;
    public static final int save_project_and_navigate_to_see_new_design_q = 2131957059;
    public static final int save_project_and_navigate_to_see_the_new_format_q = 2131957060;
    public static final int save_project_and_navigate_to_video_selection_q = 2131957061;
    public static final int save_videos_in_other_formats_than_mp4 = 2131957062;
    public static final int save_watermarked_draft = 2131957063;
    public static final int save_your_changes = 2131957064;
    public static final int save_your_information_before_leaving_q = 2131957065;
    public static final int save_your_video_projects_as_mp4_etc = 2131957066;
    public static final int saving = 2131957067;
    public static final int schedule_notifications_reminding_you_to_send_your_prepared_post_to_s1_etc = 2131957068;
    public static final int schedule_post = 2131957069;
    public static final int schedule_social_media_posts = 2131957070;
    public static final int schedule_social_media_posts_no_need_to_pay_for_extra_tools = 2131957071;
    public static final int schedule_your_designs_to_appear_on_facebook_etc = 2131957072;
    public static final int schedule_your_designs_to_appear_on_facebook_pinterest_etc = 2131957073;
    public static final int scheduled_post = 2131957074;
    public static final int school_and_university = 2131957075;
    public static final int search_all_templates = 2131957076;
    public static final int search_and_replace = 2131957077;
    public static final int search_folders_and_titles = 2131957078;
    public static final int search_for_royalty_free_images_unlimitedly = 2131957079;
    public static final int search_icons_and_vectors = 2131957080;
    public static final int search_illustrations = 2131957081;
    public static final int search_images_from = 2131957082;
    public static final int search_menu_title = 2131957083;
    public static final int search_online_images = 2131957084;
    public static final int search_page_d = 2131957085;
    public static final int search_photos = 2131957086;
    public static final int search_s1_in_s2_templates = 2131957087;
    public static final int search_s_in_all_templates = 2131957088;
    public static final int search_s_templates = 2131957089;
    public static final int search_s_users = 2131957090;
    public static final int search_without_limits = 2131957091;
    public static final int searching = 2131957092;
    public static final int sec = 2131957093;
    public static final int secondary = 2131957094;
    public static final int seconds_short = 2131957095;
    public static final int secure_checkout = 2131957096;
    public static final int see_all = 2131957097;
    public static final int see_dorderio_premium_pricing = 2131957098;
    public static final int see_notifications_for_details = 2131957099;
    public static final int segments = 2131957100;
    public static final int select = 2131957101;
    public static final int select_a_board = 2131957102;
    public static final int select_a_date = 2131957103;
    public static final int select_a_file = 2131957104;
    public static final int select_a_folder = 2131957105;
    public static final int select_a_project = 2131957106;
    /**
     * This is the last entry, with the highest value, 2131957107. Any name added after it in the
     * same sequence would take 2131957108.
     */
    public static final int select_a_project_to_add_this_file_to = 2131957107;

// String resource identifiers.
    /**
     * Each value is a compile-time constant, so the Java compiler copies it into every class that
     * reads it. If a value here changes, every caller must be recompiled or it keeps using the old
     * number.
     */
    public final static int select_a_project_to_add_this_image_to = 2131957108;
    public final static int select_a_project_you_want_to_post = 2131957109;
    public final static int select_a_state = 2131957110;
    public final static int select_a_template = 2131957111;
    public final static int select_all = 2131957112;
    public final static int select_all_results = 2131957113;
    public final static int select_an_option = 2131957114;
    public final static int select_common_paper_size = 2131957115;
    public final static int select_industry = 2131957116;
    public final static int select_one_or_more_elements_to_animate_them = 2131957117;
    public final static int select_one_or_more_pages_to_share_or_download = 2131957118;
    public final static int select_project_privacy = 2131957119;
    public final static int select_two_or_more_elements_for_other_alignment_options = 2131957120;
    public final static int select_your_country = 2131957121;
    public final static int select_your_free_trial = 2131957122;
    public final static int select_your_payment_plan = 2131957123;
    public final static int selected = 2131957124;
    public final static int selected_accounts = 2131957125;
    public final static int selected_page = 2131957126;
    public final static int selection_of_objects = 2131957127;
    public final static int send_feedback = 2131957128;
    public final static int send_invitations = 2131957129;
    public final static int send_pdf = 2131957130;
    public final static int send_post_now = 2131957131;
    public final static int send_to_s = 2131957132;
    public final static int services_i_assist_other_businesses_with = 2131957133;
    public final static int set = 2131957134;
    public final static int set_password = 2131957135;
    public final static int set_stroke_type = 2131957136;
    public final static int set_stroke_width = 2131957137;
    public final static int set_these_up_on_the_web_and_use_within_the_app = 2131957138;
    public final static int set_transitions_between_pages_animate_elements_together_etc = 2131957139;
    public final static int set_up_a_brand_kit_with_your_logos_icons_and_colors_etc = 2131957140;
    public final static int set_up_and_store_all_of_your_most_used_images_logos_etc = 2131957141;
    public final static int set_up_and_store_all_of_your_most_used_images_logos_text_fonts_and_colours_to_quickly_reuse_in_your_pdfs = 2131957142;
    public final static int set_up_brand_kit = 2131957143;
    public final static int set_up_your_account = 2131957144;
    public final static int set_up_your_brand_kit = 2131957145;
    public final static int set_up_your_dorderio_account = 2131957146;
    public final static int set_up_your_own_visual_brand_kit = 2131957147;
    public final static int set_your_color_palette_store_images_logos_icons_and_pre_written_text = 2131957148;
    public final static int setting_editor_js_base_url = 2131957149;
    public final static int setting_editor_js_base_url_input = 2131957150;
    public final static int settings = 2131957151;
    public final static int shadows = 2131957152;
    public final static int shape = 2131957153;
    public final static int shapes = 2131957154;
    /**
     * The shapes_ category ids are consecutive only because their names share a prefix. Code must
     * not work out a category by adding an offset to shapes_animal, because any new shapes_ entry
     * would shift the rest.
     */
    public final static int shapes_animal = 2131957155;
    public final static int shapes_arrow = 2131957156;
    public final static int shapes_basic = 2131957157;
    public final static int shapes_dialog_balloon = 2131957158;
    public final static int shapes_electronics = 2131957159;
    public final static int shapes_flowchart = 2131957160;
    public final static int shapes_game = 2131957161;
    public final static int shapes_math = 2131957162;
    public final static int shapes_misc = 2131957163;
    public final static int shapes_music = 2131957164;
    public final static int shapes_object = 2131957165;
    public final static int shapes_symbol = 2131957166;
    public final static int shapes_web = 2131957167;
    public final static int share = 2131957168;
    public final static int share_access_to_1000s_of_pro_plus_templates = 2131957169;
    public final static int share_access_to_d_million_shutterstock_images_and_vectors = 2131957170;
    public final static int share_and_connect = 2131957171;
    public final static int share_and_print_fast = 2131957172;
    public final static int share_as_s = 2131957173;
    public final static int share_currently_visible_still_image = 2131957174;
    public final static int share_design_or_project = 2131957175;
    public final static int share_freely = 2131957176;
    public final static int share_us_on_facebook = 2131957177;
    public final static int share_watermarked_draft = 2131957178;
    public final static int share_whole_video = 2131957179;
    public final static int share_your_pro_plus_benefits = 2131957180;
    public final static int shipping_address = 2131957181;
    public final static int shipping_estimate_from_s_to_your_country = 2131957182;
    public final static int shipping_options = 2131957183;
    public final static int shipping_options_for_address_entered_above = 2131957184;
    public final static int shipping_s_in_brackets = 2131957185;
    public final static int shopping_cart = 2131957186;
    public final static int show_me = 2131957187;
    public final static int show_me_what_the_buttons_do = 2131957188;
    public final static int shrink_pdf_file_size = 2131957189;
    public final static int shrink_size = 2131957190;
    public final static int shutterstock_premium_image = 2131957191;
    public final static int shutterstock_starter_collection = 2131957192;
    public final static int side_typeboth_sides = 2131957193;
    public final static int side_typeone_side = 2131957194;
    public final static int sign_documents = 2131957195;
    public final static int sign_in = 2131957196;
    public final static int sign_in_to_gain_access_to_millions_of_quality_images = 2131957197;
    public final static int sign_in_to_gain_access_to_more_than_d_customizable_stickers_and_icons = 2131957198;
    public final static int sign_in_to_gain_completely_free_access_to_hundreds_of_customizable_shapes = 2131957199;
    public final static int sign_in_to_gain_free_access_to_our_selection_of_customizable_text_banners = 2131957200;
    public final static int sign_in_to_s_to_send_your_designs = 2131957201;
    public final static int sign_in_to_s_to_use_your_photos = 2131957202;
    public final static int sign_in_to_use_this_feature = 2131957203;
    public final static int sign_in_with_the_account_that_should_receive_the_d_free_online_image_searches = 2131957204;
    public final static int sign_up = 2131957205;
    public final static int sign_up_today_and_start_designing_right_away = 2131957206;
    public final static int signing_in = 2131957207;
    public final static int signing_up = 2131957208;
    public final static int simple_and_powerful = 2131957209;
    public final static int simply_tap_on_the_formats_you_are_likely_to_use_you_can_always_add_and_remove_formats_later = 2131957210;
    public final static int since_march_2019_linkedin_does_not_allow_third_parties_etc = 2131957211;
    public final static int single_line = 2131957212;
    public final static int size = 2131957213;
    public final static int skip = 2131957214;
    public final static int skip_offer = 2131957215;
    public final static int skip_this_for_now = 2131957216;
    public final static int slogan = 2131957217;
    public final static int smart_fields = 2131957218;
    public final static int smart_text = 2131957219;
    public final static int social = 2131957220;
    public final static int social_accounts = 2131957221;
    public final static int social_media_scheduler = 2131957222;
    public final static int some_of_your_selected_pages_are_sized_differently_from_your_projects_format_s_etc = 2131957223;
    public final static int some_of_your_selected_pages_are_sized_in_pixels_etc = 2131957224;
    public final static int some_of_your_selected_pages_have_a_custom_size_etc = 2131957225;
    public final static int something_went_terribly_wrong_please_open_the_app_and_help_us_help_you = 2131957226;
    public final static int something_went_wrong_please_contact_s = 2131957227;
    public final static int sorry = 2131957228;
    public final static int sorry_s_is_not_yet_ready_for_under_16s = 2131957229;
    public final static int sorry_we_couldnt_find_a_png_version_of_this_sticker = 2131957230;
    public final static int sort_by = 2131957231;
    public final static int sourced_from = 2131957232;
    public final static int special_offer = 2131957233;
    public final static int specified_range_d1_to_d2 = 2131957234;
    public final static int split_a_pdf = 2131957235;
    public final static int split_and_merge_pdfs_and_convert_between_pdf_jpg_png_and_docx = 2131957236;
    public final static int split_bigger_pdfs_into_smaller_parts_and_import_them_one_by_one = 2131957237;
    public final static int split_pdf = 2131957238;
    /**
     * Sorting is by character code, not by number. '1' sorts before '3', and '0' before '_', so
     * the trial entries run 10, 30, 3, 7 rather than 3, 7, 10, 30.
     */
    public final static int start_10_day_trial = 2131957239;
    public final static int start_30_day_trial = 2131957240;
    public final static int start_3_day_trial = 2131957241;
    public final static int start_7_day_trial = 2131957242;
    public final static int start_a_free_trial = 2131957243;
    public final static int start_by_creating_your_first_design = 2131957244;
    public final static int start_by_creating_your_first_video = 2131957245;
    public final static int start_by_importing_your_first_pdf = 2131957246;
    public final static int start_by_opening_your_first_pdf = 2131957247;
    public final static int start_free_trial = 2131957248;
    public final static int start_from_blank = 2131957249;
    public final static int start_from_blank_or_photo_grid = 2131957250;
    public final static int start_from_image_or_gif = 2131957251;
    public final static int start_from_video = 2131957252;
    public final static int start_now = 2131957253;
    public final static int start_reached = 2131957254;
    public final static int start_subscription = 2131957255;
    public final static int state = 2131957256;
    public final static int state_tax_id = 2131957257;
    public final static int status_bar_notification_info_overflow = 2131957258;
    public final static int step_d1_of_d2 = 2131957259;
    public final static int sticker = 2131957260;
    public final static int stickers_shapes_and_objects = 2131957261;
    public final static int stock = 2131957262;
    public final static int stock_up_on_credits_and_unlock_tons_of_content_as_you_go = 2131957263;
    public final static int stop_recording = 2131957264;
    public final static int store_and_manage_all_your_digital_assets = 2131957265;
    public final static int store_and_organise_your_photos_and_text_content_etc = 2131957266;
    public final static int store_images_icons_colors_and_text_for_easy_access = 2131957267;
    public final static int store_your_content = 2131957268;
    public final static int street_address = 2131957269;
    /**
     * The stripe_ entries sit in the same id sequence as the app's own entries. Adding or removing
     * one shifts every id after it, just as for any other entry.
     */
    public final static int stripe_3ds2_brand_amex = 2131957270;
    public final static int stripe_3ds2_brand_cartesbancaires = 2131957271;
    public final static int stripe_3ds2_brand_discover = 2131957272;
    public final static int stripe_3ds2_brand_mastercard = 2131957273;
    public final static int stripe_3ds2_brand_unionpay = 2131957274;
    public final static int stripe_3ds2_brand_visa = 2131957275;
    public final static int stripe_3ds2_bzv_issuer_image_description = 2131957276;
    public final static int stripe_3ds2_bzv_payment_system_image_description = 2131957277;
    public final static int stripe_3ds2_czv_whitelist_no_label = 2131957278;
    public final static int stripe_3ds2_czv_whitelist_yes_label = 2131957279;
    public final static int stripe_3ds2_hzv_cancel_label = 2131957280;
    public final static int stripe_3ds2_hzv_header_label = 2131957281;
    public final static int stripe_3ds2_processing = 2131957282;
    public final static int stripe_expiration_date_allowlist = 2131957283;
    public final static int stripe_failure_connection_error = 2131957284;
    public final static int stripe_failure_reason_authentication = 2131957285;
    public final static int stripe_failure_reason_timed_out = 2131957286;
    public final static int stripe_internal_error = 2131957287;
    public final static int stripe_key_live = 2131957288;
    public final static int stripe_key_test = 2131957289;
    public final static int stripe_paymentsheet_expiration_date_hint = 2131957290;
    public final static int stripe_postalcode_placeholder = 2131957291;
    public final static int stripe_verify_your_payment = 2131957292;
    public final static int stuck_with_pdfs_that_you_cannot_edit_q = 2131957293;
    public final static int student = 2131957294;
    public final static int style = 2131957295;
    public final static int submit = 2131957296;
    public final static int submit_forms = 2131957297;
    public final static int submitting_s = 2131957298;
    public final static int subscription_already_cancelled = 2131957299;
    public final static int subscription_annual = 2131957300;
    public final static int subscription_monthly = 2131957301;
    public final static int subscription_weekly = 2131957302;
    public final static int successfully_imported_s = 2131957303;
    public final static int successfully_uploaded_s = 2131957304;
    public final static int such_email_already_exists_on_s = 2131957305;
    public final static int such_email_already_exists_on_s_cancel_or_enter_another_below = 2131957306;
    public final static int summary_collapsed_preference_list = 2131957307;
    public final static int support_at_app_com = 2131957308;
    public final static int syntax_enumeration = 2131957309;
    public final static int syntax_s1_and_s2 = 2131957310;
    public final static int system = 2131957311;
    public final static int tab = 2131957312;
    public final static int tag_action = 2131957313;
    public final static int tagged_will_see_the_changes_you_make = 2131957314;
    public final static int tagline = 2131957315;
    public final static int take_a_look_at_the_most_frequently_asked_questions = 2131957316;
    public final static int take_a_look_at_the_most_frequently_asked_questions_about_the_pro_plus_plan = 2131957317;
    public final static int take_a_photo = 2131957318;
    public final static int tap_a_check_box_to_add_that_element_to_your_selection = 2131957319;
    public final static int tap_any_element_to_edit = 2131957320;
    public final static int tap_auto_fix_to_automatically_copy_your_whole_project_etc = 2131957321;
    public final static int tap_element_to_select_and_swipe_to_delete = 2131957322;
    public final static int tap_on_images_with_low_resolution_etc = 2131957323;
    public final static int tap_page_to_schedule = 2131957324;
    public final static int tap_pages_to_select_them = 2131957325;
    public final static int tap_project_to_schedule = 2131957326;
    public final static int tap_projects_to_select_them = 2131957327;
    public final static int tap_to_add_from_your_gallery_etc = 2131957328;
    public final static int tap_to_edit = 2131957329;
    public final static int tap_to_share_your_post_to_s = 2131957330;
    public final static int tap_to_try_again = 2131957331;
    public final static int tap_to_use_free_version_without_subscribing = 2131957332;
    public final static int tap_when_bubble_turns_blue = 2131957333;
    public final static int team = 2131957334;
    public final static int team_up = 2131957335;
    public final static int template_percent = 2131957336;
    public final static int templates = 2131957337;
    public final static int templates_are_created_by_the_administrators_from_a_computer_etc = 2131957338;
    public final static int terms_must_be_accepted_to_proceed = 2131957339;
    public final static int terms_of_service = 2131957340;
    public final static int terrible_failure = 2131957341;
    public final static int tertiary = 2131957342;
    public final static int test_sdk_key = 2131957343;
    public final static int text = 2131957344;
    public final static int text_banner = 2131957345;
    public final static int text_copied_to_clipboard = 2131957346;
    public final static int text_elements_wont_be_editable = 2131957347;
    public final static int text_must_not_exceed_d1_symbols_for_s2 = 2131957348;
    public final static int textual = 2131957349;
    public final static int thank_you_for_giving_us_feedback = 2131957350;
    public final static int thank_you_your_order_has_been_placed = 2131957351;
    public final static int thanks_for_confirming_as_your_profile_is_linked_to_a_business_account_etc_s = 2131957352;
    public final static int thanks_for_confirming_your_account_will_be_fully_deleted_within_72_hours = 2131957353;
    public final static int thanks_for_helping_us_improve = 2131957354;
    public final static int thanks_for_reporting_the_issue = 2131957355;
    public final static int thanks_s = 2131957356;
    public final static int thanks_s1_to_finish_setting_up_lets_make_s2_easy_on_your_eyes = 2131957357;
    public final static int the_better_you_specify_the_more_relevant_the_content_will_be_for_you = 2131957358;
    public final static int the_company_i_work_for = 2131957359;
    public final static int the_design = 2131957360;
    public final static int the_design_is_already_of_this_size_etc = 2131957361;
    public final static int the_design_proportions_do_not_match_s1_proportions_s2_etc = 2131957362;
    public final static int the_design_small = 2131957363;
    public final static int the_features_didnt_work_as_i_expected = 2131957364;
    public final static int the_following_times_will_be_deleted = 2131957365;
    public final static int the_font_s_is_unknown_please_manually_upload_this_font_to_your_assets = 2131957366;
    public final static int the_maximum_allowed_height_is_s1_s2 = 2131957367;
    public final static int the_maximum_allowed_width_is_s1_s2 = 2131957368;
    public final static int the_minimum_allowed_height_is_s1_s2 = 2131957369;
    public final static int the_minimum_allowed_width_is_s1_s2 = 2131957370;
    public final static int the_only_app_that_lets_you_modify_anything = 2131957371;
    public final static int the_password_you_entered_is_incorrect_etc = 2131957372;
    public final static int the_project = 2131957373;
    public final static int the_screenshot_can_help_us_see_your_problem_in_context_ctd = 2131957374;
    public final static int the_selected_file_seems_to_be_missing = 2131957375;
    public final static int the_subscription_that_was_purchased_for_this_google_account_is_already_tied_to_another_s_account = 2131957376;
    public final static int the_subscription_that_was_purchased_for_this_google_account_is_already_tied_to_s = 2131957377;
    public final static int then_s_per_month = 2131957378;
    public final static int then_s_per_month_billed_annually = 2131957379;
    public final static int then_s_per_year = 2131957380;
    public final static int there_are_no_campaigns_available_yet_s_is_working_on_getting_their_templates_ready_etc = 2131957381;
    public final static int there_are_no_campaigns_live_yet_etc_simply_access_s_etc = 2131957382;
    public final static int there_are_no_campaigns_live_yet_you_can_create_campaigns_with_your_own_templates_etc = 2131957383;
    public final static int there_are_no_subfolders_inside = 2131957384;
    public final static int there_are_only_2_rules_for_the_pdf_editor = 2131957385;
    public final static int there_is_no_dorderio_account_under_this_email_address = 2131957386;
    public final static int there_should_be_no_text_in_the_red_area_etc = 2131957387;
    public final static int therefore_you_cannot_delete_it_permanently_remove_yourself_q = 2131957388;
    public final static int this_account_will_be_completely_deleted_from_dorderio_etc = 2131957389;
    public final static int this_action_does_not_currently_support_selecting_pages_proceed_with_whole_document_q = 2131957390;
    public final static int this_app_is_an_editor_etc = 2131957391;
    public final static int this_app_is_not_a_form_filler = 2131957392;
    public final static int this_app_is_not_an_esign_tool = 2131957393;
    public final static int this_design_does_not_exist_anymore = 2131957394;
    public final static int this_design_has_unsaved_changes_from_the_last_time_you_worked_on_it_etc = 2131957395;
    public final static int this_facebook_user_does_not_have_a_dorderio_profile_yet = 2131957396;
    public final static int this_feature_requires_a_newer_version_of_the_app_please_update_before_continuing = 2131957397;
    public final static int this_feature_requires_an_account_sign_up_for_free = 2131957398;
    public final static int this_folder_is_empty = 2131957399;
    public final static int this_font_does_not_have_a_bold_font_face = 2131957400;
    public final static int this_font_does_not_have_a_bold_italic_font_face_please_turn_off_bold_first = 2131957401;
    public final static int this_font_does_not_have_a_bold_italic_font_face_please_turn_off_italic_first = 2131957402;
    public final static int this_font_does_not_have_an_italic_font_face = 2131957403;
    public final static int this_information_will_help_us_to_customize_content_to_your_needs = 2131957404;
    public final static int this_is_your_project_view_etc = 2131957405;
    public final static int this_may_take_a_while = 2131957406;
    public final static int this_person_is_not_following_anyone_yet = 2131957407;
    public final static int this_project_has_no_valid_segments_please_add_at_least_one = 2131957408;
    public final static int this_size_is_not_supported_for_printing_in_your_country_etc = 2131957409;
    public final static int this_size_is_only_supported_in_one_country = 2131957410;
    public final static int this_user_does_not_seem_to_have_any_projects = 2131957411;
    public final static int this_will_change_the_dimensions_of_your_project_etc = 2131957412;
    public final static int this_will_remove_s_from_this_project_are_you_sure_q = 2131957413;
    public final static int this_will_take_several_minutes = 2131957414;
    public final static int this_will_ungroup_all_the_elements_of_this_text_banner_etc_q = 2131957415;
    public final static int thousands_of_professionally_designed_templates_already_perfectly_sized_for_everything_you_will_ever_need = 2131957416;
    public final static int thousands_of_templates = 2131957417;
    public final static int time = 2131957418;
    public final static int time_limited_offer = 2131957419;
    public final static int title_add_a_card = 2131957420;
    public final static int title_add_an_address = 2131957421;
    public final static int title_bank_account = 2131957422;
    public final static int title_optional = 2131957423;
    public final static int title_payment_method = 2131957424;
    public final static int title_select_shipping_method = 2131957425;
    public final static int to_fix_this_please_download_a_copy_from_the_server = 2131957426;
    public final static int to_proceed_check_mailbox_for_s_and_validate = 2131957427;
    public final static int to_produce_the_best_designs_it_is_recommended_etc = 2131957428;
    public final static int to_schedule_a_post_on_s1_you_must_first_authorize_s2_to_access_your_account = 2131957429;
    public final static int today_only_deal_expires_in = 2131957430;
    public final static int too_many_items_in_your_cart_please_checkout_first = 2131957431;
    public final static int tool_circle = 2131957432;
    public final static int tool_ellipse = 2131957433;
    public final static int tool_line = 2131957434;
    public final static int tool_pen = 2131957435;
    public final static int tool_rectangle = 2131957436;
    public final static int tool_square = 2131957437;
    /**
     * The top_submenuanimation entries run from 2131957438 to 2131957460 in name order. Any list
     * built from them by index stays valid only while no entry is added inside this range.
     */
    public final static int top_submenuanimationback_in_down = 2131957438;
    public final static int top_submenuanimationbaseline = 2131957439;
    public final static int top_submenuanimationbounce_in = 2131957440;
    public final static int top_submenuanimationbounce_in_b = 2131957441;
    public final static int top_submenuanimationbreathe = 2131957442;
    public final static int top_submenuanimationdrift = 2131957443;
    public final static int top_submenuanimationease_out_elastic = 2131957444;
    public final static int top_submenuanimationfade_in = 2131957445;
    public final static int top_submenuanimationlight_speed_in = 2131957446;
    public final static int top_submenuanimationlight_speed_squeeze = 2131957447;
    public final static int top_submenuanimationmagic_block = 2131957448;
    public final static int top_submenuanimationmoving_neon = 2131957449;
    public final static int top_submenuanimationneon = 2131957450;
    public final static int top_submenuanimationpan = 2131957451;
    public final static int top_submenuanimationrise = 2131957452;
    public final static int top_submenuanimationrotate_in_a = 2131957453;
    public final static int top_submenuanimationrotate_in_b = 2131957454;
    public final static int top_submenuanimationscrapbook_a = 2131957455;
    public final static int top_submenuanimationscrapbook_b = 2131957456;
    public final static int top_submenuanimationstomp = 2131957457;
    public final static int top_submenuanimationswing_in = 2131957458;
    public final static int top_submenuanimationtectonic = 2131957459;
    public final static int top_submenuanimationtilt_in = 2131957460;

/**
 * String resource identifiers.
 */
    /**
     * Each constant is a compile-time constant, so the Java compiler copies its value into every
     * class that reads it. Changing a value here has no effect on those classes until they are
     * recompiled.
     */
    public static final int top_submenuanimationtumble = 2131957461;
    public static final int top_submenuanimationzoom_in = 2131957462;
    public static final int top_submenuanimationzoom_out = 2131957463;
    public static final int total_due_today = 2131957464;
    public static final int transition_screen = 2131957465;
    public static final int transitions = 2131957466;
    public static final int translate = 2131957467;
    public static final int transparent = 2131957468;
    public static final int transparent_background = 2131957469;
    public static final int try_adding_some_friends = 2131957470;
    public static final int try_another_source = 2131957471;
    public static final int try_now = 2131957472;
    public static final int try_searching_all_elements = 2131957473;
    public static final int try_searching_all_images = 2131957474;
    public static final int try_tapping_images_to_view_them = 2131957475;
    public static final int try_without_saved_account_info = 2131957476;
    public static final int trying_to_read_s = 2131957477;
    public static final int tweet = 2131957478;
    public static final int twitter = 2131957479;
    public static final int type = 2131957480;
    public static final int type_at_least_3_characters_to_search = 2131957481;
    public static final int type_here_to_comment = 2131957482;
    public static final int type_here_to_search = 2131957483;
    public static final int type_of_issue = 2131957484;
    public static final int type_your_friends_emails_here = 2131957485;
    public static final int typeface = 2131957486;
    /**
     * The names are sorted by character, so "u_underline" comes before "unable_open_file". Within
     * this range the number follows that same sorted order.
     */
    public static final int u_underline = 2131957487;
    public static final int unable_open_file = 2131957488;
    public static final int unable_to_autosave_your_project_with_items_in_your_shopping_cart = 2131957489;
    public static final int unable_to_delete_this_resource_because_your_brand_kit_is_linked_to_it = 2131957490;
    public static final int unable_to_read_selected_pdf = 2131957491;
    public static final int undo = 2131957492;
    public static final int undo_and_redo = 2131957493;
    public static final int unfollow = 2131957494;
    public static final int unfortunately_an_error_has_occurred_please_try_again_etc = 2131957495;
    public static final int unlimited_access_to_all_templates = 2131957496;
    public static final int unlimited_access_to_over_x_professional_shutterstock_images = 2131957497;
    public static final int unlimited_access_to_over_x_shutterstock_images = 2131957498;
    public static final int unlimited_access_to_over_x_shutterstock_images_incredible_value = 2131957499;
    public static final int unlimited_asset_storage_for_your_pdfs_images_icons_colors_and_text = 2131957500;
    public static final int unlimited_downloads = 2131957501;
    public static final int unlimited_image_search = 2131957502;
    public static final int unlimited_pdf_editing = 2131957503;
    public static final int unlimited_pdfs = 2131957504;
    public static final int unlock_1000s_of_premium_templates_with_new_designs_added_every_week = 2131957505;
    public static final int unlock_all_premium_templates = 2131957506;
    public static final int unlock_all_pro_plus_templates = 2131957507;
    public static final int unlock_all_s_pro_templates = 2131957508;
    public static final int unlock_all_templates = 2131957509;
    public static final int unlock_all_templates_in_this_app = 2131957510;
    public static final int unlock_dorderio_premium = 2131957511;
    public static final int unlock_hundreds_more_100_percent_royalty_free_fonts = 2131957512;
    public static final int unlock_image = 2131957513;
    public static final int unlock_millions_of_templates_and_images = 2131957514;
    public static final int unlock_template = 2131957515;
    public static final int unlock_thousands_of_designer_templates = 2131957516;
    public static final int unlocked = 2131957517;
    public static final int unsupported_file_format = 2131957518;
    public static final int unsupported_operation = 2131957519;
    public static final int untitled = 2131957520;
    public static final int untitled_preset = 2131957521;
    public static final int up_to_d1_pages_up_to_d2_mb = 2131957522;
    public static final int update_action = 2131957523;
    public static final int update_later = 2131957524;
    public static final int update_now = 2131957525;
    public static final int update_recommended = 2131957526;
    public static final int update_scheduled_post = 2131957527;
    public static final int update_scheduled_posts = 2131957528;
    public static final int update_text_s = 2131957529;
    public static final int updated_design = 2131957530;
    public static final int updating = 2131957531;
    public static final int upgrade = 2131957532;
    /**
     * The review fields alternate in pairs, each entry followed by its "_name" field, one number
     * apart. For example, review 1 is 2131957533 and its name is 2131957534. Renumbering one half
     * of a pair without the other would match a review with the wrong name.
     */
    public static final int upgrade_customer_review_1 = 2131957533;
    public static final int upgrade_customer_review_1_name = 2131957534;
    public static final int upgrade_customer_review_2 = 2131957535;
    public static final int upgrade_customer_review_2_name = 2131957536;
    public static final int upgrade_customer_review_3 = 2131957537;
    public static final int upgrade_customer_review_3_name = 2131957538;
    public static final int upgrade_customer_review_4 = 2131957539;
    public static final int upgrade_customer_review_4_name = 2131957540;
    public static final int upgrade_customer_review_5 = 2131957541;
    public static final int upgrade_customer_review_5_name = 2131957542;
    public static final int upgrade_customer_review_6 = 2131957543;
    public static final int upgrade_customer_review_6_name = 2131957544;
    public static final int upgrade_for_faster_processing = 2131957545;
    public static final int upgrade_for_files_bigger_than_d_mb = 2131957546;
    public static final int upgrade_for_files_up_to_d_mb = 2131957547;
    public static final int upgrade_for_files_up_to_d_pages = 2131957548;
    public static final int upgrade_for_files_with_more_than_d_pages = 2131957549;
    public static final int upgrade_for_free = 2131957550;
    public static final int upgrade_for_unlimited_imports_and_templates = 2131957551;
    public static final int upgrade_now = 2131957552;
    public static final int upgrade_now_or_share_your_love_for_s_and_get_unlimited_downloads = 2131957553;
    public static final int upgrade_now_or_share_your_love_for_s_and_get_unlimited_free_images = 2131957554;
    public static final int upgrade_now_to_change_your_projects_privacy = 2131957555;
    public static final int upgrade_now_to_unlock_brand_kit = 2131957556;
    /**
     * These come in groups of three: entry, "_name" and "_title" on consecutive numbers. Review 1
     * runs from 2131957557 to 2131957559, and review 2 starts at 2131957560.
     */
    public static final int upgrade_review_1 = 2131957557;
    public static final int upgrade_review_1_name = 2131957558;
    public static final int upgrade_review_1_title = 2131957559;
    public static final int upgrade_review_2 = 2131957560;
    public static final int upgrade_review_2_name = 2131957561;
    public static final int upgrade_review_2_title = 2131957562;
    public static final int upgrade_review_3 = 2131957563;
    public static final int upgrade_review_3_name = 2131957564;
    public static final int upgrade_review_3_title = 2131957565;
    public static final int upgrade_s_to_remove_ads = 2131957566;
    public static final int upgrade_to_access_over_x_billion_images_etc = 2131957567;
    public static final int upgrade_to_export_as_s = 2131957568;
    public static final int upgrade_to_import_any_pdfs_with_up_to_d1_pages_d2_mb_and_get_unlimited_downloads = 2131957569;
    public static final int upgrade_to_upload_files_with_more_than_s1_pages_s2_mb_and_get_unlimited_downloads = 2131957570;
    public static final int upgrade_to_use_all_of_them_without_any_restrictions = 2131957571;
    public static final int upgrade_to_use_these_customizable_stickers_and_icons = 2131957572;
    public static final int upgrade_to_use_these_images_without_restrictions = 2131957573;
    public static final int upgrade_your_pdf_editor_for_unlimited_imports_and_downloads = 2131957574;
    public static final int upload_and_edit_everything_with_no_limitations = 2131957575;
    public static final int upload_current_page = 2131957576;
    public static final int upload_files_bigger_than_30_pages_20_mb = 2131957577;
    public static final int upload_in_original_quality = 2131957578;
    public static final int upload_other_pdf = 2131957579;
    public static final int upload_this_pdf_q = 2131957580;
    public static final int upload_to_edit_everything = 2131957581;
    public static final int upload_to_my_assets = 2131957582;
    public static final int upload_to_workspace_assets = 2131957583;
    public static final int upload_true_font_file = 2131957584;
    public static final int upload_whole_pdf = 2131957585;
    public static final int upload_your_favorite_images = 2131957586;
    public static final int upload_your_first_image_to_get_you_started_on_your_design = 2131957587;
    public static final int upload_your_own_fonts_or_choose_from_hundreds_of_royalty_free_options = 2131957588;
    public static final int upload_your_own_ttf_font_files = 2131957589;
    public static final int uploaded_in_brackets = 2131957590;
    public static final int uploading = 2131957591;
    public static final int uploading_and_processing_a_pdf_may_take_a_very_long_time_with_your_current_connection = 2131957592;
    public static final int uploading_and_processing_a_pdf_may_use_up_a_large_amount_of_mobile_data = 2131957593;
    public static final int uploading_s = 2131957594;
    public static final int upsell_stripe_key_live = 2131957595;
    public static final int upsell_stripe_key_test = 2131957596;
    public static final int usage_rights = 2131957597;
    public static final int use_1000s_of_premium_templates_to_create_your_own_branded_designs = 2131957598;
    public static final int use_anywhere_with_zero_adverts = 2131957599;
    public static final int use_as_is = 2131957600;
    public static final int use_credit = 2131957601;
    public static final int use_dorderio_premium_web_features = 2131957602;
    public static final int use_dorderio_to_create_your_own_social_media_and_print_materials = 2131957603;
    public static final int use_it_from_the_dorderio_app = 2131957604;
    public static final int use_link_from_clipboard = 2131957605;
    public static final int use_millions_of_quality_images_and_customizable_stickers_and_icons = 2131957606;
    public static final int use_on_any_device_cancel_any_time = 2131957607;
    public static final int use_pages_animation = 2131957608;
    public static final int use_the_app_without_ads = 2131957609;
    public static final int use_the_power_of_dorderio_to_edit_every_element_of_your_file = 2131957610;
    public static final int used_in_design = 2131957611;
    public static final int used_in_images = 2131957612;
    public static final int users_profile = 2131957613;
    public static final int v7_preference_off = 2131957614;
    public static final int v7_preference_on = 2131957615;
    public static final int validate_your_email = 2131957616;
    public static final int validation_success = 2131957617;
    public static final int value = 2131957618;
    public static final int vectors = 2131957619;
    public static final int version = 2131957620;
    public static final int version_history = 2131957621;
    public static final int video = 2131957622;
    public static final int video_editor_pro_subscription = 2131957623;
    public static final int video_requires_storage_permission = 2131957624;
    public static final int videos = 2131957625;
    public static final int videos_are_limited_to_no_longer_than_d_seconds = 2131957626;
    public static final int view = 2131957627;
    public static final int view_and_share_your_edited_pdfs_without_restrictions_or_watermarks = 2131957628;
    public static final int view_annotate_sign = 2131957629;
    public static final int view_designs = 2131957630;
    public static final int view_edit_add_and_remove_pages = 2131957631;
    public static final int view_video = 2131957632;
    public static final int vision = 2131957633;
    public static final int wait = 2131957634;
    public static final int wallet_buy_button_place_holder = 2131957635;
    public static final int want_more_images_q = 2131957636;
    public static final int want_to_change_any_colors_q = 2131957637;
    public static final int want_to_design_more_q = 2131957638;
    public static final int want_to_quickly_edit_your_videos_first_before_uploading_them_to_your_designs_q = 2131957639;
    public static final int want_to_use_the_power_of_dorderio_to_edit_your_pdf_files_q = 2131957640;
    public static final int want_to_use_this_template_only_once_q = 2131957641;
    public static final int watch_an_ad = 2131957642;
    public static final int we_are_having_trouble_saving_your_project = 2131957643;
    public static final int we_are_not_like_the_other_pdf_editors_etc = 2131957644;
    public static final int we_are_not_like_the_other_pdf_editors_etc_tap_next_etc = 2131957645;
    public static final int we_are_working_around_the_clock_to_make_this_app_fun_and_simple_to_use = 2131957646;
    public static final int we_are_working_around_the_clock_to_offer_you_more_content = 2131957647;
    public static final int we_could_not_process_your_request_at_this_time = 2131957648;
    public static final int we_dont_store_payment_details_on_our_servers = 2131957649;
    public static final int we_dont_support_printing_this_size_yet_etc = 2131957650;
    public static final int we_have_made_a_lot_of_changes_to_s = 2131957651;
    public static final int we_have_sent_an_email_to_your_specified_address_etc = 2131957652;
    public static final int we_strongly_advice_against_using_edge_or_gprs = 2131957653;
    public static final int we_will_tell_you_when_its_ready = 2131957654;
    public static final int we_will_view_your_pdf_file_to_investigate_this_further = 2131957655;
    public static final int we_would_like_to_customize_s_to_your_needs = 2131957656;
    public static final int we_wouldnt_leave_you_without_your_phone_etc = 2131957657;
    public static final int we_wouldnt_leave_you_without_your_tablet_etc = 2131957658;
    public static final int website_url = 2131957659;
    public static final int welcome_back = 2131957660;
    public static final int welcome_s = 2131957661;
    public static final int welcome_s_split_lines = 2131957662;
    public static final int welcome_to_pdf_editor = 2131957663;
    public static final int welcome_to_premium_s = 2131957664;
    public static final int welcome_to_the_pdf_editor = 2131957665;
    public static final int well_use_this_information_to_tailor_your_experience_etc = 2131957666;
    public static final int were_you_trying_to_log_in_with_a_different_account_q = 2131957667;
    public static final int weve_got_all_you_need_to_design_like_a_professional = 2131957668;
    public static final int weve_noticed_youve_changed_the_app_theme_etc = 2131957669;
    public static final int weve_sent_a_message_to_s = 2131957670;
    public static final int weve_unlocked_the_premium_template_for_you = 2131957671;
    public static final int what_are_you_planning_to_use_s_mostly_for_q = 2131957672;
    public static final int what_best_describes_you_q = 2131957673;
    public static final int what_can_i_change_q = 2131957674;
    public static final int what_color_theme_do_you_prefer_q_you_can_always_change_this_later_in_the_settings = 2131957675;
    public static final int what_do_you_want_to_convert_q = 2131957676;
    public static final int what_do_you_want_to_design_q = 2131957677;
    public static final int what_does_premium_include_q = 2131957678;
    public static final int what_does_pro_plus_include_q = 2131957679;
    public static final int what_is_your_primary_reason_for_deciding_to_cancel_your_premium_account_q = 2131957680;
    public static final int what_problems_did_you_experience_q = 2131957681;
    public static final int what_would_you_like_to_share_q = 2131957682;
    public static final int where_should_your_post_lead_q = 2131957683;
    public static final int which_tools_will_you_use_q = 2131957684;
    public static final int white = 2131957685;
    public static final int width = 2131957686;
    public static final int width_abbreviation = 2131957687;
    public static final int with_auto_create_we_made_it_even_easier_etc = 2131957688;
    public static final int with_this_design = 2131957689;
    public static final int without_changing = 2131957690;
    public static final int work_on_designs_in_collaboration_with_your_teammates = 2131957691;
    public static final int workspace_assets = 2131957692;
    public static final int workspace_url_hint = 2131957693;
    public static final int would_you_like_to_archive_the_selected_project_q = 2131957694;
    public static final int would_you_like_to_attach_the_design_info_incurring_s_q = 2131957695;
    public static final int would_you_like_to_change_projects_privacy_to_team_q = 2131957696;
    public static final int would_you_like_to_edit_or_ignore_q = 2131957697;
    public static final int would_you_like_to_receive_a_call_from_an_account_manager_to_get_you_set_up_q = 2131957698;
    public static final int would_you_like_to_save_changes_q = 2131957699;
    public static final int would_you_like_to_update_now_q = 2131957700;
    public static final int would_you_like_to_view_them_now_q = 2131957701;
    public static final int write_your_feedback_here = 2131957702;
    public static final int wrong_password = 2131957703;
    public static final int www_app_com = 2131957704;
    public static final int x_million_designs_made = 2131957705;
    public static final int x_million_users = 2131957706;
    public static final int x_thousand_businesses = 2131957707;
    public static final int yearly = 2131957708;
    public static final int yes = 2131957709;
    public static final int yes_as_long_as_you_use_your_own_images_or_pick_from_our_royalty_free_collection_etc = 2131957710;
    public static final int yes_lets_customize = 2131957711;
    public static final int yes_please = 2131957712;
    public static final int yes_you_can = 2131957713;
    public static final int yes_youll_be_able_to_access_all_the_dorderio_premium_features_available_on_the_web_etc = 2131957714;
    public static final int yes_youll_be_able_to_access_all_the_dorderio_pro_plus_features_available_on_the_web_etc = 2131957715;
    public static final int you_are_not_following_anyone_yet = 2131957716;
    public static final int you_are_not_the_sole_creator = 2131957717;
    public static final int you_are_not_using_the_latest_version_of_the_app = 2131957718;
    public static final int you_are_repositioning_an_image_would_you_like_to_cancel_or_accept_the_changes_q = 2131957719;
    public static final int you_are_using_an_outdated_device_which_does_not_support_changing_speed_of_audio_at_runtime_etc = 2131957720;
    public static final int you_can_also_play_a_game_by_tapping_next = 2131957721;
    public static final int you_can_always_change_this_later = 2131957722;
    public static final int you_can_cancel_your_subscription_anytime = 2131957723;
    public static final int you_can_create_blocks_of_smart_text_to_be_later_used_in_your_designs = 2131957724;
    public static final int you_can_hide_the_paid_content_any_time_etc = 2131957725;
    public static final int you_can_not_add_any_elements_to_this_design = 2131957726;
    public static final int you_can_now_fully_edit_any_pdf_file_from_your_phone_or_tablet = 2131957727;
    public static final int you_can_report_a_pdf_for_any_reason_etc = 2131957728;
    public static final int you_can_report_any_of_your_pdfs_as_copyrighted_etc = 2131957729;
    public static final int you_can_share_your_imported_pdfs_as_often_as_you_like = 2131957730;
    public static final int you_can_share_your_imported_pdfs_as_often_as_you_like_etc_d1_pages_d2_mb_etc = 2131957731;
    public static final int you_can_upload_the_fonts_or_replace_with_free_fonts_from_google = 2131957732;
    public static final int you_can_use_all_shutterstock_imagery_in_s1_etc_accept_s2 = 2131957733;
    public static final int you_dont_seem_to_have_any_audio_files_on_your_device = 2131957734;
    public static final int you_dont_seem_to_have_any_photos_on_your_device = 2131957735;
    public static final int you_dont_seem_to_have_any_projects_to_add_to_yet_start_by_creating_one_first = 2131957736;
    public static final int you_dont_seem_to_have_any_videos_on_your_device = 2131957737;
    public static final int you_have_activated_d_free_online_image_searches = 2131957738;
    public static final int you_have_all_the_right_sizes_for_social_and_print_built_in = 2131957739;
    public static final int you_have_an_active_subscription = 2131957740;
    public static final int you_have_lost_your_internet_connection = 2131957741;
    public static final int you_have_millions_of_images_to_choose_from_for_free = 2131957742;
    public static final int you_have_no_active_subscriptions = 2131957743;
    public static final int you_have_no_existing_project_with_the_name_s_etc = 2131957744;
    public static final int you_have_no_followers_yet = 2131957745;
    public static final int you_have_no_notifications_yet = 2131957746;
    public static final int you_have_not_created_any_items_yet_library = 2131957747;
    public static final int you_have_requested_to_follow_this_user_revoke_request_q = 2131957748;
    public static final int you_have_unsaved_changes = 2131957749;
    public static final int you_havent_created_any_designs_yet = 2131957750;
    public static final int you_havent_created_any_posts_yet = 2131957751;
    public static final int you_havent_created_any_videos_yet = 2131957752;
    public static final int you_just_gained_access_to_thousands_of_premium_templates_and_formats = 2131957753;
    public static final int you_might_be_interested_in_the_paid_content_below = 2131957754;
    public static final int you_must_create_an_account_or_sign_in_with_dorderio_etc = 2131957755;
    public static final int you_must_have_the_rights_to_use_these_fonts = 2131957756;
    public static final int you_need_go_online_to_save_the_design_go_back_without_saving_q = 2131957757;
    public static final int you_seem_to_have_no_photos_try_another_source = 2131957758;
    public static final int you_seem_to_have_no_videos_try_another_source = 2131957759;
    public static final int you_were_banned_from_s1_please_contact_s2_to_regain_access = 2131957760;
    public static final int you_will_always_be_able_to_login_via_s_etc = 2131957761;
    public static final int you_will_be_now_taken_to_the_play_store_where_you_can_cancel_your_subscription = 2131957762;
    public static final int you_will_be_taken_to_the_right_screen_after_you_sign_in = 2131957763;
    public static final int youll_get_a_notification_when_the_pdf_is_ready = 2131957764;
    public static final int your_account_is_currently_deactivated_reactivate_now_q = 2131957765;
    public static final int your_company_does_not_allow_you_to_share_this_project = 2131957766;
    public static final int your_device_hardware_may_cause_issues_in_the_editor_etc = 2131957767;
    public static final int your_device_is_currently_unable_to_receive_push_notifications_etc = 2131957768;
    public static final int your_images_are_high_quality_and_will_look_clear_and_sharp_when_printed = 2131957769;
    public static final int your_images_are_low_quality_and_will_look_blurry_or_pixelated_when_printed = 2131957770;
    public static final int your_invitation_to_join_dorderio = 2131957771;
    public static final int your_new_balance_is = 2131957772;
    public static final int your_play_store_account_payments_are_on_hold_s_etc = 2131957773;
    public static final int your_play_store_account_payments_are_on_hold_s_premium_etc = 2131957774;
    public static final int your_previously_selected_image_is_still_uploading_would_you_like_to_cancel_or_continue_q = 2131957775;
    public static final int your_profile = 2131957776;
    public static final int your_project_s_has_been_created = 2131957777;
    public static final int your_recent_work_on_s1_might_have_been_discarded_because_s2_was_suddenly_stopped = 2131957778;
    public static final int your_recent_work_on_s1_was_discarded_because_s2_was_stopped = 2131957779;
    public static final int your_s1_has_interrupted_your_requested_s2_download_for_an_unknown_reason = 2131957780;
    public static final int your_s1_has_interrupted_your_requested_s2_download_for_an_unknown_reason_please_ensure_d4_mb_or_contact_s3 = 2131957781;
    public static final int your_s1_has_interrupted_your_requested_s2_download_for_an_unknown_reason_please_wait_or_contact_s3 = 2131957782;
    public static final int your_s1_has_interrupted_your_requested_s2_download_for_network_reasons = 2131957783;
    public static final int your_s_android_app_question = 2131957784;
    public static final int your_s_video_will_be_cut = 2131957785;
    /**
     * This is the last field, 2131957786. Counting from 2131957461 with no gaps gives 326 distinct
     * values in this class.
     */
    public static final int zoom_in_and_out = 2131957786;
}
