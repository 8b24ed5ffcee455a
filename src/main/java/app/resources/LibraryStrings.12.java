package app.resources;

// String resource identifiers for library credits, license texts and app strings.
public final class LibraryStrings {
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
}
