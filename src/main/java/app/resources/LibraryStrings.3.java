package app.resources;

// Integer identifiers of string resources, among them library and license entries.
public final class LibraryStrings {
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

}
