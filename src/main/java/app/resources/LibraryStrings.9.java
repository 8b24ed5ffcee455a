package app.resources;

/*
 * Resource identifiers for third-party library metadata strings (names, versions,
 * licenses, links and authors).
 */
public final class LibraryStrings {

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
}
