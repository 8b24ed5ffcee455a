package app.resources;

/**
 * Holds int identifiers for per-library string entries, one constant per key. Each key is named
 * library_<library>_<field>. Every value here is exactly one more than the value before it, in the
 * order the names sort, so no two keys share an identifier. Because the fields are static final
 * ints initialised with literals, they are compile-time constants. Java copies such values into
 * every class that reads them, so changing a number here leaves already-compiled callers holding
 * the old one until they are rebuilt too. The class is final and has no instance members; code
 * reads the fields statically.
 */
public final class LibraryStrings {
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
}
