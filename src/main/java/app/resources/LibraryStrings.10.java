package app.resources;

// String resource IDs for the metadata of bundled libraries.
public final class LibraryStrings {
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

}
