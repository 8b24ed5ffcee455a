package app.resources;

// Resource identifiers for string entries.
public final class LibraryStrings {
  /**
   * Each field is a compile-time constant, so Java copies its value into every class that reads
   * it. If these numbers change, every user must be recompiled, or it keeps the old value.
   */
  public static final int log_in_as_user_of=2131956339;
  public static final int log_in_to_existing=2131956340;
  public static final int log_in_via_sso=2131956341;
  public static final int log_in_workspace=2131956342;
  public static final int log_out=2131956343;
  public static final int logo=2131956344;
  public static final int logomark=2131956345;
  public static final int logos=2131956346;
  public static final int logotype=2131956347;
  /**
   * This field and the next only hold identifiers for string entries, not the strings themselves.
   * The text has to be looked up through these identifiers at run time.
   */
  public static final int lokalise_api_token=2131956348;
  public static final int lokalise_project_id=2131956349;
  public static final int long_press_and_drag_a_design_to_change_the_page_order=2131956350;
  public static final int long_press_and_drag_a_segment_to_change_the_order=2131956351;
  public static final int looking_for_a_business_solution_q=2131956352;
  public static final int looking_for_a_simple_design_tool_q=2131956353;
  /**
   * The m3_, material_ and mtrl_ groups follow the same one-step numbering as the rest. Because
   * they are sorted in with the app's own names, they are not kept as a separate block.
   */
  public static final int m3_ref_typeface_brand_medium=2131956354;
  public static final int m3_ref_typeface_brand_regular=2131956355;
  public static final int m3_ref_typeface_plain_medium=2131956356;
  public static final int m3_ref_typeface_plain_regular=2131956357;
  public static final int m3_sys_motion_easing_emphasized=2131956358;
  public static final int m3_sys_motion_easing_emphasized_accelerate=2131956359;
  public static final int m3_sys_motion_easing_emphasized_decelerate=2131956360;
  public static final int m3_sys_motion_easing_emphasized_path_data=2131956361;
  public static final int m3_sys_motion_easing_legacy=2131956362;
  public static final int m3_sys_motion_easing_legacy_accelerate=2131956363;
  public static final int m3_sys_motion_easing_legacy_decelerate=2131956364;
  public static final int m3_sys_motion_easing_linear=2131956365;
  public static final int m3_sys_motion_easing_standard=2131956366;
  public static final int m3_sys_motion_easing_standard_accelerate=2131956367;
  public static final int m3_sys_motion_easing_standard_decelerate=2131956368;
  public static final int make_a_pdf_from_any_image=2131956369;
  public static final int make_any_design_come_to_life_inst_w_animation=2131956370;
  public static final int make_every_single_element_editable_in_your_document=2131956371;
  public static final int make_it_easier_to_use=2131956372;
  public static final int make_it_faster=2131956373;
  public static final int make_notes=2131956374;
  public static final int make_notes_draw_highlight_and_sign_directly_on_your_document=2131956375;
  public static final int make_private=2131956376;
  public static final int make_sure_to_extend_the_background_and_images_etc=2131956377;
  public static final int manage=2131956378;
  public static final int manage_audio=2131956379;
  public static final int manage_pages=2131956380;
  public static final int manage_segments=2131956381;
  public static final int maoni_action_settings=2131956382;
  public static final int maoni_app_name=2131956383;
  public static final int maoni_blackout=2131956384;
  public static final int maoni_close=2131956385;
  public static final int maoni_feedback_content_hint=2131956386;
  public static final int maoni_feedback_include_logs_title=2131956387;
  public static final int maoni_feedback_include_screenshot_checkbox_title=2131956388;
  public static final int maoni_feedback_message=2131956389;
  public static final int maoni_header=2131956390;
  public static final int maoni_highlight=2131956391;
  public static final int maoni_save=2131956392;
  public static final int maoni_screenshot=2131956393;
  public static final int maoni_screenshot_informational_text=2131956394;
  public static final int maoni_screenshot_preview=2131956395;
  public static final int maoni_screenshot_preview_internal_error=2131956396;
  public static final int maoni_send_feedback=2131956397;
  public static final int maoni_touch_to_preview=2131956398;
  public static final int maoni_undo=2131956399;
  public static final int maoni_validate_must_not_be_blank=2131956400;
  public static final int margin_percentage=2131956401;
  public static final int mark_up_and_notes=2131956402;
  public static final int marketing=2131956403;
  public static final int material_clock_display_divider=2131956404;
  public static final int material_clock_toggle_content_description=2131956405;
  public static final int material_hour_selection=2131956406;
  public static final int material_hour_suffix=2131956407;
  public static final int material_minute_selection=2131956408;
  public static final int material_minute_suffix=2131956409;
  public static final int material_motion_easing_accelerated=2131956410;
  public static final int material_motion_easing_decelerated=2131956411;
  public static final int material_motion_easing_emphasized=2131956412;
  public static final int material_motion_easing_linear=2131956413;
  public static final int material_motion_easing_standard=2131956414;
  public static final int material_slider_range_end=2131956415;
  public static final int material_slider_range_start=2131956416;
  public static final int material_timepicker_am=2131956417;
  public static final int material_timepicker_clock_mode_description=2131956418;
  public static final int material_timepicker_hour=2131956419;
  public static final int material_timepicker_minute=2131956420;
  public static final int material_timepicker_pm=2131956421;
  public static final int material_timepicker_select_time=2131956422;
  public static final int material_timepicker_text_input_mode_description=2131956423;
  public static final int measurement_unit=2131956424;
  public static final int merge_and_split_pdfs=2131956425;
  public static final int merge_many_pdfs=2131956426;
  public static final int merge_pdfs=2131956427;
  public static final int messenger_send_button_text=2131956428;
  public static final int middle_name=2131956429;
  public static final int millions_of_people_use_dorderio_to_create_stunning_graphics=2131956430;
  public static final int millions_of_quality_images_for_anything_you_will_ever_need=2131956431;
  public static final int milliseconds=2131956432;
  public static final int mirror_edges=2131956433;
  public static final int mobile_number=2131956434;
  public static final int monthly=2131956435;
  public static final int more=2131956436;
  public static final int more_info=2131956437;
  public static final int more_options=2131956438;
  public static final int more_templates=2131956439;
  public static final int more_than=2131956440;
  public static final int more_than_d_customizable_stickers_and_icons=2131956441;
  public static final int most_images_use_1_credit=2131956442;
  public static final int most_liked=2131956443;
  public static final int most_popular=2131956444;
  public static final int most_viewed=2131956445;
  public static final int move_everything=2131956446;
  public static final int mtrl_badge_numberless_content_description=2131956447;
  public static final int mtrl_chip_close_icon_content_description=2131956448;
  /**
   * The step of one still holds here. The entry after
   * mtrl_exceed_max_badge_number_content_description is ...suffix, at 2131956450.
   */
  public static final int mtrl_exceed_max_badge_number_content_description=2131956449;
  public static final int mtrl_exceed_max_badge_number_suffix=2131956450;
  public static final int mtrl_picker_a11y_next_month=2131956451;
  public static final int mtrl_picker_a11y_prev_month=2131956452;
  public static final int mtrl_picker_announce_current_selection=2131956453;
  public static final int mtrl_picker_cancel=2131956454;
  public static final int mtrl_picker_confirm=2131956455;
  public static final int mtrl_picker_date_header_selected=2131956456;
  public static final int mtrl_picker_date_header_title=2131956457;
  public static final int mtrl_picker_date_header_unselected=2131956458;
  public static final int mtrl_picker_day_of_week_column_header=2131956459;
  public static final int mtrl_picker_invalid_format=2131956460;
  public static final int mtrl_picker_invalid_format_example=2131956461;
  public static final int mtrl_picker_invalid_format_use=2131956462;
  public static final int mtrl_picker_invalid_range=2131956463;
  public static final int mtrl_picker_navigate_to_year_description=2131956464;
  public static final int mtrl_picker_out_of_range=2131956465;
  public static final int mtrl_picker_range_header_only_end_selected=2131956466;
  public static final int mtrl_picker_range_header_only_start_selected=2131956467;
  public static final int mtrl_picker_range_header_selected=2131956468;
  public static final int mtrl_picker_range_header_title=2131956469;
  public static final int mtrl_picker_range_header_unselected=2131956470;
  public static final int mtrl_picker_save=2131956471;
  public static final int mtrl_picker_text_input_date_hint=2131956472;
  public static final int mtrl_picker_text_input_date_range_end_hint=2131956473;
  public static final int mtrl_picker_text_input_date_range_start_hint=2131956474;
  public static final int mtrl_picker_text_input_day_abbr=2131956475;
  public static final int mtrl_picker_text_input_month_abbr=2131956476;
  public static final int mtrl_picker_text_input_year_abbr=2131956477;
  public static final int mtrl_picker_toggle_to_calendar_input_mode=2131956478;
  public static final int mtrl_picker_toggle_to_day_selection=2131956479;
  public static final int mtrl_picker_toggle_to_text_input_mode=2131956480;
  public static final int mtrl_picker_toggle_to_year_selection=2131956481;
  public static final int mtrl_timepicker_confirm=2131956482;
  public static final int must_not_be_empty=2131956483;
  public static final int my_assets=2131956484;
  public static final int my_brand=2131956485;
  public static final int my_clients=2131956486;
  public static final int my_clients_businesses=2131956487;
  public static final int my_designs=2131956488;
  public static final int my_formats=2131956489;
  public static final int my_own_business=2131956490;
  public static final int my_pdfs=2131956491;
  public static final int my_posts=2131956492;
  public static final int my_projects=2131956493;
  public static final int my_videos=2131956494;
  public static final int name=2131956495;
  public static final int navigation_menu=2131956496;
  public static final int nevermind_i_dont_want_to_cancel=2131956497;
  public static final int new_business=2131956498;
  public static final int new_design=2131956499;
  public static final int new_feature=2131956500;
  public static final int new_password=2131956501;
  public static final int new_post=2131956502;
  public static final int new_record=2131956503;
  public static final int new_text=2131956504;
  public static final int new_user_q=2131956505;
  public static final int new_user_q_try_register_with_your_email_etc=2131956506;
  public static final int new_version_of_s_is_available=2131956507;
  public static final int newest=2131956508;
  public static final int next=2131956509;
  public static final int nice_title_custom_text=2131956510;
  public static final int no=2131956511;
  public static final int no_ads_ever=2131956512;
  public static final int no_animation=2131956513;
  public static final int no_campaigns_available=2131956514;
  public static final int no_comments_have_been_made_on_this_project=2131956515;
  public static final int no_company_found=2131956516;
  public static final int no_layers_available=2131956517;
  public static final int no_longer_need_it=2131956518;
  public static final int no_need_to_pay=2131956519;
  public static final int no_one_is_following_this_person_yet=2131956520;
  public static final int no_results=2131956521;
  public static final int no_scheduled_posts=2131956522;
  public static final int no_skills_expensive_software_or_professional_designer_required=2131956523;
  public static final int no_valid_image_url_in_clipboard=2131956524;
  public static final int no_valid_video_url_in_clipboard=2131956525;
  public static final int none_of_your_facebook_friends_seem_to_be_using_s_yet_etc_q=2131956526;
  public static final int noreply_at_app_com=2131956527;
  public static final int not_a_valid_youtube_video_link=2131956528;
  public static final int not_editable=2131956529;
  public static final int not_imported=2131956530;
  public static final int not_launched=2131956531;
  public static final int not_selected=2131956532;
  public static final int not_set=2131956533;
  public static final int not_sure_q=2131956534;
  public static final int notes_to_claim=2131956535;
  public static final int nothing_found=2131956536;
  public static final int nothing_here_yet=2131956537;
  public static final int nothing_here_yet_invite_some_friends_and_their_activity_feed_will_appear_here=2131956538;
  public static final int notification_permission_name_for_title=2131956539;
  public static final int notification_permission_settings_message=2131956540;
  public static final int notifications=2131956541;
  public static final int now_add_your_content=2131956542;
  public static final int oauth_client_id=2131956543;
  public static final int of_course_you_can_cancel_your_subscription_with_dorderio_at_any_time_etc=2131956544;
  public static final int off=2131956545;
  public static final int official_partner=2131956546;
  public static final int offline_in_brackets=2131956547;
  public static final int oh_no_how_can_we_make_the_app_better_q=2131956548;
  public static final int ok_great=2131956549;
  public static final int ok_keep_my_subscription=2131956550;
  public static final int on=2131956551;
  public static final int on_a_scale_of_1_to_10=2131956552;
  public static final int once_you_upload_some_images_they_will_appear_here_for_later_reuse=2131956553;
  public static final int one_free_trial_per_person=2131956554;
  public static final int one_last_thing=2131956555;
  public static final int one_or_more_co_desygners_has_not_confirmed_status=2131956556;
  public static final int one_time_offer_only_valid_at_sign_up=2131956557;
  public static final int one_time_offer_you_cant_find_anywhere_else=2131956558;
  public static final int onesignal_app_id=2131956559;
  public static final int only_invited_users_will_be_able_to_access_your_project=2131956560;
  public static final int only_s_per_month=2131956561;
  public static final int only_s_per_year=2131956562;
  public static final int only_s_per_year_per_person=2131956563;
  public static final int only_the_owner_or_representative_can_make_a_claim_for_infringement=2131956564;
  public static final int only_ttf_files_are_currently_supported_as_fonts=2131956565;
  public static final int onlyme=2131956566;
  public static final int oops=2131956567;
  public static final int oops_some_fonts_are_missing=2131956568;
  public static final int oops_some_letters_and_symbols_are_missing=2131956569;
  public static final int oops_some_letters_are_missing=2131956570;
  public static final int oops_you_dont_have_enough_credits_to_import_this_pdf=2131956571;
  public static final int oops_you_dont_have_enough_credits_to_unlock_this_template=2131956572;
  public static final int oops_you_dont_have_enough_credits_to_upload_this_pdf=2131956573;
  public static final int open=2131956574;
  public static final int open_elsewhere=2131956575;
  public static final int open_in_editor=2131956576;
  public static final int open_pdf_in=2131956577;
  public static final int open_source_licenses=2131956578;
  public static final int open_the_editor=2131956579;
  public static final int opening_in_viewer=2131956580;
  public static final int opening_pdf_project_named_s=2131956581;
  public static final int optional=2131956582;
  /**
   * Two names here differ only in their ending, and each gets its own value (2131956583 and
   * 2131956584). Sharing a prefix does not make them share an identifier.
   */
  public static final int optional_i_have_the_rights_to_use_all_fonts_in_all_pdf_files_etc=2131956583;
  public static final int optional_i_have_the_rights_to_use_all_fonts_in_all_pdf_files_that_i_will_ever_upload=2131956584;
  public static final int optional_in_brackets=2131956585;
  public static final int optional_s_can_contact_me_via_email_you_can_always_change_this_later=2131956586;
  public static final int options=2131956587;
  public static final int or=2131956588;
  public static final int or_buy_credits=2131956589;
  public static final int or_slide_left_to_learn_more=2131956590;
  public static final int or_unlock_all_templates=2131956591;
  public static final int or_unlock_thousands_of_templates_with_s_premium=2131956592;
  public static final int order_details=2131956593;
  public static final int order_number=2131956594;
  public static final int order_print=2131956595;
  public static final int order_total=2131956596;
  public static final int orientation=2131956597;
  public static final int original=2131956598;
  public static final int other=2131956599;
  public static final int other_reason_please_explain_below=2131956600;
  public static final int our_business_solution_we_brand_may_be_suitable_for_your_organization=2131956601;
  public static final int our_main_area_of_expertise_is=2131956602;
  public static final int our_main_area_of_expertise_is_s_and_our_organization_has=2131956603;
  public static final int our_main_business_is=2131956604;
  public static final int our_main_business_is_s_and_the_company_has=2131956605;
  public static final int our_servers_are_busy_etc=2131956606;
  public static final int our_servers_are_experiencing_difficulties_at_the_moment=2131956607;
  public static final int our_servers_are_extremely_busy_etc=2131956608;
  public static final int our_servers_are_very_busy=2131956609;
  public static final int our_servers_are_very_busy_etc=2131956610;
  public static final int our_servers_are_very_busy_try_again_later_or_contact_s=2131956611;
  public static final int our_team_will_be_in_touch_within_1_2_business_days=2131956612;
  public static final int our_upload_servers_are_experiencing_difficulties_at_the_moment=2131956613;
  public static final int page=2131956614;
  public static final int page_animations=2131956615;
  /**
   * The d1 and d2 in this name are simply part of the identifier and have no effect on its numeric
   * value.
   */
  public static final int page_d1_of_d2=2131956616;
  public static final int page_duration=2131956617;
  public static final int page_not_overlapping=2131956618;
  public static final int pages=2131956619;
  public static final int paid=2131956620;
  public static final int paper_finish=2131956621;
  public static final int paper_options=2131956622;
  public static final int paper_size=2131956623;
  /**
   * The paper_size names sort character by character, so "11" comes before "140" and "5r" comes
   * after "510". Their values follow that order, not the size the name refers to.
   */
  public static final int paper_size11_oz=2131956624;
  public static final int paper_size140x180_mm=2131956625;
  public static final int paper_size18x24_inch=2131956626;
  public static final int paper_size200x200_mm=2131956627;
  public static final int paper_size200x300_mm=2131956628;
  public static final int paper_size210x279_mm=2131956629;
  public static final int paper_size24x36_inch=2131956630;
  public static final int paper_size279x432_mm_frame=2131956631;
  public static final int paper_size290_mm=2131956632;
  public static final int paper_size300x1000_mm=2131956633;
  public static final int paper_size300x300_mm=2131956634;
  public static final int paper_size300x400_mm=2131956635;
  public static final int paper_size300x400_mm_frame=2131956636;
  public static final int paper_size300x450_mm=2131956637;
  public static final int paper_size300x600_mm=2131956638;
  public static final int paper_size300x900_mm=2131956639;
  public static final int paper_size310_mm=2131956640;
  public static final int paper_size36x90_in_rollup=2131956641;
  public static final int paper_size400x400_mm=2131956642;
  public static final int paper_size400x500_mm=2131956643;
  public static final int paper_size400x600_mm=2131956644;
  public static final int paper_size400x800_mm=2131956645;
  public static final int paper_size410_mm=2131956646;
  public static final int paper_size450_mm=2131956647;
  public static final int paper_size457x610_mm_frame=2131956648;
  public static final int paper_size480_mm=2131956649;
  public static final int paper_size500x1000_mm=2131956650;
  public static final int paper_size500x500_mm=2131956651;
  public static final int paper_size500x700_mm=2131956652;
  public static final int paper_size500x700_mm_frame=2131956653;
  public static final int paper_size500x750_mm=2131956654;
  public static final int paper_size510_mm=2131956655;
  /**
   * paper_size5r is 2131956656, one more than paper_size510_mm at 2131956655, which matches the
   * character-by-character sort.
   */
  public static final int paper_size5r=2131956656;
  public static final int paper_size600x600_mm=2131956657;
  public static final int paper_size600x750_mm=2131956658;
  public static final int paper_size600x800_mm=2131956659;
  public static final int paper_size600x900_mm=2131956660;
  public static final int paper_size610x914_mm_frame=2131956661;
  public static final int paper_size635_mm=2131956662;
  public static final int paper_size700x1000_mm=2131956663;
  public static final int paper_size700x1000_mm_frame=2131956664;
  public static final int paper_size700x1050_mm=2131956665;
  public static final int paper_size710_mm=2131956666;
  public static final int paper_size750x1000_mm=2131956667;
  public static final int paper_size750x750_mm=2131956668;
  public static final int paper_size850x2000_mm_rollup=2131956669;
  /**
   * The paper_sizea0 to paper_sizexl entries continue the same numbering without a gap after the
   * numeric sizes.
   */
  public static final int paper_sizea0=2131956670;
  public static final int paper_sizea1=2131956671;
  public static final int paper_sizea2=2131956672;
  public static final int paper_sizea2_env=2131956673;
  public static final int paper_sizea3=2131956674;
  public static final int paper_sizea4=2131956675;
  public static final int paper_sizea5=2131956676;
  public static final int paper_sizea5l=2131956677;
  public static final int paper_sizea6=2131956678;
  public static final int paper_sizea7_env=2131956679;
  public static final int paper_sizea9_env=2131956680;
  public static final int paper_sizeb1=2131956681;
  public static final int paper_sizeb2=2131956682;
  public static final int paper_sizeb5=2131956683;
  public static final int paper_sizebb=2131956684;
  public static final int paper_sizebc=2131956685;
  public static final int paper_sizebd=2131956686;
  public static final int paper_sizebx=2131956687;
  public static final int paper_sizec5=2131956688;
  public static final int paper_sizec6=2131956689;
  public static final int paper_sizedl=2131956690;
  public static final int paper_sizedl_env=2131956691;
  public static final int paper_sizedx=2131956692;
  public static final int paper_sizelg=2131956693;
  public static final int paper_sizelgl=2131956694;
  public static final int paper_sizelt=2131956695;
  public static final int paper_sizepb_large=2131956696;
  public static final int paper_sizepb_large_sq=2131956697;
  public static final int paper_sizepb_large_sq_us=2131956698;
  public static final int paper_sizepb_medium_sq=2131956699;
  public static final int paper_sizepb_small_sq=2131956700;
  public static final int paper_sizepfa4nlt=2131956701;
  public static final int paper_sizesm=2131956702;
  public static final int paper_sizesq=2131956703;
  public static final int paper_sizesq148x148=2131956704;
  public static final int paper_sizesq210x210=2131956705;
  public static final int paper_sizesq8_5x8_5=2131956706;
  public static final int paper_sizesq_env=2131956707;
  public static final int paper_sizesx=2131956708;
  public static final int paper_sizesx_env=2131956709;
  public static final int paper_sizexl=2131956710;
  /**
   * paper_type and its variants each have a separate identifier. Adding one more variant here
   * would move the values of every later entry, including the password group.
   */
  public static final int paper_type=2131956711;
  public static final int paper_typepremium=2131956712;
  public static final int paper_typepremium_weight=2131956713;
  public static final int paper_typepremium_weight_lb=2131956714;
  public static final int paper_typeprime=2131956715;
  public static final int paper_typeprime_weight=2131956716;
  public static final int paper_typeprime_weight_lb=2131956717;
  public static final int paper_typestandard=2131956718;
  public static final int paper_typestandard_weight=2131956719;
  public static final int paper_typestandard_weight_lb=2131956720;
  public static final int party_planning=2131956721;
  public static final int password=2131956722;
  public static final int password_changed=2131956723;
  public static final int password_optional=2131956724;
  public static final int password_toggle_content_description=2131956725;
  /**
   * The path_password_ names sort right after the password_ entries, so they take the next four
   * values, 2131956726 to 2131956729.
   */
  public static final int path_password_eye=2131956726;
  public static final int path_password_eye_mask_strike_through=2131956727;
  public static final int path_password_eye_mask_visible=2131956728;
  public static final int path_password_strike_through=2131956729;
}
