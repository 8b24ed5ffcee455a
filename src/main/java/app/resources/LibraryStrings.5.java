package app.resources;

/**
 * Every field is a static final int initialised with a literal, so each one is a compile-time
 * constant. Java copies such values into any class that reads them at compile time. If a value
 * here changes, every class that uses it must be recompiled, or it keeps the old number. The class
 * is final and declares only these constants, so nothing can extend it or add state to it.
 */
public final class LibraryStrings {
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
}
