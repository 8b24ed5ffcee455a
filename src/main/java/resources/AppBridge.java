package resources;

// Resource identifiers for the metadata strings of bundled third-party libraries.
public final class AppBridge {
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
}
