package app.resources;

// Resource identifiers for user-facing text.
public final class LibraryStrings {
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
}
