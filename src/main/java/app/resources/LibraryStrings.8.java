package app.resources;

/**
 * Public constant resource identifiers for third-party library metadata strings.
 */
public final class LibraryStrings {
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
}
