package app.resources;

// String resource identifiers.
public final class LibraryStrings {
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
}
