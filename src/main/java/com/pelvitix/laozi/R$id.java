/*
 * Holds one int constant per view or layout identifier name, with values that start at 2131296256
 * and rise by one as the names go up in character-code order, where uppercase letters sort before
 * an underscore and an underscore sorts before lowercase letters. The class has no behaviour and
 * no mutable state, so no call order applies. Each field is a static final int set from a literal,
 * so the Java compiler copies its value into every class that reads it, and it can serve as a
 * switch case label. Changing a number here does not reach callers that are already compiled until
 * they are rebuilt.
 */
package com.pelvitix.laozi;

/** Resource identifiers. */
public final class R$id {
  /**
   * The private constructor stops instantiation, so the class only groups static constants. Since
   * the class is also final, it cannot be subclassed either.
   */
  private R$id() {
  }

  /**
   * This is the lowest value in the table, 2131296256. The next names in character order add one
   * each, so BOTTOM_END is 2131296257 and BOTTOM_START is 2131296258, because "ALT" < "BOTTOM_END"
   * < "BOTTOM_START".
   */
  public static final int ALT = 2131296256;

  public static final int BOTTOM_END = 2131296257;

  public static final int BOTTOM_START = 2131296258;

  public static final int CTRL = 2131296259;

  public static final int FUNCTION = 2131296260;

  /**
   * This name sits between FUNCTION and META because 'F' (70) < 'L' (76) < 'M' (77). Uppercase 'L'
   * also sorts before every lowercase letter, so this entry comes ahead of the lowercase names
   * even though its second letter is 'i'.
   */
  public static final int ListChatTime_tv_sendTime = 2131296261;

  public static final int META = 2131296262;

  public static final int NO_DEBUG = 2131296263;

  /**
   * "Percent" falls between NO_DEBUG (2131296263) and SHIFT (2131296265) because 'N' < 'P' < 'S'.
   * A separate lowercase "percent" further down gets its own, much larger value, 2131297837,
   * because Java field names are case-sensitive.
   */
  public static final int Percent = 2131296264;

  public static final int SHIFT = 2131296265;

  public static final int SHOW_ALL = 2131296266;

  public static final int SHOW_PATH = 2131296267;

  public static final int SHOW_PROGRESS = 2131296268;

  public static final int SYM = 2131296269;

  public static final int TOP_END = 2131296270;

  /**
   * TOP_START (2131296271) comes before every TableLayout entry because the second characters
   * compare as 'O' (79) < 'a' (97).
   */
  public static final int TOP_START = 2131296271;

  /**
   * Names are compared character by character, not by their numeric suffix. TableLayout10
   * (2131296272) and TableLayout11 (2131296273) therefore precede TableLayout2 (2131296274), since
   * '1' < '2'.
   */
  public static final int TableLayout10 = 2131296272;

  public static final int TableLayout11 = 2131296273;

  public static final int TableLayout2 = 2131296274;

  public static final int TableLayout3 = 2131296275;

  public static final int TableLayout4 = 2131296276;

  public static final int TableLayout5 = 2131296277;

  public static final int TableLayout6 = 2131296278;

  public static final int TableLayout7 = 2131296279;

  public static final int TableLayout8 = 2131296280;

  public static final int TableLayout9 = 2131296281;

  /**
   * TableLayout_title follows TableLayout9 because '9' (57) < '_' (95). It takes the next value,
   * 2131296282.
   */
  public static final int TableLayout_title = 2131296282;

  /**
   * A leading underscore places this name after all the uppercase-initial names and before all the
   * lowercase ones, since 'Z' (90) < '_' (95) < 'a' (97). That is why its value, 2131296283, sits
   * between TableLayout_title and about_btn_appraise.
   */
  public static final int _spaceCount = 2131296283;

  public static final int about_btn_appraise = 2131296284;

  public static final int about_btn_terms = 2131296285;

  public static final int about_btn_web = 2131296286;

  public static final int about_iv_logo = 2131296287;

  public static final int about_text_app_ram_total_memory = 2131296288;

  public static final int about_text_device_avail_memory = 2131296289;

  public static final int about_text_device_total_memory = 2131296290;

  public static final int about_text_mobile = 2131296291;

  public static final int about_text_mobile_version = 2131296292;

  public static final int about_text_version = 2131296293;

  public static final int accelerate = 2131296294;

  public static final int accessibility_action_clickable_span = 2131296295;

  /**
   * The custom_action suffixes are ordered as text, not as numbers. So _0 is 2131296296, _1 is
   * 2131296297, _10 is 2131296298, and _2 is only reached at 2131296308.
   */
  public static final int accessibility_custom_action_0 = 2131296296;

  public static final int accessibility_custom_action_1 = 2131296297;

  public static final int accessibility_custom_action_10 = 2131296298;

  public static final int accessibility_custom_action_11 = 2131296299;

  public static final int accessibility_custom_action_12 = 2131296300;

  public static final int accessibility_custom_action_13 = 2131296301;

  public static final int accessibility_custom_action_14 = 2131296302;

  public static final int accessibility_custom_action_15 = 2131296303;

  public static final int accessibility_custom_action_16 = 2131296304;

  public static final int accessibility_custom_action_17 = 2131296305;

  public static final int accessibility_custom_action_18 = 2131296306;

  public static final int accessibility_custom_action_19 = 2131296307;

  /**
   * accessibility_custom_action_2 comes after _19 and before _20 because "2" is a prefix of "20",
   * and a shorter prefix sorts first.
   */
  public static final int accessibility_custom_action_2 = 2131296308;

  public static final int accessibility_custom_action_20 = 2131296309;

  public static final int accessibility_custom_action_21 = 2131296310;

  public static final int accessibility_custom_action_22 = 2131296311;

  public static final int accessibility_custom_action_23 = 2131296312;

  public static final int accessibility_custom_action_24 = 2131296313;

  public static final int accessibility_custom_action_25 = 2131296314;

  public static final int accessibility_custom_action_26 = 2131296315;

  public static final int accessibility_custom_action_27 = 2131296316;

  public static final int accessibility_custom_action_28 = 2131296317;

  public static final int accessibility_custom_action_29 = 2131296318;

  public static final int accessibility_custom_action_3 = 2131296319;

  public static final int accessibility_custom_action_30 = 2131296320;

  public static final int accessibility_custom_action_31 = 2131296321;

  public static final int accessibility_custom_action_4 = 2131296322;

  public static final int accessibility_custom_action_5 = 2131296323;

  public static final int accessibility_custom_action_6 = 2131296324;

  public static final int accessibility_custom_action_7 = 2131296325;

  public static final int accessibility_custom_action_8 = 2131296326;

  /**
   * accessibility_custom_action_9 ends this run at 2131296327. "9" sorts after "31", because the
   * first characters compare as '3' < '9'.
   */
  public static final int accessibility_custom_action_9 = 2131296327;

  public static final int accountItem_iv_arrow = 2131296328;

  public static final int accountItem_iv_headIcon = 2131296329;

  public static final int accountItem_tv_hint = 2131296330;

  public static final int accountItem_tv_title = 2131296331;

  public static final int account_text = 2131296332;

  /**
   * action0 (2131296333) precedes actionDown because '0' (48) < 'D' (68). actionDown in turn
   * precedes action_bar because 'D' < '_'.
   */
  public static final int action0 = 2131296333;

  public static final int actionDown = 2131296334;

  public static final int actionDownUp = 2131296335;

  public static final int actionUp = 2131296336;

  /**
   * The action_bar entries follow the camel-case action names, such as actionUp at 2131296336,
   * because 'U' (85) < '_' (95).
   */
  public static final int action_bar = 2131296337;

  public static final int action_bar_activity_content = 2131296338;

  public static final int action_bar_container = 2131296339;

  public static final int action_bar_root = 2131296340;

  public static final int action_bar_spinner = 2131296341;

  public static final int action_bar_subtitle = 2131296342;

  public static final int action_bar_title = 2131296343;

  public static final int action_container = 2131296344;

  public static final int action_context_bar = 2131296345;

  public static final int action_divider = 2131296346;

  public static final int action_image = 2131296347;

  public static final int action_menu_divider = 2131296348;

  public static final int action_menu_presenter = 2131296349;

  public static final int action_mode_bar = 2131296350;

  public static final int action_mode_bar_stub = 2131296351;

  public static final int action_mode_close_button = 2131296352;

  public static final int action_text = 2131296353;

  public static final int actions = 2131296354;

  public static final int activityDetailItem_iv_icon = 2131296355;

  public static final int activityDetailItem_tv_award = 2131296356;

  public static final int activityDetailItem_tv_info = 2131296357;

  public static final int activityDetailItem_tv_title = 2131296358;

  public static final int activityDialogDetail_lv_list = 2131296359;

  public static final int activityDialog_btn_close = 2131296360;

  public static final int activityDialog_btn_fullClose = 2131296361;

  public static final int activityDialog_iv_fullImage = 2131296362;

  public static final int activityDialog_ll_bgLayout = 2131296363;

  public static final int activityDialog_rl_bgLayout = 2131296364;

  public static final int activityDialog_rl_contentView = 2131296365;

  public static final int activityDialog_tv_title = 2131296366;

  public static final int activityEvent_recyclerView = 2131296367;

  public static final int activityInfo_wv_webInfo = 2131296368;

  public static final int activityWinner_wv_winner_list = 2131296369;

  public static final int activity_chooser_view_content = 2131296370;

  /**
   * "add" (2131296371) comes before addressInput_btn_zoneId (2131296372) because a name that is a
   * strict prefix of another sorts first.
   */
  public static final int add = 2131296371;

  public static final int addressInput_btn_zoneId = 2131296372;

  public static final int addressInput_et_address = 2131296373;

  public static final int addressInput_et_zoneId = 2131296374;

  public static final int addressInput_iv_arrow = 2131296375;

  public static final int addressInput_tv_zoneId = 2131296376;

  public static final int adjust_height = 2131296377;

  public static final int adjust_width = 2131296378;

  /**
   * alertTitle is 2131296379, and the run continues through aligned, all and allStates, because
   * "ale" < "ali" < "all" and "all" is a prefix of "allStates".
   */
  public static final int alertTitle = 2131296379;

  public static final int aligned = 2131296380;

  public static final int all = 2131296381;

  public static final int allStates = 2131296382;

  public static final int always = 2131296383;

  public static final int amv = 2131296384;

  public static final int animateToEnd = 2131296385;

  public static final int animateToStart = 2131296386;

  /**
   * This field is declared before the anniversary entries, yet its value, 2131296390, is larger
   * than theirs (2131296387 to 2131296389). The values follow character order: "ann" < "ant", and
   * "antiC" < "antic" because 'C' (67) < 'c' (99). Declaration order therefore does not always
   * match value order, and code must not rely on the position of a field in this class.
   */
  public static final int antiClockwise = 2131296390;

  public static final int anticipate = 2131296391;

  /**
   * These three values (2131296387, 2131296388 and 2131296389) are lower than antiClockwise and
   * anticipate, which are declared above them. Within the group, "center" < "left" < "right" sets
   * the order.
   */
  public static final int anniversary_list_item_text_center = 2131296387;

  public static final int anniversary_list_item_text_left = 2131296388;

  public static final int anniversary_list_item_text_right = 2131296389;

  /**
   * The rising sequence resumes here at 2131296392, one above anticipate (2131296391), so the
   * three anniversary values fill the gap between anticipate and the entries above it.
   */
  public static final int appbar = 2131296392;

  public static final int appraisalInfo_btn_submit = 2131296393;

  public static final int appraisalInfo_tv_message = 2131296394;

  public static final int arrow = 2131296395;

  public static final int asConfigured = 2131296396;

  public static final int async = 2131296397;

  public static final int auto = 2131296398;

  public static final int autoComplete = 2131296399;

  public static final int autoCompleteToEnd = 2131296400;

  public static final int autoCompleteToStart = 2131296401;

  public static final int automatic = 2131296402;

  /**
   * bagTitle_rl_background (2131296403) precedes bag_btn_openAll (2131296406) because "bagT"
   * compares 'T' (84) < '_' (95).
   */
  public static final int bagTitle_rl_background = 2131296403;

  public static final int bagTitle_tv_hint = 2131296404;

  public static final int bagTitle_tv_tab = 2131296405;

  public static final int bag_btn_openAll = 2131296406;

  public static final int bag_fl_views = 2131296407;

  public static final int bag_frame_point_background = 2131296408;

  public static final int bag_iv_coin = 2131296409;

  public static final int bag_ll_autoModeHint = 2131296410;

  public static final int bag_ll_coinLayout = 2131296411;

  public static final int bag_ll_tabLayout = 2131296412;

  public static final int bag_rl_autoModeBox = 2131296413;

  public static final int bag_tv_autoModeCoin = 2131296414;

  public static final int bag_tv_autoModeStatus = 2131296415;

  public static final int bag_tv_coin = 2131296416;

  public static final int bag_tv_left_text = 2131296417;

  public static final int bag_tv_score = 2131296418;

  /**
   * bankToolBarItem_rl_background comes before bank_btn_bag_info for the same reason: 'T' < '_'.
   * This places it at 2131296419, directly after bag_tv_score.
   */
  public static final int bankToolBarItem_rl_background = 2131296419;

  public static final int bank_btn_bag_info = 2131296420;

  public static final int bank_btn_info = 2131296421;

  public static final int bank_fl_views = 2131296422;

  public static final int bank_frame_point_background = 2131296423;

  public static final int bank_iv_coin = 2131296424;

  public static final int bank_list_payment = 2131296425;

  public static final int bank_ll_autoModeHint = 2131296426;

  public static final int bank_ll_coinLayout = 2131296427;

  public static final int bank_ll_tabLayout = 2131296428;

  public static final int bank_lobby_fl_view = 2131296429;

  public static final int bank_lobby_ll_toolBarBackground = 2131296430;

  public static final int bank_rl_autoModeBox = 2131296431;

  public static final int bank_tv_autoModeCoin = 2131296432;

  public static final int bank_tv_autoModeStatus = 2131296433;

  public static final int bank_tv_coin = 2131296434;

  public static final int bank_tv_left_text = 2131296435;

  public static final int bank_tv_score = 2131296436;

  /**
   * barrier (2131296437) follows bank_tv_score (2131296436) because "ban" < "bar" at the third
   * character.
   */
  public static final int barrier = 2131296437;

  public static final int baseline = 2131296438;

  public static final int battle_chat_btn_cancel = 2131296439;

  public static final int battle_chat_btn_send = 2131296440;

  public static final int battle_chat_input = 2131296441;

  public static final int battle_chat_layout = 2131296442;

  public static final int battle_chat_list = 2131296443;

  public static final int battle_hall_district_lv = 2131296444;

  public static final int battle_hall_iv_ad = 2131296445;

  public static final int battle_hall_iv_ad_shadow = 2131296446;

  public static final int battle_hall_iv_dealer = 2131296447;

  public static final int battle_hall_iv_down_scroll = 2131296448;

  public static final int battle_hall_iv_up_scroll = 2131296449;

  public static final int battle_hall_relative_layout = 2131296450;

  public static final int battle_hall_rl_ad_line = 2131296451;

  public static final int battle_sub_game_reward_close = 2131296452;

  public static final int battle_sub_game_reward_cup_iv = 2131296453;

  public static final int battle_sub_game_reward_gobank = 2131296454;

  public static final int battle_sub_game_reward_hint = 2131296455;

  public static final int battle_sub_game_reward_layout = 2131296456;

  public static final int battle_sub_game_reward_rank = 2131296457;

  public static final int beginOnFirstDraw = 2131296458;

  public static final int beginning = 2131296459;

  public static final int bestChoice = 2131296460;

  /**
   * "bg" is 2131296461, and bg01 and bg02 take the next two values, because "bg" is their prefix.
   * bg_limit_time_laubi follows them because '0' (48) < '_' (95).
   */
  public static final int bg = 2131296461;

  public static final int bg01 = 2131296462;

  public static final int bg02 = 2131296463;

  public static final int bg_limit_time_laubi = 2131296464;

  public static final int bind_swipe_layout_av_icon = 2131296465;

  public static final int bind_swipe_layout_rl_bg = 2131296466;

  public static final int blacklist_lv_list = 2131296467;

  public static final int blacklist_tv_nobody = 2131296468;

  public static final int blocking = 2131296469;

  public static final int bonus_offer_btn_close = 2131296470;

  public static final int bonus_offer_iv_check = 2131296471;

  public static final int bonus_offer_iv_pic = 2131296472;

  public static final int bonus_offer_ll_check = 2131296473;

  public static final int both = 2131296474;

  public static final int bottom = 2131296475;

  public static final int bottomWord = 2131296476;

  public static final int bounce = 2131296477;

  public static final int bounceBoth = 2131296478;

  public static final int bounceEnd = 2131296479;

  public static final int bounceStart = 2131296480;

  public static final int box_count = 2131296481;

  public static final int box_open_cost = 2131296482;

  public static final int box_open_point_type = 2131296483;

  public static final int box_open_word_01 = 2131296484;

  public static final int browser_actions_header_text = 2131296485;

  public static final int browser_actions_menu_item_icon = 2131296486;

  public static final int browser_actions_menu_item_text = 2131296487;

  public static final int browser_actions_menu_items = 2131296488;

  public static final int browser_actions_menu_view = 2131296489;

  /**
   * btn is 2131296490, and btn1to1 through btnUseTreasureItem follow it. Digits sort before
   * uppercase letters, which sort before '_', so btn_close only appears at 2131296504.
   */
  public static final int btn = 2131296490;

  /**
   * btn1to1 precedes btn1to100 because "btn1to1" is a prefix of "btn1to100". btn1to100 precedes
   * btn1to100Area, and btn1to100Area precedes btn1to1Area because '0' < 'A'.
   */
  public static final int btn1to1 = 2131296491;

  public static final int btn1to100 = 2131296492;

  public static final int btn1to100Area = 2131296493;

  public static final int btn1to1Area = 2131296494;

  public static final int btnBagIcon = 2131296495;

  public static final int btnDialogClose = 2131296496;

  public static final int btnDialogLeft = 2131296497;

  public static final int btnDialogRight = 2131296498;

  public static final int btnDialogSingle = 2131296499;

  public static final int btnFavor = 2131296500;

  public static final int btnFavorArea = 2131296501;

  public static final int btnHallOfFame = 2131296502;

  public static final int btnUseTreasureItem = 2131296503;

  public static final int btn_close = 2131296504;

  public static final int btn_new_store = 2131296505;

  public static final int btn_open = 2131296506;

  public static final int bulletin_btn_gameType = 2131296507;

  public static final int bulletin_iv_arrow = 2131296508;

  public static final int bulletin_lv_myList = 2131296509;

  public static final int bulletin_tv_gameType = 2131296510;

  public static final int button = 2131296511;

  public static final int buttonConfirm = 2131296512;

  public static final int buttonPanel = 2131296513;

  public static final int cache_measures = 2131296514;

  public static final int callMeasure = 2131296515;

  public static final int cancel_action = 2131296516;

  public static final int cancel_button = 2131296517;

  public static final int capture_btn_finish = 2131296518;

  public static final int capture_iv_showPic = 2131296519;

  public static final int capture_rl_finishLayout = 2131296520;

  public static final int carryVelocity = 2131296521;

  public static final int categoryLabelTextView = 2131296522;

  public static final int category_divider = 2131296523;

  public static final int category_guide = 2131296524;

  public static final int category_title = 2131296525;

  public static final int center = 2131296526;

  public static final int center_horizontal = 2131296527;

  public static final int center_vertical = 2131296528;

  public static final int chain = 2131296529;

  public static final int chain2 = 2131296530;

  public static final int chains = 2131296531;

  /**
   * changePassword_* (starting at 2131296532) precedes change_psd_* (starting at 2131296547)
   * because 'P' (80) < '_' (95) at the seventh character.
   */
  public static final int changePassword_et_checkPassword = 2131296532;

  public static final int changePassword_et_newPassword = 2131296533;

  public static final int changePassword_et_password = 2131296534;

  public static final int changePassword_iv_checkPassword = 2131296535;

  public static final int changePassword_iv_checkPasswordHint = 2131296536;

  public static final int changePassword_iv_newPassword = 2131296537;

  public static final int changePassword_iv_newPasswordHint = 2131296538;

  public static final int changePassword_iv_password = 2131296539;

  public static final int changePassword_iv_passwordHint = 2131296540;

  public static final int changePassword_rl_checkPasswordHintLayout = 2131296541;

  public static final int changePassword_rl_newPasswordHintLayout = 2131296542;

  public static final int changePassword_rl_passwordHintLayout = 2131296543;

  public static final int changePassword_tv_checkPasswordHint = 2131296544;

  public static final int changePassword_tv_newPasswordHint = 2131296545;

  public static final int changePassword_tv_passwordHint = 2131296546;

  public static final int change_psd_btn_commit = 2131296547;

  public static final int change_psd_et_new_psd = 2131296548;

  public static final int change_psd_et_new_psd_again = 2131296549;

  public static final int change_psd_et_old_psd = 2131296550;

  public static final int change_psd_iv_close = 2131296551;

  public static final int change_psd_iv_new_psd_again_warn = 2131296552;

  public static final int change_psd_iv_new_psd_again_warn_text = 2131296553;

  public static final int change_psd_iv_new_psd_warn = 2131296554;

  public static final int change_psd_iv_new_psd_warn_text = 2131296555;

  public static final int change_psd_iv_old_warn = 2131296556;

  public static final int change_psd_iv_old_warn_text = 2131296557;

  public static final int change_psd_l_layout = 2131296558;

  public static final int change_psd_rl_new_psd_again_frame = 2131296559;

  public static final int change_psd_rl_new_psd_frame = 2131296560;

  public static final int change_psd_rl_old_psd_frame = 2131296561;

  public static final int change_psd_tv_title = 2131296562;

  public static final int char_content = 2131296563;

  public static final int charge_special_guide_btn_close = 2131296564;

  public static final int charge_special_guide_iv_pic = 2131296565;

  /**
   * chatBg, chatExpression, chatListItem, chatMsg, chatOption, chatRecorder and chatToolBarItem
   * all come before chat_* names because each uppercase letter sorts below '_'.
   */
  public static final int chatBg_btn_album = 2131296566;

  public static final int chatBg_btn_camera = 2131296567;

  public static final int chatBg_btn_default = 2131296568;

  public static final int chatExpression_ll_bottomPicLayout = 2131296569;

  public static final int chatExpression_ll_tabBox = 2131296570;

  public static final int chatExpression_stickerPageBox = 2131296571;

  public static final int chatExpression_sv_scroll = 2131296572;

  public static final int chatListItem_iv_cs_image = 2131296573;

  public static final int chatListItem_iv_gift_image = 2131296574;

  public static final int chatListItem_iv_gifview = 2131296575;

  public static final int chatListItem_iv_picture = 2131296576;

  public static final int chatListItem_iv_pictureMask = 2131296577;

  public static final int chatListItem_iv_upload_fail = 2131296578;

  public static final int chatListItem_iv_voiceBg = 2131296579;

  public static final int chatListItem_iv_voiceHint = 2131296580;

  public static final int chatListItem_iv_voiceImage = 2131296581;

  public static final int chatListItem_ll_cs_ad = 2131296582;

  public static final int chatListItem_ll_gift_center = 2131296583;

  public static final int chatListItem_ll_transfer = 2131296584;

  public static final int chatListItem_ll_transferInfo = 2131296585;

  public static final int chatListItem_pb_pictureLoad = 2131296586;

  public static final int chatListItem_pb_voiceLoad = 2131296587;

  public static final int chatListItem_rl_cs_open_link = 2131296588;

  public static final int chatListItem_rl_gift_link = 2131296589;

  public static final int chatListItem_rl_open_transfer = 2131296590;

  public static final int chatListItem_rl_voice = 2131296591;

  public static final int chatListItem_tv_battletextview = 2131296592;

  public static final int chatListItem_tv_complete = 2131296593;

  public static final int chatListItem_tv_confirm = 2131296594;

  public static final int chatListItem_tv_cs_message = 2131296595;

  public static final int chatListItem_tv_cs_open_link = 2131296596;

  public static final int chatListItem_tv_cs_title = 2131296597;

  public static final int chatListItem_tv_gift_linkText = 2131296598;

  public static final int chatListItem_tv_gift_message = 2131296599;

  public static final int chatListItem_tv_gift_title = 2131296600;

  public static final int chatListItem_tv_nickname = 2131296601;

  public static final int chatListItem_tv_serial = 2131296602;

  public static final int chatListItem_tv_status = 2131296603;

  public static final int chatListItem_tv_statusContent = 2131296604;

  public static final int chatListItem_tv_textview = 2131296605;

  public static final int chatListItem_tv_transferHint = 2131296606;

  public static final int chatListItem_tv_voiceLeftText = 2131296607;

  public static final int chatListItem_tv_voiceRightText = 2131296608;

  public static final int chatMsg_iv_iconLeft = 2131296609;

  public static final int chatMsg_iv_iconRight = 2131296610;

  public static final int chatMsg_ll_chatContent = 2131296611;

  public static final int chatMsg_rl_speak = 2131296612;

  public static final int chatMsg_rl_system = 2131296613;

  public static final int chatMsg_tv_appraisal = 2131296614;

  public static final int chatMsg_tv_nickname = 2131296615;

  public static final int chatMsg_tv_systemMessage = 2131296616;

  public static final int chatOptionItem_iv_deleteIcon = 2131296617;

  public static final int chatOptionItem_iv_headIcon = 2131296618;

  public static final int chatOptionItem_rl_grid = 2131296619;

  public static final int chatOptionItem_tv_nickname = 2131296620;

  public static final int chatOption_btn_dismissGroup = 2131296621;

  public static final int chatOption_btn_setting = 2131296622;

  public static final int chatOption_gridview = 2131296623;

  public static final int chatOption_iv_next = 2131296624;

  public static final int chatOption_rl_setting = 2131296625;

  public static final int chatRecorder_iv_hintImage = 2131296626;

  public static final int chatRecorder_iv_vol = 2131296627;

  public static final int chatRecorder_ll_hint = 2131296628;

  public static final int chatRecorder_pb_loading = 2131296629;

  public static final int chatRecorder_rl_recording = 2131296630;

  public static final int chatRecorder_rl_voice_anim = 2131296631;

  public static final int chatRecorder_tv_countdown = 2131296632;

  public static final int chatRecorder_tv_hintText = 2131296633;

  public static final int chatRecorder_tv_voice_timmer = 2131296634;

  public static final int chatToolBarItem_rl_background = 2131296635;

  public static final int chat_btn_option = 2131296636;

  public static final int chat_btn_queryAppraisal = 2131296637;

  public static final int chat_btn_send = 2131296638;

  public static final int chat_btn_voice = 2131296639;

  public static final int chat_btn_voiceRecord = 2131296640;

  public static final int chat_data_hide_switch = 2131296641;

  public static final int chat_data_remove_all_btn = 2131296642;

  public static final int chat_data_remove_nofriend_btn = 2131296643;

  public static final int chat_data_rl_01 = 2131296644;

  public static final int chat_data_rl_02 = 2131296645;

  public static final int chat_data_rl_03 = 2131296646;

  public static final int chat_et_input = 2131296647;

  public static final int chat_et_search = 2131296648;

  public static final int chat_ib_photo = 2131296649;

  public static final int chat_ib_photoLayout = 2131296650;

  public static final int chat_ib_sticker = 2131296651;

  public static final int chat_ib_stickerLayout = 2131296652;

  public static final int chat_ib_transfer = 2131296653;

  public static final int chat_ib_transferLayout = 2131296654;

  public static final int chat_iv_clear = 2131296655;

  public static final int chat_iv_searchIcon = 2131296656;

  public static final int chat_iv_sticker_preload_image = 2131296657;

  public static final int chat_ll_appraisal = 2131296658;

  public static final int chat_ll_player_myFriend = 2131296659;

  public static final int chat_ll_player_online = 2131296660;

  public static final int chat_ll_player_opt = 2131296661;

  public static final int chat_lobby_fl_view = 2131296662;

  public static final int chat_lobby_frame_point_background = 2131296663;

  public static final int chat_lobby_iv_point = 2131296664;

  public static final int chat_lobby_left_text = 2131296665;

  public static final int chat_lobby_ll_autoModeHint = 2131296666;

  public static final int chat_lobby_ll_toolBarBackground = 2131296667;

  public static final int chat_lobby_rl_autoModeBox = 2131296668;

  public static final int chat_lobby_tv_autoModeStatus = 2131296669;

  public static final int chat_lobby_tv_coin = 2131296670;

  public static final int chat_lobby_tv_score = 2131296671;

  public static final int chat_lv_chatView = 2131296672;

  public static final int chat_rl_bottomPanel = 2131296673;

  public static final int chat_rl_chat_control = 2131296674;

  public static final int chat_rl_content = 2131296675;

  public static final int chat_rl_inputBox = 2131296676;

  public static final int chat_rl_searchBar = 2131296677;

  public static final int chat_rl_sticker_preload_view = 2131296678;

  public static final int chat_rl_voice_recording = 2131296679;

  public static final int chat_tv_alignLeft = 2131296680;

  public static final int chat_tv_alignLeft2 = 2131296681;

  public static final int chat_tv_alignRight = 2131296682;

  public static final int chat_tv_appraisal = 2131296683;

  public static final int chat_tv_appraisalWarnningHint = 2131296684;

  public static final int chat_tv_fullMask = 2131296685;

  public static final int chat_tv_inputBoxMask = 2131296686;

  public static final int chat_tv_nobodyHint = 2131296687;

  public static final int chat_tv_searchBackground = 2131296688;

  public static final int chat_tv_voiceRecord = 2131296689;

  public static final int chat_wmtv_marquee = 2131296690;

  /**
   * checkBox (2131296691) and checkbox (2131296692) are separate fields with separate values. The
   * names differ only in the case of 'B', and 'B' (66) < 'b' (98) puts checkBox first.
   */
  public static final int checkBox = 2131296691;

  public static final int checkbox = 2131296692;

  public static final int checked = 2131296693;

  public static final int chip = 2131296694;

  public static final int chip1 = 2131296695;

  public static final int chip2 = 2131296696;

  public static final int chip3 = 2131296697;

  public static final int chip_group = 2131296698;

  public static final int choice = 2131296699;

  public static final int chronometer = 2131296700;

  public static final int clear_text = 2131296701;

  public static final int clip_horizontal = 2131296702;

  public static final int clip_vertical = 2131296703;

  public static final int clockwise = 2131296704;

  public static final int closest = 2131296705;

  public static final int collapseActionView = 2131296706;

  /**
   * The com_facebook_* group starts at 2131296707 and sorts ahead of common_* because "com_"
   * compares '_' (95) < 'm' (109).
   */
  public static final int com_facebook_body_frame = 2131296707;

  public static final int com_facebook_button_xout = 2131296708;

  public static final int com_facebook_device_auth_instructions = 2131296709;

  public static final int com_facebook_fragment_container = 2131296710;

  public static final int com_facebook_login_fragment_progress_bar = 2131296711;

  public static final int com_facebook_smart_instructions_0 = 2131296712;

  public static final int com_facebook_smart_instructions_or = 2131296713;

  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131296714;

  public static final int com_facebook_tooltip_bubble_view_text_body = 2131296715;

  public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131296716;

  /**
   * common_diaglog_fragment_* (2131296717, 2131296718) precedes common_dialog_* because "diag" <
   * "dial" ('g' < 'l'). The spelling has to match exactly wherever the constant is named.
   */
  public static final int common_diaglog_fragment_rl_mainLayout = 2131296717;

  public static final int common_diaglog_fragment_topbar_rl_layout = 2131296718;

  public static final int common_dialog_fragment_topbar_btn_back = 2131296719;

  public static final int common_dialog_fragment_topbar_tv_title = 2131296720;

  public static final int common_dialog_new_card_iv_close = 2131296721;

  public static final int common_dialog_new_card_tv_message = 2131296722;

  public static final int common_dialog_new_card_tv_title = 2131296723;

  public static final int common_dialog_use_vt_card_btn_left = 2131296724;

  public static final int common_dialog_use_vt_card_btn_right = 2131296725;

  public static final int common_dialog_use_vt_card_iv_icon = 2131296726;

  public static final int common_dialog_use_vt_card_tv_message = 2131296727;

  public static final int common_dialog_use_vt_card_tv_message_02 = 2131296728;

  public static final int common_dialog_use_vt_card_tv_title = 2131296729;

  public static final int common_game_debug_btn = 2131296730;

  public static final int common_wv_web_view = 2131296731;

  public static final int confirm_button = 2131296732;

  public static final int confirmation_code = 2131296733;

  public static final int constraint = 2131296734;

  public static final int constraintLayout = 2131296735;

  public static final int constraint_member = 2131296736;

  public static final int container = 2131296737;

  public static final int content = 2131296738;

  public static final int contentG3 = 2131296739;

  public static final int contentPanel = 2131296740;

  public static final int continuousVelocity = 2131296741;

  public static final int controls_shadow = 2131296742;

  public static final int controls_wrapper = 2131296743;

  public static final int coordinator = 2131296744;

  public static final int cos = 2131296745;

  public static final int countryListItem_countryCode = 2131296746;

  public static final int countryListItem_countryName = 2131296747;

  public static final int country_select_lv_countrylist = 2131296748;

  /**
   * cs_from_* precedes cs_fromview_* because "cs_from_" has '_' (95) where "cs_fromv" has 'v'
   * (118).
   */
  public static final int cs_from_btn_reset = 2131296749;

  public static final int cs_from_btn_send = 2131296750;

  public static final int cs_from_et_mail = 2131296751;

  public static final int cs_from_et_message = 2131296752;

  public static final int cs_from_et_phone = 2131296753;

  public static final int cs_from_img_iv_full = 2131296754;

  public static final int cs_from_iv_pic1 = 2131296755;

  public static final int cs_from_iv_pic1_remove = 2131296756;

  public static final int cs_from_iv_pic2 = 2131296757;

  public static final int cs_from_iv_pic2_remove = 2131296758;

  public static final int cs_from_iv_pic3 = 2131296759;

  public static final int cs_from_iv_pic3_remove = 2131296760;

  public static final int cs_from_iv_pic4 = 2131296761;

  public static final int cs_from_iv_pic4_remove = 2131296762;

  public static final int cs_from_iv_pic5 = 2131296763;

  public static final int cs_from_iv_pic5_remove = 2131296764;

  public static final int cs_from_iv_pic6 = 2131296765;

  public static final int cs_from_ll_pic = 2131296766;

  public static final int cs_from_ll_pic_top = 2131296767;

  public static final int cs_from_tv_member_id = 2131296768;

  public static final int cs_from_tv_title = 2131296769;

  public static final int cs_fromview_btn_reset = 2131296770;

  public static final int cs_fromview_btn_send = 2131296771;

  public static final int cs_fromview_btn_send_gone = 2131296772;

  public static final int cs_fromview_et_mail = 2131296773;

  public static final int cs_fromview_et_message = 2131296774;

  public static final int cs_fromview_et_phone = 2131296775;

  public static final int cs_fromview_iv_pic1 = 2131296776;

  public static final int cs_fromview_iv_pic2 = 2131296777;

  public static final int cs_fromview_iv_pic3 = 2131296778;

  public static final int cs_fromview_iv_pic4 = 2131296779;

  public static final int cs_fromview_iv_pic5 = 2131296780;

  public static final int cs_fromview_ll_contain = 2131296781;

  public static final int cs_fromview_ll_pic = 2131296782;

  public static final int cs_fromview_ll_pic_top = 2131296783;

  public static final int cs_fromview_rl_thanks_layout = 2131296784;

  public static final int cs_fromview_tv_member_id = 2131296785;

  public static final int cs_fromview_tv_thanks = 2131296786;

  public static final int cs_ll_email_hint = 2131296787;

  public static final int cs_ll_message_hint = 2131296788;

  public static final int cs_lv_chatList = 2131296789;

  public static final int cs_rl_content = 2131296790;

  public static final int cs_tv_email = 2131296791;

  public static final int cs_tv_email_hint_contain = 2131296792;

  public static final int cs_tv_fullMask = 2131296793;

  public static final int currentState = 2131296794;

  public static final int custom = 2131296795;

  public static final int customPanel = 2131296796;

  public static final int cut = 2131296797;

  public static final int dark = 2131296798;

  public static final int dataBinding = 2131296799;

  public static final int date_picker_actions = 2131296800;

  public static final int decelerate = 2131296801;

  public static final int decelerateAndComplete = 2131296802;

  public static final int decor_content_parent = 2131296803;

  public static final int default_activity_button = 2131296804;

  public static final int deltaRelative = 2131296805;

  public static final int dependency_ordering = 2131296806;

  public static final int descriptionEditText = 2131296807;

  public static final int descriptionMaxTextView = 2131296808;

  public static final int description_detail = 2131296809;

  public static final int description_divider = 2131296810;

  public static final int design_bottom_sheet = 2131296811;

  public static final int design_menu_item_action_area = 2131296812;

  public static final int design_menu_item_action_area_stub = 2131296813;

  public static final int design_menu_item_text = 2131296814;

  public static final int design_navigation_view = 2131296815;

  public static final int dialog_bg = 2131296816;

  /**
   * dialog_btn_left (2131296817) and its neighbours sort after dialog_bg and dialog_button:
   * "dialog_bg" < "dialog_bt" because 'g' < 't', and "dialog_btn_" < "dialog_butt" because 'n' <
   * 'u'.
   */
  public static final int dialog_btn_left = 2131296817;

  public static final int dialog_btn_reSend = 2131296818;

  public static final int dialog_btn_right = 2131296819;

  public static final int dialog_btn_single = 2131296820;

  public static final int dialog_button = 2131296821;

  public static final int dialog_ed_phone_number = 2131296822;

  public static final int dialog_et_input = 2131296823;

  public static final int dialog_et_new_psd = 2131296824;

  public static final int dialog_et_new_psd_again = 2131296825;

  public static final int dialog_et_old_psd = 2131296826;

  public static final int dialog_iv_close = 2131296827;

  public static final int dialog_iv_image = 2131296828;

  public static final int dialog_iv_new_psd_again_warn = 2131296829;

  public static final int dialog_ll_dialog = 2131296830;

  public static final int dialog_rl_layout = 2131296831;

  public static final int dialog_tv_hint_head = 2131296832;

  public static final int dialog_tv_message = 2131296833;

  public static final int dialog_tv_title = 2131296834;

  public static final int dimensions = 2131296835;

  public static final int direct = 2131296836;

  public static final int disableHome = 2131296837;

  public static final int disableIntraAutoTransition = 2131296838;

  public static final int disablePostScroll = 2131296839;

  public static final int disableScroll = 2131296840;

  public static final int dismiss = 2131296841;

  public static final int displayNameEditText = 2131296842;

  public static final int displayNameGuide = 2131296843;

  public static final int display_always = 2131296844;

  public static final int divider_end = 2131296845;

  public static final int divider_start = 2131296846;

  public static final int download_btn_remove = 2131296847;

  public static final int download_btn_start = 2131296848;

  public static final int download_state_all = 2131296849;

  public static final int download_state_current = 2131296850;

  public static final int download_tv_title_gameName = 2131296851;

  public static final int download_tv_title_gameVersion = 2131296852;

  public static final int download_version_list = 2131296853;

  public static final int dragAnticlockwise = 2131296854;

  public static final int dragClockwise = 2131296855;

  public static final int dragDown = 2131296856;

  public static final int dragEnd = 2131296857;

  public static final int dragLeft = 2131296858;

  public static final int dragRight = 2131296859;

  public static final int dragStart = 2131296860;

  public static final int dragUp = 2131296861;

  public static final int dropdown_menu = 2131296862;

  public static final int easeIn = 2131296863;

  public static final int easeInOut = 2131296864;

  public static final int easeOut = 2131296865;

  public static final int east = 2131296866;

  public static final int edit_query = 2131296867;

  public static final int egg_btn_ok = 2131296868;

  public static final int egg_expired_list = 2131296869;

  public static final int egg_system_message = 2131296870;

  public static final int electronicItem_iv_number_src = 2131296871;

  public static final int electronicItem_iv_vip_src = 2131296872;

  public static final int electronicItem_tv_gameName = 2131296873;

  public static final int electronicItem_tv_nickName = 2131296874;

  public static final int electronicItem_tv_number = 2131296875;

  public static final int electronicItem_tv_points = 2131296876;

  public static final int electronicItem_tv_seat = 2131296877;

  public static final int emptyView = 2131296878;

  public static final int end = 2131296879;

  public static final int end_padder = 2131296880;

  public static final int enterAlways = 2131296881;

  public static final int enterAlwaysCollapsed = 2131296882;

  public static final int environment_ll_choose = 2131296883;

  public static final int environment_tv_domain = 2131296884;

  public static final int environment_tv_name = 2131296885;

  public static final int etAccount = 2131296886;

  public static final int etCheckPwd = 2131296887;

  public static final int etNumber = 2131296888;

  public static final int etPwd = 2131296889;

  public static final int event_btn = 2131296890;

  public static final int evo_backToLobby_btn = 2131296891;

  public static final int evo_goToBank_mask = 2131296892;

  public static final int exitUntilCollapsed = 2131296893;

  public static final int expandBtn = 2131296894;

  public static final int expandBtnArea = 2131296895;

  public static final int expandBtnIcon = 2131296896;

  public static final int expandBtnUnClick = 2131296897;

  public static final int expand_activities_button = 2131296898;

  public static final int expanded_menu = 2131296899;

  public static final int expired_detail_iv_count = 2131296900;

  public static final int expired_detail_iv_icon = 2131296901;

  public static final int expired_detail_tv_count = 2131296902;

  public static final int expired_detail_tv_date = 2131296903;

  public static final int expired_detail_tv_name = 2131296904;

  /**
   * facaijinItem_* entries run from 2131296905 to 2131296909 and sort before "fade" because "fac"
   * < "fad".
   */
  public static final int facaijinItem_iv_number_src = 2131296905;

  public static final int facaijinItem_iv_vip_src = 2131296906;

  public static final int facaijinItem_tv_name = 2131296907;

  public static final int facaijinItem_tv_number = 2131296908;

  public static final int facaijinItem_tv_points = 2131296909;

  public static final int fade = 2131296910;

  public static final int file_tab = 2131296911;

  public static final int fill = 2131296912;

  public static final int fill_horizontal = 2131296913;

  public static final int fill_vertical = 2131296914;

  public static final int filled = 2131296915;

  public static final int fitToContents = 2131296916;

  public static final int fixed = 2131296917;

  public static final int flip = 2131296918;

  public static final int floating = 2131296919;

  public static final int flowGameFilter = 2131296920;

  public static final int flowGameType = 2131296921;

  public static final int flowGroup = 2131296922;

  public static final int flowGroupArea = 2131296923;

  public static final int flowOutsideMenu = 2131296924;

  public static final int flowOutsideMenuArea = 2131296925;

  public static final int footHtmlWord = 2131296926;

  /**
   * forceChangePassword_* (2131296927 to 2131296948) is a contiguous block. Any new name inside
   * this block would change the values of every name after it in character order once the values
   * are regenerated.
   */
  public static final int forceChangePassword_btn_submit = 2131296927;

  public static final int forceChangePassword_et_checkPassword = 2131296928;

  public static final int forceChangePassword_et_newPassword = 2131296929;

  public static final int forceChangePassword_et_password = 2131296930;

  public static final int forceChangePassword_et_smsCheck = 2131296931;

  public static final int forceChangePassword_iv_checkPassword = 2131296932;

  public static final int forceChangePassword_iv_checkPasswordHint = 2131296933;

  public static final int forceChangePassword_iv_newPassword = 2131296934;

  public static final int forceChangePassword_iv_newPasswordHint = 2131296935;

  public static final int forceChangePassword_iv_password = 2131296936;

  public static final int forceChangePassword_iv_passwordHint = 2131296937;

  public static final int forceChangePassword_iv_smsCheck = 2131296938;

  public static final int forceChangePassword_rl_accountLayout = 2131296939;

  public static final int forceChangePassword_rl_checkPasswordHintLayout = 2131296940;

  public static final int forceChangePassword_rl_newPasswordHintLayout = 2131296941;

  public static final int forceChangePassword_rl_passwordHintLayout = 2131296942;

  public static final int forceChangePassword_tv_checkPasswordHint = 2131296943;

  public static final int forceChangePassword_tv_defaultAccount = 2131296944;

  public static final int forceChangePassword_tv_defaultAccountBackground = 2131296945;

  public static final int forceChangePassword_tv_defaultPhone = 2131296946;

  public static final int forceChangePassword_tv_newPasswordHint = 2131296947;

  public static final int forceChangePassword_tv_passwordHint = 2131296948;

  public static final int forever = 2131296949;

  public static final int fortuneIcon = 2131296950;

  public static final int fortuneIconImg = 2131296951;

  public static final int fortuneMoney = 2131296952;

  /**
   * fragment_container_view_tag (2131296953) precedes fragment_settings_* and fragment_topUp_*
   * because 'c' < 's' < 't' at the first differing character.
   */
  public static final int fragment_container_view_tag = 2131296953;

  public static final int fragment_settings_btn_back = 2131296954;

  public static final int fragment_settings_btn_facebook = 2131296955;

  public static final int fragment_settings_btn_line = 2131296956;

  public static final int fragment_settings_iv_announcement = 2131296957;

  public static final int fragment_settings_ll_about = 2131296958;

  public static final int fragment_settings_ll_announcement = 2131296959;

  public static final int fragment_settings_ll_chat_option = 2131296960;

  public static final int fragment_settings_ll_clean = 2131296961;

  public static final int fragment_settings_ll_game_version = 2131296962;

  public static final int fragment_settings_ll_logout = 2131296963;

  public static final int fragment_settings_ll_name_card = 2131296964;

  public static final int fragment_settings_ll_question = 2131296965;

  public static final int fragment_settings_ll_special_game = 2131296966;

  public static final int fragment_settings_ll_tips = 2131296967;

  public static final int fragment_settings_rl_background = 2131296968;

  public static final int fragment_topUp_background = 2131296969;

  public static final int fragment_topUp_lv_purchaseList = 2131296970;

  public static final int fragment_topUp_rv_limEventMemberCardInfo = 2131296971;

  public static final int fragment_topUp_rv_newStoreValue = 2131296972;

  public static final int friendListGroup_iv_arrow = 2131296973;

  public static final int friendListGroup_tv_title = 2131296974;

  public static final int frost = 2131296975;

  public static final int gameDetailItem_tv_bet = 2131296976;

  public static final int gameDetailItem_tv_bet_title = 2131296977;

  public static final int gameDetailItem_tv_number = 2131296978;

  public static final int gameDetailItem_tv_point = 2131296979;

  public static final int gameDetailItem_tv_point_title = 2131296980;

  public static final int gameDetailItem_tv_time = 2131296981;

  public static final int gameMenuItem_btn_keepSeat = 2131296982;

  public static final int gameMenuItem_btn_machine = 2131296983;

  public static final int gameMenuItem_btn_play = 2131296984;

  public static final int gameMenuItem_download = 2131296985;

  public static final int gameMenuItem_iv_download = 2131296986;

  public static final int gameMenuItem_iv_fish_lobby_icon = 2131296987;

  public static final int gameMenuItem_iv_flag1 = 2131296988;

  public static final int gameMenuItem_iv_flag2 = 2131296989;

  public static final int gameMenuItem_iv_flag3 = 2131296990;

  public static final int gameMenuItem_iv_icon = 2131296991;

  public static final int gameMenuItem_iv_jp_bg = 2131296992;

  public static final int gameMenuItem_iv_keep = 2131296993;

  public static final int gameMenuItem_iv_mask = 2131296994;

  public static final int gameMenuItem_iv_money = 2131296995;

  public static final int gameMenuItem_iv_rank_icon = 2131296996;

  public static final int gameMenuItem_iv_reward_up = 2131296997;

  public static final int gameMenuItem_iv_unavailable = 2131296998;

  public static final int gameMenuItem_iv_vip = 2131296999;

  public static final int gameMenuItem_ll_btnLayout = 2131297000;

  public static final int gameMenuItem_ll_keepLayout = 2131297001;

  public static final int gameMenuItem_ll_maintainLayout = 2131297002;

  public static final int gameMenuItem_ll_playLayout = 2131297003;

  public static final int gameMenuItem_rl_jp_layout = 2131297004;

  public static final int gameMenuItem_rl_layout = 2131297005;

  public static final int gameMenuItem_tv_jp = 2131297006;

  public static final int gameMenuItem_tv_keepSeat = 2131297007;

  public static final int gameMenuItem_tv_keepTitle = 2131297008;

  public static final int gameMenuItem_tv_loadHint = 2131297009;

  public static final int gameMenuItem_tv_playerCount = 2131297010;

  public static final int gameMenuItem_tv_rank_hint = 2131297011;

  public static final int gameMenuItem_v_jp_click_layout = 2131297012;

  public static final int gameMenu_rl_layout = 2131297013;

  public static final int gameSwipeMenu_btn_close = 2131297014;

  public static final int gameSwipeMenu_ll_DebugBtn = 2131297015;

  public static final int gameSwipeMenu_ll_bankBtn = 2131297016;

  public static final int gameSwipeMenu_ll_chatBtn = 2131297017;

  public static final int gameSwipeMenu_ll_newsBtn = 2131297018;

  public static final int gameSwipeMenu_ll_swipeBoxLayout = 2131297019;

  public static final int gameSwipeMenu_rl_outsideLayout = 2131297020;

  public static final int gameTypeBg = 2131297021;

  public static final int gameTypeBgCover = 2131297022;

  public static final int gameTypeSelectedBg = 2131297023;

  public static final int gameVersionCheck_lv_list = 2131297024;

  public static final int gameVersionCheck_tv_Environment = 2131297025;

  public static final int gameVersionCheck_tv_nobody = 2131297026;

  public static final int game_activity_cl = 2131297027;

  public static final int game_activity_op_icon = 2131297028;

  public static final int game_activity_op_icon_dot = 2131297029;

  public static final int game_menu_jp_right_btn = 2131297030;

  public static final int game_menu_jp_text_01 = 2131297031;

  public static final int game_menu_jp_text_02 = 2131297032;

  public static final int game_menu_jp_text_03 = 2131297033;

  public static final int game_menu_jp_text_04 = 2131297034;

  public static final int game_record_btn_end_data = 2131297035;

  public static final int game_record_btn_search = 2131297036;

  public static final int game_record_btn_start_data = 2131297037;

  public static final int game_record_lv_list = 2131297038;

  public static final int game_record_rl_game = 2131297039;

  public static final int game_record_tv_all_game = 2131297040;

  public static final int game_version_tv_gameId = 2131297041;

  public static final int game_version_tv_gameName = 2131297042;

  public static final int game_version_tv_gameVersion = 2131297043;

  public static final int getGiftItem_btn_get = 2131297044;

  public static final int getGiftItem_iv_icon = 2131297045;

  public static final int getGiftItem_rl_btnLayout = 2131297046;

  public static final int getGiftItem_tv_time = 2131297047;

  public static final int getGiftItem_tv_title = 2131297048;

  public static final int ghost_view = 2131297049;

  public static final int ghost_view_holder = 2131297050;

  public static final int giftRecordExchange_et_name = 2131297051;

  public static final int giftRecordExchange_et_phone = 2131297052;

  public static final int giftRecordExchange_iv_address = 2131297053;

  public static final int giftRecordExchange_ll_address = 2131297054;

  public static final int giftRecordExchange_tv_address = 2131297055;

  public static final int giftRecordExchange_tv_addressTitle = 2131297056;

  public static final int giftRecordItem_btn_changePoint = 2131297057;

  public static final int giftRecordItem_btn_exchange = 2131297058;

  public static final int giftRecordItem_iv_image = 2131297059;

  public static final int giftRecordItem_ll_btnGroup = 2131297060;

  public static final int giftRecordItem_tv_activityName = 2131297061;

  public static final int giftRecordItem_tv_date = 2131297062;

  public static final int giftRecordItem_tv_deadline = 2131297063;

  public static final int giftRecordItem_tv_giftName = 2131297064;

  public static final int giftRecordItem_tv_giftNameTitle = 2131297065;

  public static final int giftRecordItem_tv_isSend = 2131297066;

  public static final int gift_lv_myList = 2131297067;

  public static final int gift_tv_noRecord = 2131297068;

  public static final int glBottom = 2131297069;

  public static final int glBottom2 = 2131297070;

  public static final int glEnd = 2131297071;

  public static final int glEnd2 = 2131297072;

  public static final int glTop = 2131297073;

  public static final int glTop2 = 2131297074;

  /**
   * gl_end (2131297075) and gl_start (2131297076) precede the glh* names because "gl_" compares
   * '_' (95) < 'h' (104).
   */
  public static final int gl_end = 2131297075;

  public static final int gl_start = 2131297076;

  /**
   * glh14 is 2131297078, not 2131297077. The skipped value belongs to gl_title_bottom, which is
   * declared further down.
   */
  public static final int glh14 = 2131297078;

  public static final int glh18 = 2131297079;

  public static final int glh20 = 2131297080;

  public static final int glh36 = 2131297081;

  public static final int glh36cutDp = 2131297082;

  public static final int glhBottom = 2131297083;

  public static final int glhTop = 2131297084;

  /**
   * gl_title_bottom is declared after glhTop (2131297084), but its value, 2131297077, falls
   * between gl_start (2131297076) and glh14 (2131297078). This is character order: "gl_s" <
   * "gl_t", and "gl_" < "glh". It is the second place in this class where declaration order and
   * value order differ.
   */
  public static final int gl_title_bottom = 2131297077;

  /**
   * glide_custom_view_target_tag resumes the sequence at 2131297085, one above glhTop.
   */
  public static final int glide_custom_view_target_tag = 2131297085;

  public static final int glv1 = 2131297086;

  public static final int glv2 = 2131297087;

  public static final int glv3 = 2131297088;

  public static final int glv4 = 2131297089;

  public static final int glv5 = 2131297090;

  public static final int glv50 = 2131297091;

  /**
   * gmae_menu_jp_scrollview (2131297092) is spelled differently from game_menu_jp_*. It sorts
   * after glv50 because 'l' < 'm' at the second character, so any code that names it must use this
   * exact spelling.
   */
  public static final int gmae_menu_jp_scrollview = 2131297092;

  public static final int gone = 2131297093;

  public static final int goto_game_btn = 2131297094;

  public static final int gp_distribute = 2131297095;

  public static final int gp_info = 2131297096;

  public static final int gp_member_login = 2131297097;

  public static final int gp_sub = 2131297098;

  public static final int gp_unable = 2131297099;

  public static final int graph = 2131297100;

  public static final int graph_wrap = 2131297101;

  public static final int group = 2131297102;

  /**
   * group1to1 (2131297103) precedes group1to100 because it is a prefix. group1to100Area precedes
   * group1to1Area because '0' < 'A', giving 2131297105 and 2131297106.
   */
  public static final int group1to1 = 2131297103;

  public static final int group1to100 = 2131297104;

  public static final int group1to100Area = 2131297105;

  public static final int group1to1Area = 2131297106;

  public static final int groupBg = 2131297107;

  public static final int groupBgArea = 2131297108;

  public static final int groupFishGamePlayer = 2131297109;

  public static final int groupGaming = 2131297110;

  public static final int groupSelectedBg = 2131297111;

  public static final int groupVip = 2131297112;

  public static final int groupVipArea = 2131297113;

  public static final int group_btn = 2131297114;

  public static final int group_divider = 2131297115;

  public static final int grouping = 2131297116;

  public static final int groups = 2131297117;

  public static final int guideLineV50 = 2131297118;

  public static final int guideline = 2131297119;

  public static final int guidelineH = 2131297120;

  public static final int guidelineH1 = 2131297121;

  public static final int guidelineV1 = 2131297122;

  public static final int guidelineV2 = 2131297123;

  public static final int hardware = 2131297124;

  public static final int header = 2131297125;

  public static final int hideable = 2131297126;

  public static final int hint_text = 2131297127;

  public static final int home = 2131297128;

  public static final int homeAsUp = 2131297129;

  public static final int honorRequest = 2131297130;

  public static final int honor_item_tv_date = 2131297131;

  public static final int honor_record_lv_list = 2131297132;

  public static final int horizontalScrollView = 2131297133;

  public static final int horizontal_only = 2131297134;

  public static final int icon = 2131297135;

  public static final int iconGameType1 = 2131297136;

  public static final int iconGameType2 = 2131297137;

  public static final int iconGameType3 = 2131297138;

  public static final int iconGameType4 = 2131297139;

  public static final int iconGameType5 = 2131297140;

  public static final int iconGameType6 = 2131297141;

  public static final int icon_group = 2131297142;

  public static final int icon_only = 2131297143;

  public static final int ifRoom = 2131297144;

  public static final int ignore = 2131297145;

  public static final int ignoreRequest = 2131297146;

  public static final int image = 2131297147;

  public static final int imageView = 2131297148;

  public static final int imageViewTargetUser = 2131297149;

  public static final int image_view = 2131297150;

  public static final int image_view_crop = 2131297151;

  public static final int image_view_logo = 2131297152;

  public static final int image_view_state_aspect_ratio = 2131297153;

  public static final int image_view_state_rotate = 2131297154;

  public static final int image_view_state_scale = 2131297155;

  public static final int img = 2131297156;

  public static final int img1 = 2131297157;

  public static final int img2 = 2131297158;

  public static final int img3 = 2131297159;

  public static final int imgSpecial = 2131297160;

  public static final int immediateStop = 2131297161;

  public static final int include_float = 2131297162;

  public static final int included = 2131297163;

  public static final int info = 2131297164;

  public static final int info_text = 2131297165;

  public static final int info_text01 = 2131297166;

  public static final int info_text02 = 2131297167;

  public static final int info_text03 = 2131297168;

  public static final int info_text04 = 2131297169;

  public static final int info_text05 = 2131297170;

  public static final int info_text06 = 2131297171;

  public static final int info_text07 = 2131297172;

  public static final int info_text07_bg = 2131297173;

  public static final int info_text07_title = 2131297174;

  public static final int inline = 2131297175;

  public static final int insideMenu = 2131297176;

  public static final int insideMenuMagic = 2131297177;

  public static final int invisible = 2131297178;

  public static final int italic = 2131297179;

  public static final int item1 = 2131297180;

  public static final int item2 = 2131297181;

  public static final int item3 = 2131297182;

  public static final int item4 = 2131297183;

  public static final int item_background = 2131297184;

  public static final int item_touch_helper_previous_elevation = 2131297185;

  /**
   * ivAcWarning through ivTreasureItemIcon (2131297186 to 2131297228) all precede iv_award_bg
   * (2131297229) because uppercase letters sort below '_'.
   */
  public static final int ivAcWarning = 2131297186;

  public static final int ivActivityExpandArrow = 2131297187;

  public static final int ivBg = 2131297188;

  public static final int ivBindNewAccount = 2131297189;

  public static final int ivCancel = 2131297190;

  public static final int ivCancelBtn = 2131297191;

  public static final int ivCheckBtn = 2131297192;

  public static final int ivCheckBtnBg = 2131297193;

  public static final int ivCheckBtnWord = 2131297194;

  public static final int ivCheckPwdWarning = 2131297195;

  public static final int ivDialogCancel = 2131297196;

  public static final int ivDialogIcon = 2131297197;

  public static final int ivDialogImage = 2131297198;

  public static final int ivDisconnect = 2131297199;

  public static final int ivDownloadProgress = 2131297200;

  public static final int ivEndDate = 2131297201;

  public static final int ivEndDateWord = 2131297202;

  public static final int ivEnterBtn = 2131297203;

  public static final int ivFishGameCollectUp = 2131297204;

  public static final int ivFishGameDownloadIcon = 2131297205;

  public static final int ivFishGameMask = 2131297206;

  public static final int ivFishGameStatus = 2131297207;

  public static final int ivFishLobbyBanner = 2131297208;

  public static final int ivGiftImage = 2131297209;

  public static final int ivGiftImageFrame = 2131297210;

  public static final int ivGiftName = 2131297211;

  public static final int ivGreatHitFrame = 2131297212;

  public static final int ivGreatHitImg = 2131297213;

  public static final int ivIconFrame = 2131297214;

  public static final int ivLimitGift = 2131297215;

  public static final int ivLimitGiftContainer = 2131297216;

  public static final int ivLimitGiftItemLeft = 2131297217;

  public static final int ivLimitGiftItemMid = 2131297218;

  public static final int ivLimitGiftItemRight = 2131297219;

  public static final int ivLimitGiftTimeBg = 2131297220;

  public static final int ivMainAccount = 2131297221;

  public static final int ivPercent = 2131297222;

  public static final int ivProgress = 2131297223;

  public static final int ivPwdWarning = 2131297224;

  public static final int ivRankIcon = 2131297225;

  public static final int ivShowMainAccount = 2131297226;

  public static final int ivTitle = 2131297227;

  public static final int ivTreasureItemIcon = 2131297228;

  public static final int iv_award_bg = 2131297229;

  public static final int iv_back = 2131297230;

  public static final int iv_bg = 2131297231;

  public static final int iv_buy = 2131297232;

  public static final int iv_cancel = 2131297233;

  public static final int iv_clock = 2131297234;

  public static final int iv_content = 2131297235;

  public static final int iv_float_badge = 2131297236;

  public static final int iv_float_icon = 2131297237;

  public static final int iv_icon = 2131297238;

  public static final int iv_img = 2131297239;

  public static final int iv_info_fun = 2131297240;

  public static final int iv_info_next = 2131297241;

  public static final int iv_info_top_bg = 2131297242;

  public static final int iv_info_top_icon = 2131297243;

  public static final int iv_member_delete = 2131297244;

  public static final int iv_ok = 2131297245;

  public static final int iv_sub_buy = 2131297246;

  public static final int iv_sub_description = 2131297247;

  public static final int iv_sub_fun = 2131297248;

  public static final int iv_sub_icon = 2131297249;

  public static final int iv_unable = 2131297250;

  public static final int jp02_img = 2131297251;

  public static final int jp03_img = 2131297252;

  public static final int jp04_img = 2131297253;

  public static final int jpFishLobbyBonus = 2131297254;

  public static final int jumpToEnd = 2131297255;

  public static final int jumpToStart = 2131297256;

  /**
   * labelAtlas_iv_title (2131297257) precedes labeled (2131297258) because "labelA" compares 'A'
   * (65) < 'e' (101).
   */
  public static final int labelAtlas_iv_title = 2131297257;

  public static final int labeled = 2131297258;

  public static final int large = 2131297259;

  public static final int largeLabel = 2131297260;

  public static final int laubi_textview = 2131297261;

  public static final int laugbeDetailItem_tv_date = 2131297262;

  public static final int laugbeDetailItem_tv_memo = 2131297263;

  public static final int laugbeItem_iv_arrow = 2131297264;

  public static final int laugbeItem_tv_divider = 2131297265;

  public static final int laugbeItem_tv_number = 2131297266;

  public static final int laugbeItem_tv_points = 2131297267;

  public static final int laugbeItem_tv_status = 2131297268;

  public static final int laugbe_iv_icon = 2131297269;

  public static final int laugbe_lv_record = 2131297270;

  public static final int laugbe_rl_coinLayout = 2131297271;

  public static final int laugbe_tv_coin = 2131297272;

  public static final int laugbe_tv_hint = 2131297273;

  public static final int laugbe_tv_line = 2131297274;

  public static final int laugbe_tv_noRecord = 2131297275;

  public static final int launch_animation_view = 2131297276;

  public static final int launch_tv_maintain = 2131297277;

  public static final int layout = 2131297278;

  public static final int layoutInput = 2131297279;

  public static final int layoutParent = 2131297280;

  public static final int layoutTopBar = 2131297281;

  public static final int layout_aspect_ratio = 2131297282;

  public static final int layout_rotate_wheel = 2131297283;

  public static final int layout_scale_wheel = 2131297284;

  public static final int layout_vip_icon = 2131297285;

  public static final int left = 2131297286;

  public static final int leftArrow = 2131297287;

  public static final int left_group = 2131297288;

  public static final int left_item_info = 2131297289;

  public static final int left_plus = 2131297290;

  public static final int left_vip_img = 2131297291;

  public static final int legacy = 2131297292;

  public static final int level_text = 2131297293;

  public static final int light = 2131297294;

  public static final int limit_time_bg = 2131297295;

  public static final int limit_time_textview = 2131297296;

  public static final int line = 2131297297;

  public static final int line1 = 2131297298;

  public static final int line3 = 2131297299;

  public static final int line_01 = 2131297300;

  public static final int line_02 = 2131297301;

  public static final int line_03 = 2131297302;

  public static final int linear = 2131297303;

  public static final int linearLayoutTargetUserList = 2131297304;

  public static final int listChat_btn_delete_chat = 2131297305;

  public static final int listChat_iv_hint = 2131297306;

  public static final int listChat_iv_icon = 2131297307;

  public static final int listChat_ll_back = 2131297308;

  public static final int listChat_ll_front = 2131297309;

  public static final int listChat_ll_full_title = 2131297310;

  public static final int listChat_ll_title = 2131297311;

  public static final int listChat_tv_fullTitle = 2131297312;

  public static final int listChat_tv_fullTitle_count = 2131297313;

  public static final int listChat_tv_hint = 2131297314;

  public static final int listChat_tv_message = 2131297315;

  public static final int listChat_tv_time = 2131297316;

  public static final int listChat_tv_title = 2131297317;

  public static final int listChat_tv_title_count = 2131297318;

  public static final int listGame_iv_delete = 2131297319;

  public static final int listItem_check = 2131297320;

  public static final int listItem_icon = 2131297321;

  public static final int listItem_title = 2131297322;

  /**
   * listMode (2131297323) follows listItem_title (2131297322) because 'I' < 'M'. It precedes
   * listSearch_* because 'M' < 'S', and list_item at 2131297328 follows all of them because '_'
   * ranks above uppercase.
   */
  public static final int listMode = 2131297323;

  public static final int listSearch_et_search = 2131297324;

  public static final int listSearch_iv_clear = 2131297325;

  public static final int listSearch_iv_searchIcon = 2131297326;

  public static final int listSearch_tv_searchBackground = 2131297327;

  public static final int list_item = 2131297328;

  public static final int lockDetailItem_tv_laugbe = 2131297329;

  public static final int lockDetailItem_tv_number = 2131297330;

  public static final int lockDetailItem_tv_point = 2131297331;

  public static final int lockDetailItem_tv_removeTime = 2131297332;

  public static final int lockDetailItem_tv_reserveTime = 2131297333;

  /**
   * loginBox (2131297334) precedes login_btn (2131297335) because 'B' (66) < '_' (95).
   */
  public static final int loginBox = 2131297334;

  public static final int login_btn = 2131297335;

  public static final int login_btn_submit = 2131297336;

  public static final int login_et_account = 2131297337;

  public static final int login_et_password = 2131297338;

  public static final int login_iv_removeAccount = 2131297339;

  public static final int login_iv_removePassword = 2131297340;

  public static final int login_phone_lobby_rlist = 2131297341;

  public static final int login_phone_lobby_text = 2131297342;

  public static final int login_tv_account = 2131297343;

  public static final int login_tv_password = 2131297344;

  public static final int login_tv_passwordBackground = 2131297345;

  public static final int login_tv_phoneNumberBackground = 2131297346;

  public static final int login_tv_retrievePassword = 2131297347;

  public static final int logo_layout = 2131297348;

  public static final int lottery_card_iv_icon = 2131297349;

  public static final int lottery_index_iv_title_advertisement = 2131297350;

  public static final int lottery_index_listview_card = 2131297351;

  public static final int lottery_index_rl_progress = 2131297352;

  public static final int lottieCrabJpBg = 2131297353;

  public static final int lottieFishGameIcon = 2131297354;

  public static final int lottieJpBg = 2131297355;

  public static final int lottieLobbyBg = 2131297356;

  public static final int lottieRankEvent = 2131297357;

  public static final int lottie_layer_name = 2131297358;

  public static final int lyCheckBox = 2131297359;

  public static final int main_fl_views = 2131297360;

  public static final int main_iv_op_clickMe = 2131297361;

  public static final int main_ll_toolBarBackground = 2131297362;

  public static final int main_ll_toolBarBg = 2131297363;

  public static final int main_rl_bonus_tag = 2131297364;

  public static final int main_rl_content = 2131297365;

  public static final int maintainSwipeLayout_lat_countDownTime = 2131297366;

  public static final int maintainSwipeLayout_parent = 2131297367;

  public static final int maintainSwipeLayout_rl_bg = 2131297368;

  public static final int maintainSwipeLayout_tv_text = 2131297369;

  public static final int margin1 = 2131297370;

  public static final int margin2 = 2131297371;

  public static final int mask = 2131297372;

  public static final int masked = 2131297373;

  public static final int match_constraint = 2131297374;

  public static final int match_parent = 2131297375;

  public static final int media_actions = 2131297376;

  public static final int memberInfoDialog_btn_centerLayout = 2131297377;

  public static final int memberInfoDialog_btn_close = 2131297378;

  public static final int memberInfoDialog_iv_centerImage = 2131297379;

  public static final int memberInfoDialog_iv_leftImage = 2131297380;

  public static final int memberInfoDialog_iv_photo = 2131297381;

  public static final int memberInfoDialog_iv_rightImage = 2131297382;

  public static final int memberInfoDialog_iv_vip_icon = 2131297383;

  public static final int memberInfoDialog_tv_centerText = 2131297384;

  public static final int memberInfoDialog_tv_leftText = 2131297385;

  public static final int memberInfoDialog_tv_level = 2131297386;

  public static final int memberInfoDialog_tv_nickname = 2131297387;

  public static final int memberInfoDialog_tv_reportText = 2131297388;

  public static final int memberInfoDialog_tv_rightText = 2131297389;

  public static final int memberInfoDialog_tv_vipLevel = 2131297390;

  public static final int member_address_btn_commit = 2131297391;

  public static final int member_address_btn_district = 2131297392;

  public static final int member_address_et_fill_in = 2131297393;

  public static final int member_address_et_zoneId = 2131297394;

  public static final int member_address_iv_arrow = 2131297395;

  public static final int member_address_psd_iv_close = 2131297396;

  public static final int member_address_tv_title = 2131297397;

  public static final int member_address_tv_zone = 2131297398;

  public static final int member_card_description_iv_account_level = 2131297399;

  public static final int member_card_description_iv_card_black = 2131297400;

  public static final int member_card_description_iv_card_diamond = 2131297401;

  public static final int member_card_description_iv_card_golden = 2131297402;

  public static final int member_card_description_iv_card_normal = 2131297403;

  public static final int member_card_description_iv_card_platinum = 2131297404;

  public static final int member_card_description_iv_card_silver = 2131297405;

  public static final int member_card_description_iv_highLight_black = 2131297406;

  public static final int member_card_description_iv_highLight_diamond = 2131297407;

  public static final int member_card_description_iv_highLight_golden = 2131297408;

  public static final int member_card_description_iv_highLight_normal = 2131297409;

  public static final int member_card_description_iv_highLight_platinum = 2131297410;

  public static final int member_card_description_iv_highLight_silver = 2131297411;

  public static final int member_card_description_iv_spin = 2131297412;

  public static final int member_card_rule_fortune_money = 2131297413;

  public static final int member_card_rule_iv_card_black = 2131297414;

  public static final int member_card_rule_iv_card_diamond = 2131297415;

  public static final int member_card_rule_iv_card_golden = 2131297416;

  public static final int member_card_rule_iv_card_normal = 2131297417;

  public static final int member_card_rule_iv_card_platinum = 2131297418;

  public static final int member_card_rule_iv_card_silver = 2131297419;

  public static final int member_card_rule_iv_first_vip_level = 2131297420;

  public static final int member_card_rule_iv_highLight_black = 2131297421;

  public static final int member_card_rule_iv_highLight_diamond = 2131297422;

  public static final int member_card_rule_iv_highLight_golden = 2131297423;

  public static final int member_card_rule_iv_highLight_normal = 2131297424;

  public static final int member_card_rule_iv_highLight_platinum = 2131297425;

  public static final int member_card_rule_iv_highLight_silver = 2131297426;

  public static final int member_card_rule_iv_irregular_login_gift = 2131297427;

  public static final int member_card_rule_iv_mario = 2131297428;

  public static final int member_card_rule_iv_seat = 2131297429;

  public static final int member_data_account_bind_btn = 2131297430;

  public static final int member_data_account_btn_psd = 2131297431;

  public static final int member_data_account_iv_info = 2131297432;

  public static final int member_data_account_iv_percent = 2131297433;

  public static final int member_data_account_iv_percent_bg = 2131297434;

  public static final int member_data_account_ll_account = 2131297435;

  public static final int member_data_account_ll_active_point = 2131297436;

  public static final int member_data_account_ll_exp = 2131297437;

  public static final int member_data_account_ll_level = 2131297438;

  public static final int member_data_account_rl_bind = 2131297439;

  public static final int member_data_account_rl_bind_frame = 2131297440;

  public static final int member_data_account_rl_psd = 2131297441;

  public static final int member_data_account_tv_account = 2131297442;

  public static final int member_data_account_tv_active_point = 2131297443;

  public static final int member_data_account_tv_bind = 2131297444;

  public static final int member_data_account_tv_bind_hint = 2131297445;

  public static final int member_data_account_tv_bind_title = 2131297446;

  public static final int member_data_account_tv_exp = 2131297447;

  public static final int member_data_account_tv_exp_text = 2131297448;

  public static final int member_data_account_tv_level = 2131297449;

  public static final int member_data_account_tv_psd = 2131297450;

  public static final int member_data_account_tv_psd_title = 2131297451;

  public static final int member_data_fl_views = 2131297452;

  public static final int member_data_info_btn_modify = 2131297453;

  public static final int member_data_info_iv_address = 2131297454;

  public static final int member_data_info_iv_address_warn = 2131297455;

  public static final int member_data_info_iv_email_warn = 2131297456;

  public static final int member_data_info_iv_name_warn = 2131297457;

  public static final int member_data_info_iv_phone_warn = 2131297458;

  public static final int member_data_info_iv_receipt = 2131297459;

  public static final int member_data_info_rl_address = 2131297460;

  public static final int member_data_info_rl_address_frame = 2131297461;

  public static final int member_data_info_rl_birthday = 2131297462;

  public static final int member_data_info_rl_email = 2131297463;

  public static final int member_data_info_rl_email_frame = 2131297464;

  public static final int member_data_info_rl_name = 2131297465;

  public static final int member_data_info_rl_name_frame = 2131297466;

  public static final int member_data_info_rl_phone = 2131297467;

  public static final int member_data_info_rl_phone_frame = 2131297468;

  public static final int member_data_info_rl_receipt = 2131297469;

  public static final int member_data_info_rl_receipt_frame = 2131297470;

  public static final int member_data_info_tv_address = 2131297471;

  public static final int member_data_info_tv_address_title = 2131297472;

  public static final int member_data_info_tv_birthday = 2131297473;

  public static final int member_data_info_tv_birthday_title = 2131297474;

  public static final int member_data_info_tv_email = 2131297475;

  public static final int member_data_info_tv_email_title = 2131297476;

  public static final int member_data_info_tv_name = 2131297477;

  public static final int member_data_info_tv_name_title = 2131297478;

  public static final int member_data_info_tv_phone = 2131297479;

  public static final int member_data_info_tv_phone_title = 2131297480;

  public static final int member_data_info_tv_receipt = 2131297481;

  public static final int member_data_info_tv_receipt_title = 2131297482;

  public static final int member_data_ll_toolBarBackground = 2131297483;

  public static final int member_data_sv_layout = 2131297484;

  public static final int member_icon = 2131297485;

  public static final int member_portfolio_btn_edit_nickname = 2131297486;

  public static final int member_portfolio_btn_hint = 2131297487;

  public static final int member_portfolio_btn_tab = 2131297488;

  public static final int member_portfolio_fl_views = 2131297489;

  public static final int member_portfolio_iv_avatar = 2131297490;

  public static final int member_portfolio_iv_avatar_edit = 2131297491;

  public static final int member_portfolio_iv_close = 2131297492;

  public static final int member_portfolio_iv_nickname_bg = 2131297493;

  public static final int member_portfolio_iv_point_icon = 2131297494;

  public static final int member_portfolio_iv_vip_icon = 2131297495;

  public static final int member_portfolio_ll_toolBarBackground = 2131297496;

  public static final int member_portfolio_rl_member_profile = 2131297497;

  public static final int member_portfolio_rtv_nickname = 2131297498;

  public static final int member_portfolio_tv_level = 2131297499;

  public static final int member_portfolio_tv_nickname = 2131297500;

  public static final int member_portfolio_tv_point = 2131297501;

  public static final int member_record_fl_views = 2131297502;

  public static final int member_record_ll_toolBarBackground = 2131297503;

  public static final int member_tab = 2131297504;

  public static final int member_vip_btn_record = 2131297505;

  public static final int member_vip_btn_requirement = 2131297506;

  public static final int member_vip_btn_rule = 2131297507;

  public static final int member_vip_iv_card_charge_1 = 2131297508;

  public static final int member_vip_iv_card_charge_2 = 2131297509;

  public static final int member_vip_iv_card_charge_3 = 2131297510;

  public static final int member_vip_iv_card_rule_and_requirement = 2131297511;

  public static final int member_vip_iv_card_spin_1 = 2131297512;

  public static final int member_vip_iv_card_spin_2 = 2131297513;

  public static final int member_vip_iv_card_spin_3 = 2131297514;

  public static final int member_vip_iv_charge_percent = 2131297515;

  public static final int member_vip_iv_charge_percent_bg = 2131297516;

  public static final int member_vip_iv_charge_value = 2131297517;

  public static final int member_vip_iv_current_level = 2131297518;

  public static final int member_vip_iv_full_charge = 2131297519;

  public static final int member_vip_iv_full_spin = 2131297520;

  public static final int member_vip_iv_history_apr = 2131297521;

  public static final int member_vip_iv_history_aug = 2131297522;

  public static final int member_vip_iv_history_dec = 2131297523;

  public static final int member_vip_iv_history_feb = 2131297524;

  public static final int member_vip_iv_history_jan = 2131297525;

  public static final int member_vip_iv_history_jul = 2131297526;

  public static final int member_vip_iv_history_jun = 2131297527;

  public static final int member_vip_iv_history_mar = 2131297528;

  public static final int member_vip_iv_history_may = 2131297529;

  public static final int member_vip_iv_history_nov = 2131297530;

  public static final int member_vip_iv_history_oct = 2131297531;

  public static final int member_vip_iv_history_sep = 2131297532;

  public static final int member_vip_iv_spin_percent = 2131297533;

  public static final int member_vip_iv_spin_percent_bg = 2131297534;

  public static final int member_vip_iv_spin_value = 2131297535;

  public static final int member_vip_iv_upgradeInfo = 2131297536;

  public static final int member_vip_ll_charge_board = 2131297537;

  public static final int member_vip_ll_spin_board = 2131297538;

  public static final int member_vip_rl_card_description = 2131297539;

  public static final int member_vip_rl_card_record = 2131297540;

  public static final int member_vip_rl_card_rule_and_requirement = 2131297541;

  public static final int member_vip_rl_charge_card = 2131297542;

  public static final int member_vip_rl_charge_percent = 2131297543;

  public static final int member_vip_rl_spin_card = 2131297544;

  public static final int member_vip_rl_spin_percent = 2131297545;

  public static final int member_vip_sv_totalLayout = 2131297546;

  public static final int member_vip_tv_charge = 2131297547;

  public static final int member_vip_tv_charge_count_1 = 2131297548;

  public static final int member_vip_tv_charge_count_2 = 2131297549;

  public static final int member_vip_tv_charge_count_3 = 2131297550;

  public static final int member_vip_tv_charge_phase_1 = 2131297551;

  public static final int member_vip_tv_charge_phase_2 = 2131297552;

  public static final int member_vip_tv_charge_phase_3 = 2131297553;

  public static final int member_vip_tv_expire = 2131297554;

  public static final int member_vip_tv_full_bet = 2131297555;

  public static final int member_vip_tv_full_charge = 2131297556;

  public static final int member_vip_tv_spin = 2131297557;

  public static final int member_vip_tv_spin_count_1 = 2131297558;

  public static final int member_vip_tv_spin_count_2 = 2131297559;

  public static final int member_vip_tv_spin_count_3 = 2131297560;

  public static final int member_vip_tv_spin_phase_1 = 2131297561;

  public static final int member_vip_tv_spin_phase_2 = 2131297562;

  public static final int member_vip_tv_spin_phase_3 = 2131297563;

  public static final int member_vip_tv_year = 2131297564;

  public static final int menu_crop = 2131297565;

  public static final int menu_item_create_profile_done = 2131297566;

  public static final int menu_item_openchat_next = 2131297567;

  public static final int menu_loader = 2131297568;

  public static final int message = 2131297569;

  public static final int message_iv_hintSoundIcon = 2131297570;

  public static final int message_iv_hintTextIcon = 2131297571;

  public static final int message_lv_option = 2131297572;

  public static final int message_rl_hintSoundBtn = 2131297573;

  public static final int message_tv_hintSoundInfo = 2131297574;

  public static final int message_tv_hintTextInfo = 2131297575;

  /**
   * mid_item_info is 2131297577, but the lower value 2131297576 belongs to mid_group, which is
   * declared three fields later. "mid_g" < "mid_i" because 'g' < 'i'.
   */
  public static final int mid_item_info = 2131297577;

  /**
   * middle (2131297578) comes after both mid_* names because "mid_" compares '_' (95) < 'd' (100).
   */
  public static final int middle = 2131297578;

  public static final int mini = 2131297579;

  /**
   * mid_group is declared after mini (2131297579) while holding the smaller value 2131297576. This
   * is the third spot where field order differs from value order, so values must be read from the
   * initializers, not inferred from position.
   */
  public static final int mid_group = 2131297576;

  /**
   * money resumes the sequence at 2131297580, one above mini.
   */
  public static final int money = 2131297580;

  public static final int month_grid = 2131297581;

  public static final int month_navigation_bar = 2131297582;

  public static final int month_navigation_fragment_toggle = 2131297583;

  public static final int month_navigation_next = 2131297584;

  public static final int month_navigation_previous = 2131297585;

  public static final int month_title = 2131297586;

  public static final int motion_base = 2131297587;

  public static final int mtrl_calendar_day_selector_frame = 2131297588;

  public static final int mtrl_calendar_days_of_week = 2131297589;

  public static final int mtrl_calendar_frame = 2131297590;

  public static final int mtrl_calendar_main_pane = 2131297591;

  public static final int mtrl_calendar_months = 2131297592;

  public static final int mtrl_calendar_selection_frame = 2131297593;

  public static final int mtrl_calendar_text_input_frame = 2131297594;

  public static final int mtrl_calendar_year_selector_frame = 2131297595;

  public static final int mtrl_card_checked_layer_id = 2131297596;

  public static final int mtrl_child_content_container = 2131297597;

  public static final int mtrl_internal_children_alpha_tag = 2131297598;

  public static final int mtrl_motion_snapshot_view = 2131297599;

  public static final int mtrl_picker_fullscreen = 2131297600;

  public static final int mtrl_picker_header = 2131297601;

  public static final int mtrl_picker_header_selection_text = 2131297602;

  public static final int mtrl_picker_header_title_and_selection = 2131297603;

  public static final int mtrl_picker_header_toggle = 2131297604;

  public static final int mtrl_picker_text_input_date = 2131297605;

  public static final int mtrl_picker_text_input_range_end = 2131297606;

  public static final int mtrl_picker_text_input_range_start = 2131297607;

  public static final int mtrl_picker_title_text = 2131297608;

  public static final int mucSetting_et_mucSubject = 2131297609;

  public static final int mucSetting_iv_checkBox = 2131297610;

  public static final int mucSetting_iv_isHideBackgroud = 2131297611;

  public static final int mucSetting_iv_mucSubjectBackground = 2131297612;

  public static final int mucSetting_iv_removeMucSubject = 2131297613;

  public static final int mucSetting_tv_hint = 2131297614;

  public static final int mucSetting_tv_isHide = 2131297615;

  public static final int mucSetting_tv_mucSubject = 2131297616;

  public static final int multiply = 2131297617;

  public static final int myTreasureItem_btn_download_progress = 2131297618;

  public static final int myTreasureItem_btn_use = 2131297619;

  public static final int myTreasureItem_iv_arrow = 2131297620;

  public static final int myTreasureItem_iv_count = 2131297621;

  public static final int myTreasureItem_iv_icon = 2131297622;

  public static final int myTreasureItem_rl_item_view = 2131297623;

  public static final int myTreasureItem_tv_count = 2131297624;

  public static final int myTreasureItem_tv_description = 2131297625;

  public static final int myTreasureItem_tv_time = 2131297626;

  public static final int myTreasureItem_tv_title = 2131297627;

  public static final int myTreasure_btn_deadline = 2131297628;

  public static final int myTreasure_btn_gameType = 2131297629;

  public static final int myTreasure_btn_type = 2131297630;

  public static final int myTreasure_iv_arrow1 = 2131297631;

  public static final int myTreasure_iv_arrow2 = 2131297632;

  public static final int myTreasure_iv_arrow3 = 2131297633;

  public static final int myTreasure_lv_myList = 2131297634;

  public static final int myTreasure_tv_deadline = 2131297635;

  public static final int myTreasure_tv_gameType = 2131297636;

  public static final int myTreasure_tv_noRecord = 2131297637;

  public static final int myTreasure_tv_type = 2131297638;

  public static final int nameEditText = 2131297639;

  public static final int nameMaxTextView = 2131297640;

  public static final int name_divider = 2131297641;

  public static final int navigation_header_container = 2131297642;

  public static final int never = 2131297643;

  public static final int neverCompleteToEnd = 2131297644;

  public static final int neverCompleteToStart = 2131297645;

  public static final int never_display = 2131297646;

  /**
   * newActivity_* (2131297647) precedes newGameMenu_*, newLogin_*, newRank_* and newTopUpItem_*
   * through uppercase letter order A < G < L < R < T. All of these precede new_battle_hall_*
   * because uppercase letters sort below '_'.
   */
  public static final int newActivity_lobby_fl_view = 2131297647;

  public static final int newActivity_lobby_ll_toolBarBackground = 2131297648;

  public static final int newGameMenu_btn_lottie_icon = 2131297649;

  public static final int newGameMenu_btn_lottie_icon2 = 2131297650;

  public static final int newGameMenu_btn_new_store = 2131297651;

  public static final int newGameMenu_btn_pic_icon = 2131297652;

  public static final int newGameMenu_btn_pic_icon2 = 2131297653;

  public static final int newGameMenu_btn_settings = 2131297654;

  public static final int newGameMenu_iv_background = 2131297655;

  public static final int newGameMenu_iv_headIcon = 2131297656;

  public static final int newGameMenu_iv_headIcon_hint = 2131297657;

  public static final int newGameMenu_iv_laugbeIcon = 2131297658;

  public static final int newGameMenu_iv_settings_hint = 2131297659;

  public static final int newGameMenu_iv_tag = 2131297660;

  public static final int newGameMenu_iv_tag2 = 2131297661;

  public static final int newGameMenu_iv_vip = 2131297662;

  public static final int newGameMenu_iv_vip_background = 2131297663;

  public static final int newGameMenu_iv_vip_icon = 2131297664;

  public static final int newGameMenu_jp_background_view = 2131297665;

  public static final int newGameMenu_jp_fire = 2131297666;

  public static final int newGameMenu_jp_lottieAnimationView = 2131297667;

  public static final int newGameMenu_ll_jpLayout = 2131297668;

  public static final int newGameMenu_lv_phoneBindView = 2131297669;

  public static final int newGameMenu_opBar = 2131297670;

  public static final int newGameMenu_point = 2131297671;

  public static final int newGameMenu_rl_open_opCampaign = 2131297672;

  public static final int newGameMenu_rl_open_opCampaign2 = 2131297673;

  public static final int newGameMenu_rv_gameList = 2131297674;

  public static final int newGameMenu_tab = 2131297675;

  public static final int newGameMenu_tv_fortuneMoney = 2131297676;

  public static final int newGameMenu_tv_level = 2131297677;

  public static final int newGameMenu_tv_point = 2131297678;

  public static final int newGameMenu_tv_point_hint = 2131297679;

  public static final int newGameMenu_wmtv_marquee = 2131297680;

  public static final int newGameMenu_wv_black_lobby_op_ad = 2131297681;

  public static final int newLogin_btn_submit = 2131297682;

  public static final int newLogin_btn_submit_txt = 2131297683;

  public static final int newLogin_edit_account = 2131297684;

  public static final int newLogin_edit_password = 2131297685;

  public static final int newLogin_iv_clearAccount = 2131297686;

  public static final int newLogin_iv_clearPassword = 2131297687;

  public static final int newLogin_iv_close = 2131297688;

  public static final int newLogin_sp = 2131297689;

  public static final int newLogin_tv_retrievePassword = 2131297690;

  public static final int newRank_btn_art = 2131297691;

  public static final int newRank_btn_count = 2131297692;

  public static final int newRank_btn_jpWin = 2131297693;

  public static final int newRank_btn_pachislot = 2131297694;

  public static final int newRank_btn_regal = 2131297695;

  public static final int newRank_btn_singleMultiplyingPower = 2131297696;

  public static final int newRank_btn_singleWinRank = 2131297697;

  public static final int newRank_btn_top_100_cost = 2131297698;

  public static final int newRank_btn_win = 2131297699;

  public static final int newRank_iv_close = 2131297700;

  public static final int newTopUpItem_iv_icon = 2131297701;

  public static final int newTopUpItem_iv_tag = 2131297702;

  public static final int newTopUpItem_ll_store = 2131297703;

  public static final int newTopUpItem_rl_itemBackground = 2131297704;

  public static final int newTopUpItem_tv_coin = 2131297705;

  public static final int newTopUpItem_tv_excess = 2131297706;

  public static final int newTopUpItem_tv_point = 2131297707;

  public static final int new_battle_hall_item_iv_antes_title = 2131297708;

  public static final int new_battle_hall_item_iv_background = 2131297709;

  public static final int new_battle_hall_item_iv_blind_title = 2131297710;

  public static final int new_battle_hall_item_iv_fee = 2131297711;

  public static final int new_battle_hall_item_iv_fee_title = 2131297712;

  public static final int new_battle_hall_item_iv_maintain_angle = 2131297713;

  public static final int new_battle_hall_item_iv_maintain_background = 2131297714;

  public static final int new_battle_hall_item_iv_mim_carry_point_title = 2131297715;

  public static final int new_battle_hall_item_iv_opening_angle = 2131297716;

  public static final int new_battle_hall_item_iv_qa_maintain_angle = 2131297717;

  public static final int new_battle_hall_item_iv_rank_active = 2131297718;

  public static final int new_battle_hall_item_iv_ratio = 2131297719;

  public static final int new_battle_hall_item_iv_ratio_maintain = 2131297720;

  public static final int new_battle_hall_item_iv_subgame_angle = 2131297721;

  public static final int new_battle_hall_item_iv_trophy = 2131297722;

  public static final int new_battle_hall_item_lat_antes = 2131297723;

  public static final int new_battle_hall_item_lat_blind = 2131297724;

  public static final int new_battle_hall_item_lat_max_bet = 2131297725;

  public static final int new_battle_hall_item_lat_mim_carry_point = 2131297726;

  public static final int new_battle_hall_item_lat_min_bet = 2131297727;

  public static final int new_battle_hall_item_lat_people = 2131297728;

  public static final int new_battle_hall_item_ll = 2131297729;

  public static final int new_battle_hall_item_ll_blackjack_info = 2131297730;

  public static final int new_battle_hall_item_ll_fee = 2131297731;

  public static final int new_battle_hall_item_ll_info = 2131297732;

  public static final int new_battle_hall_item_rl_base = 2131297733;

  public static final int new_battle_hall_item_rl_endtime_bg = 2131297734;

  public static final int new_battle_hall_item_sv_trophy = 2131297735;

  public static final int new_battle_hall_item_tv_bonus = 2131297736;

  public static final int new_battle_hall_item_tv_carry_point = 2131297737;

  public static final int new_battle_hall_item_tv_carry_point_value = 2131297738;

  public static final int new_battle_hall_item_tv_endtime = 2131297739;

  public static final int new_battle_hall_item_tv_fee = 2131297740;

  public static final int new_battle_hall_item_tv_hours_of_opening = 2131297741;

  public static final int new_battle_hall_item_tv_service_charge = 2131297742;

  public static final int new_battle_hall_item_tv_think_time = 2131297743;

  public static final int new_proclamation_btn_close = 2131297744;

  public static final int new_proclamation_iv_check = 2131297745;

  public static final int new_proclamation_ll_check = 2131297746;

  public static final int new_proclamation_lv_list = 2131297747;

  public static final int new_proclamation_tv_title = 2131297748;

  public static final int new_store_value_bg_02 = 2131297749;

  public static final int new_store_value_black_bg = 2131297750;

  public static final int new_store_value_cl = 2131297751;

  public static final int new_store_value_list_item_btn_LimitBuyAmount = 2131297752;

  public static final int new_store_value_list_item_imageview = 2131297753;

  public static final int new_store_value_list_item_payment = 2131297754;

  public static final int new_store_value_list_item_timer_bg = 2131297755;

  public static final int new_store_value_list_item_timer_text = 2131297756;

  public static final int new_store_value_now_card = 2131297757;

  public static final int new_store_value_rv = 2131297758;

  public static final int new_store_value_tv_rl = 2131297759;

  public static final int new_store_value_tv_timer = 2131297760;

  /**
   * newrank_btn_mahjong (2131297761) is a separate name from the newRank_btn_* group (2131297691
   * to 2131297700), because the 'r' differs in case. It sorts after new_store_value_tv_timer
   * because "new_" < "newr", and '_' (95) < 'r' (114).
   */
  public static final int newrank_btn_mahjong = 2131297761;

  public static final int night_game_icon = 2131297762;

  public static final int night_game_icon_group = 2131297763;

  public static final int night_parent_layout = 2131297764;

  public static final int night_status_flag = 2131297765;

  public static final int night_time = 2131297766;

  public static final int noScroll = 2131297767;

  public static final int noState = 2131297768;

  public static final int none = 2131297769;

  public static final int normal = 2131297770;

  public static final int north = 2131297771;

  public static final int notification_background = 2131297772;

  public static final int notification_main_column = 2131297773;

  public static final int notification_main_column_container = 2131297774;

  /**
   * o8app_rl_mainLayout (2131297775) is the first "o" name because '8' (56) sorts below every
   * letter.
   */
  public static final int o8app_rl_mainLayout = 2131297775;

  public static final int off = 2131297776;

  public static final int on = 2131297777;

  public static final int onAttachStateChangeListener = 2131297778;

  public static final int onDateChanged = 2131297779;

  public static final int onInterceptTouchReturnSwipe = 2131297780;

  /**
   * onlyList_* (2131297781 to 2131297784) precedes onlyXList_* because 'L' (76) < 'X' (88).
   */
  public static final int onlyList_btn_save = 2131297781;

  public static final int onlyList_lv_myList = 2131297782;

  public static final int onlyList_rl_today = 2131297783;

  public static final int onlyList_tv_noRecord = 2131297784;

  public static final int onlyXList_lv_myList = 2131297785;

  public static final int onlyXList_tv_noRecord = 2131297786;

  public static final int op_bar_cl_layout = 2131297787;

  public static final int op_notify_btn_close = 2131297788;

  public static final int op_notify_iv_reward_pic = 2131297789;

  public static final int op_notify_ll_layout = 2131297790;

  public static final int op_notify_tv_text = 2131297791;

  public static final int op_swip_menu_recyclerview = 2131297792;

  public static final int open_graph = 2131297793;

  public static final int optionItem_iv_arrow = 2131297794;

  public static final int optionItem_iv_check = 2131297795;

  public static final int optionItem_rl_layout = 2131297796;

  public static final int optionItem_tv_finish = 2131297797;

  public static final int optionItem_tv_hint = 2131297798;

  public static final int optionItem_tv_title = 2131297799;

  public static final int option_btn_blackList = 2131297800;

  public static final int option_btn_chat_data = 2131297801;

  public static final int option_btn_friendOption = 2131297802;

  public static final int option_btn_op_notification = 2131297803;

  public static final int option_btn_reseat_notification = 2131297804;

  public static final int option_btn_shock = 2131297805;

  public static final int option_btn_sound = 2131297806;

  public static final int option_btn_sys_notification = 2131297807;

  public static final int option_btn_textbg = 2131297808;

  public static final int option_btn_textsize = 2131297809;

  public static final int option_img_activity_notification = 2131297810;

  public static final int option_img_reseat_notification = 2131297811;

  public static final int option_img_shock = 2131297812;

  public static final int option_img_sound = 2131297813;

  public static final int option_img_sys_notification = 2131297814;

  public static final int outline = 2131297815;

  public static final int outsideMenu = 2131297816;

  public static final int overshoot = 2131297817;

  public static final int packed = 2131297818;

  public static final int page = 2131297819;

  public static final int parallax = 2131297820;

  public static final int parent = 2131297821;

  public static final int parentLayout = 2131297822;

  public static final int parentPanel = 2131297823;

  public static final int parentRelative = 2131297824;

  public static final int parent_matrix = 2131297825;

  /**
   * passwordClaim_lv_wayList (2131297826) precedes password_toggle (2131297827) because 'C' < '_'.
   */
  public static final int passwordClaim_lv_wayList = 2131297826;

  public static final int password_toggle = 2131297827;

  public static final int path = 2131297828;

  public static final int pathRelative = 2131297829;

  public static final int payment_item_arrow = 2131297830;

  public static final int payment_item_gray_background = 2131297831;

  public static final int payment_item_image = 2131297832;

  public static final int payment_item_layout = 2131297833;

  public static final int payment_item_maintain_text = 2131297834;

  public static final int payment_item_text = 2131297835;

  public static final int peekHeight = 2131297836;

  public static final int percent = 2131297837;

  public static final int phone_login_info_text = 2131297838;

  public static final int pin = 2131297839;

  public static final int playerList_et_search = 2131297840;

  public static final int playerList_iv_clear = 2131297841;

  public static final int playerList_iv_searchIcon = 2131297842;

  public static final int playerList_lv_players = 2131297843;

  public static final int playerList_rl_searchBar = 2131297844;

  public static final int playerList_tv_nobodyHint = 2131297845;

  public static final int playerList_tv_searchBackground = 2131297846;

  public static final int position = 2131297847;

  public static final int postLayout = 2131297848;

  public static final int preload_btn_account = 2131297849;

  public static final int preload_btn_account_txt = 2131297850;

  public static final int preload_btn_fb = 2131297851;

  public static final int preload_btn_free = 2131297852;

  public static final int preload_btn_free_txt = 2131297853;

  public static final int preload_btn_google = 2131297854;

  public static final int preload_btn_line = 2131297855;

  public static final int preload_btn_phone = 2131297856;

  public static final int preload_btn_phone_txt = 2131297857;

  public static final int preload_btn_register = 2131297858;

  public static final int preload_btn_register_txt = 2131297859;

  public static final int preload_btn_small_icon = 2131297860;

  public static final int preload_iv_logo = 2131297861;

  public static final int preload_iv_logo_light = 2131297862;

  public static final int preload_ll_cs = 2131297863;

  public static final int preload_ll_login_btn = 2131297864;

  public static final int preload_marquee = 2131297865;

  public static final int preload_sp_account = 2131297866;

  public static final int preload_tv_chooseEnvironment = 2131297867;

  public static final int preload_tv_contact = 2131297868;

  public static final int preload_tv_maintain = 2131297869;

  public static final int preload_tv_no_member = 2131297870;

  public static final int preload_tv_privacy_link = 2131297871;

  public static final int preload_tv_version = 2131297872;

  public static final int preview_iv_photo = 2131297873;

  /**
   * price_type_001 and price_type_002 are consecutive, 2131297874 and 2131297875. The zero-padded
   * suffixes keep text order equal to numeric order here.
   */
  public static final int price_type_001 = 2131297874;

  public static final int price_type_002 = 2131297875;

  public static final int proclamation_iv_check = 2131297876;

  public static final int proclamation_list_iv_image = 2131297877;

  public static final int proclamation_list_ll_layout = 2131297878;

  public static final int proclamation_list_tv_date = 2131297879;

  public static final int proclamation_list_tv_message = 2131297880;

  public static final int proclamation_list_tv_title = 2131297881;

  public static final int proclamation_ll_check = 2131297882;

  public static final int proclamation_lv_list = 2131297883;

  public static final int proclamation_tv_check = 2131297884;

  public static final int productRecordItem_tv_amount = 2131297885;

  public static final int productRecordItem_tv_amountTitle = 2131297886;

  public static final int productRecordItem_tv_date = 2131297887;

  public static final int productRecordItem_tv_dateTitle = 2131297888;

  public static final int productRecordItem_tv_name = 2131297889;

  public static final int productRecordItem_tv_nameTitle = 2131297890;

  public static final int productRecordItem_tv_serialNumber = 2131297891;

  public static final int productRecordItem_tv_serialNumberTitle = 2131297892;

  public static final int productRecordItem_tv_state = 2131297893;

  public static final int productRecordItem_tv_stateTitle = 2131297894;

  public static final int productRecordItem_tv_value = 2131297895;

  public static final int productRecordItem_tv_valueTitle = 2131297896;

  public static final int profile_et_account = 2131297897;

  public static final int profile_et_checkPassword = 2131297898;

  public static final int profile_et_password = 2131297899;

  public static final int profile_iv_account = 2131297900;

  public static final int profile_iv_accountHint = 2131297901;

  public static final int profile_iv_checkPassword = 2131297902;

  public static final int profile_iv_checkPasswordHint = 2131297903;

  public static final int profile_iv_defaultAccout = 2131297904;

  public static final int profile_iv_password = 2131297905;

  public static final int profile_iv_passwordHint = 2131297906;

  public static final int profile_rl_accountHintLayout = 2131297907;

  public static final int profile_rl_checkPasswordHitLayout = 2131297908;

  public static final int profile_rl_defaultAccountLayout = 2131297909;

  public static final int profile_rl_passwordHintLayout = 2131297910;

  public static final int profile_tv_account = 2131297911;

  public static final int profile_tv_accountBackground = 2131297912;

  public static final int profile_tv_accountHint = 2131297913;

  public static final int profile_tv_checkPassword = 2131297914;

  public static final int profile_tv_checkPasswordBackground = 2131297915;

  public static final int profile_tv_checkPasswordHint = 2131297916;

  public static final int profile_tv_contact = 2131297917;

  public static final int profile_tv_defaultAccountBackground = 2131297918;

  public static final int profile_tv_defaultAccount_hint = 2131297919;

  public static final int profile_tv_defaultPhone = 2131297920;

  public static final int profile_tv_defaultPhoneNumber = 2131297921;

  public static final int profile_tv_password = 2131297922;

  public static final int profile_tv_passwordBackground = 2131297923;

  public static final int profile_tv_passwordHint = 2131297924;

  public static final int progress = 2131297925;

  public static final int progressBar = 2131297926;

  public static final int progressBarBg = 2131297927;

  public static final int progress_bar = 2131297928;

  public static final int progress_circular = 2131297929;

  public static final int progress_drawable_image_view = 2131297930;

  public static final int progress_horizontal = 2131297931;

  public static final int progress_iv_animation = 2131297932;

  public static final int progress_tv_message = 2131297933;

  /**
   * The publicRoomList_* block runs from 2131297934 to 2131297941. It is contiguous, so inserting
   * or removing a name inside it would move every value after it.
   */
  public static final int publicRoomList_et_search = 2131297934;

  public static final int publicRoomList_iv_clear = 2131297935;

  public static final int publicRoomList_iv_searchIcon = 2131297936;

  public static final int publicRoomList_lv_roomList = 2131297937;

  public static final int publicRoomList_rl_searchBar = 2131297938;

  public static final int publicRoomList_tv_fullMask = 2131297939;

  public static final int publicRoomList_tv_nobodyHint = 2131297940;

  public static final int publicRoomList_tv_searchBackground = 2131297941;

  /**
   * purchaseSerial_* (2131297942 to 2131297944) precedes purchase_tv_serial (2131297945) because
   * 'S' < '_'.
   */
  public static final int purchaseSerial_btn_submit = 2131297942;

  public static final int purchaseSerial_et_serial = 2131297943;

  public static final int purchaseSerial_iv_removeSerial = 2131297944;

  public static final int purchase_tv_serial = 2131297945;

  public static final int radio = 2131297946;

  public static final int ratio = 2131297947;

  public static final int realTime_btn_channel = 2131297948;

  public static final int realTime_btn_send = 2131297949;

  public static final int realTime_btn_sticker = 2131297950;

  public static final int realTime_et_input = 2131297951;

  public static final int realTime_iv_channel_arrow = 2131297952;

  public static final int realTime_iv_sticker_preload_image = 2131297953;

  public static final int realTime_ll_channel_bar = 2131297954;

  public static final int realTime_ll_player_online = 2131297955;

  public static final int realTime_lv_chatView = 2131297956;

  public static final int realTime_rl_bottomPanel = 2131297957;

  public static final int realTime_rl_content = 2131297958;

  public static final int realTime_rl_inputBox = 2131297959;

  public static final int realTime_rl_sticker_preload_view = 2131297960;

  public static final int realTime_tv_alignLeft = 2131297961;

  public static final int realTime_tv_alignRight = 2131297962;

  public static final int realTime_tv_fullMask = 2131297963;

  /**
   * real_gv_channel (2131297964) follows all realTime_* names because "realT" compares 'T' (84) <
   * '_' (95).
   */
  public static final int real_gv_channel = 2131297964;

  public static final int reclaimItem_image_checked = 2131297965;

  public static final int reclaimItem_tv_way = 2131297966;

  public static final int recommendBanner = 2131297967;

  public static final int record_item_iv_arrow = 2131297968;

  public static final int record_item_tv_gameName = 2131297969;

  public static final int record_item_tv_number = 2131297970;

  public static final int record_item_tv_status = 2131297971;

  public static final int record_item_tv_value = 2131297972;

  public static final int rectangles = 2131297973;

  public static final int recyclerView = 2131297974;

  public static final int redPacketRankItem_tv_row1Awards = 2131297975;

  public static final int redPacketRankItem_tv_row1Nickname = 2131297976;

  public static final int redPacketRankItem_tv_row2Awards = 2131297977;

  public static final int redPacketRankItem_tv_row2Nickname = 2131297978;

  public static final int redPacketRankItem_tv_row3Awards = 2131297979;

  public static final int redPacketRankItem_tv_row3Nickname = 2131297980;

  public static final int red_point = 2131297981;

  public static final int reel_game_webview = 2131297982;

  public static final int regal_iv_number_src = 2131297983;

  public static final int regal_iv_vip_src = 2131297984;

  public static final int regal_tv_appraisal = 2131297985;

  public static final int regal_tv_nickName = 2131297986;

  public static final int regal_tv_number = 2131297987;

  public static final int regal_tv_points = 2131297988;

  public static final int register_btn_chooseCountry = 2131297989;

  public static final int register_btn_submit = 2131297990;

  public static final int register_et_authenticateCode = 2131297991;

  public static final int register_et_countryCode = 2131297992;

  public static final int register_et_phoneNumber = 2131297993;

  public static final int register_iv_clearAndCheck = 2131297994;

  public static final int register_iv_clearCode = 2131297995;

  public static final int register_ll_privacy_policy = 2131297996;

  public static final int register_rl_contact = 2131297997;

  public static final int register_tv_authenticateCode = 2131297998;

  public static final int register_tv_authenticateCodeBg = 2131297999;

  public static final int register_tv_contact = 2131298000;

  public static final int register_tv_hint = 2131298001;

  public static final int register_tv_phoneNumberBg = 2131298002;

  public static final int register_tv_privacy_link_privacy = 2131298003;

  public static final int register_tv_separatedLine = 2131298004;

  public static final int register_tv_step = 2131298005;

  public static final int restart = 2131298006;

  public static final int retrievePassword_accountBackground = 2131298007;

  public static final int retrievePassword_btn_chooseCountry = 2131298008;

  public static final int retrievePassword_btn_chooseReclaimPasswordWay = 2131298009;

  public static final int retrievePassword_btn_retrievePassword = 2131298010;

  public static final int retrievePassword_et_account = 2131298011;

  public static final int retrievePassword_et_countryCode = 2131298012;

  public static final int retrievePassword_et_phoneNumber = 2131298013;

  public static final int retrievePassword_iv_clearAndCheck = 2131298014;

  public static final int retrievePassword_iv_inputAccount = 2131298015;

  public static final int retrievePassword_iv_inputNickName = 2131298016;

  public static final int retrievePassword_iv_removeAccount = 2131298017;

  public static final int retrievePassword_ll_inputAccountLayout = 2131298018;

  public static final int retrievePassword_ll_inputNickNameLayout = 2131298019;

  public static final int retrievePassword_sv_root = 2131298020;

  public static final int retrievePassword_tv_account = 2131298021;

  public static final int retrievePassword_tv_contact = 2131298022;

  public static final int retrievePassword_tv_hint = 2131298023;

  public static final int retrievePassword_tv_phoneNumberBg = 2131298024;

  public static final int reveal = 2131298025;

  public static final int reverse = 2131298026;

  public static final int reverseSawtooth = 2131298027;

  public static final int rewardDetialsDialog_btn_close = 2131298028;

  public static final int rewardDetialsDialog_ll_layout = 2131298029;

  public static final int right = 2131298030;

  public static final int rightArrow = 2131298031;

  public static final int right_group = 2131298032;

  public static final int right_icon = 2131298033;

  public static final int right_item_info = 2131298034;

  public static final int right_plus = 2131298035;

  public static final int right_side = 2131298036;

  public static final int right_vip_img = 2131298037;

  /**
   * rlAcHintParent, rlCheckPwdHintParent and rlPwdHintParent take 2131298038 to 2131298040,
   * ordered by 'A' < 'C' < 'P' after the shared "rl" prefix.
   */
  public static final int rlAcHintParent = 2131298038;

  public static final int rlCheckPwdHintParent = 2131298039;

  public static final int rlPwdHintParent = 2131298040;

  public static final int rosterImport_btn_submit = 2131298041;

  public static final int rosterImport_hint = 2131298042;

  public static final int rosterImport_list = 2131298043;

  public static final int rotate_scroll_wheel = 2131298044;

  public static final int rounded = 2131298045;

  public static final int row_index_key = 2131298046;

  /**
   * "rv" (2131298047) is a prefix of rvAccount and the rest of the group, so it comes first.
   * rv_info_award (2131298054) ends the group because '_' ranks above the uppercase letters used
   * in the other names.
   */
  public static final int rv = 2131298047;

  public static final int rvAccount = 2131298048;

  public static final int rvChatList = 2131298049;

  public static final int rvFishGameIcon = 2131298050;

  public static final int rvOpActivity = 2131298051;

  public static final int rvRank = 2131298052;

  public static final int rvTreasure = 2131298053;

  public static final int rv_info_award = 2131298054;

  public static final int save_non_transition_alpha = 2131298055;

  public static final int save_overlay_view = 2131298056;

  public static final int sawtooth = 2131298057;

  public static final int scale = 2131298058;

  public static final int scale_scroll_wheel = 2131298059;

  public static final int scratchDetailItem_rl_prize = 2131298060;

  public static final int scratchDetailItem_tv_prize = 2131298061;

  public static final int scratch_card_iv_card = 2131298062;

  public static final int scratch_card_iv_card_mask = 2131298063;

  public static final int scratch_card_iv_help = 2131298064;

  public static final int scratch_card_iv_sold_out = 2131298065;

  public static final int scratch_card_rl_card = 2131298066;

  public static final int scratch_card_rl_card_price_info = 2131298067;

  public static final int scratch_card_tv_cost = 2131298068;

  public static final int scratch_card_tv_info_content = 2131298069;

  public static final int scratch_progress_iv_animation = 2131298070;

  public static final int scratch_progress_tv_message = 2131298071;

  public static final int scratch_record_all_game = 2131298072;

  public static final int scratch_record_btn_end_data = 2131298073;

  public static final int scratch_record_btn_search = 2131298074;

  public static final int scratch_record_btn_start_data = 2131298075;

  public static final int scratch_record_lv_list = 2131298076;

  public static final int scratch_record_rl_game = 2131298077;

  public static final int screen = 2131298078;

  public static final int scroll = 2131298079;

  public static final int scrollIndicatorDown = 2131298080;

  public static final int scrollIndicatorUp = 2131298081;

  public static final int scrollView = 2131298082;

  public static final int scroll_desc = 2131298083;

  public static final int scrollable = 2131298084;

  public static final int searchIncludedCheckBox = 2131298085;

  public static final int searchIncludedContainer = 2131298086;

  public static final int searchView = 2131298087;

  public static final int search_badge = 2131298088;

  public static final int search_bar = 2131298089;

  public static final int search_button = 2131298090;

  public static final int search_close_btn = 2131298091;

  public static final int search_description = 2131298092;

  public static final int search_edit_frame = 2131298093;

  public static final int search_go_btn = 2131298094;

  public static final int search_mag_icon = 2131298095;

  public static final int search_plate = 2131298096;

  public static final int search_src_text = 2131298097;

  public static final int search_title = 2131298098;

  public static final int search_voice_btn = 2131298099;

  public static final int selectFriend_btn_getGift = 2131298100;

  public static final int selectFriend_et_search = 2131298101;

  public static final int selectFriend_iv_activity = 2131298102;

  public static final int selectFriend_iv_clear = 2131298103;

  public static final int selectFriend_iv_searchIcon = 2131298104;

  public static final int selectFriend_lv_players = 2131298105;

  public static final int selectFriend_rl_giftLayout = 2131298106;

  public static final int selectFriend_rl_searchBar = 2131298107;

  public static final int selectFriend_tv_getGiftText = 2131298108;

  public static final int selectFriend_tv_nobodyHint = 2131298109;

  public static final int selectFriend_tv_searchBackground = 2131298110;

  public static final int select_dialog_listview = 2131298111;

  public static final int selected = 2131298112;

  public static final int selectedBg = 2131298113;

  public static final int serial_ad = 2131298114;

  public static final int serial_number_ad_recyclerView = 2131298115;

  public static final int serial_number_ad_title_box = 2131298116;

  public static final int settingItem_iv_arrow = 2131298117;

  public static final int settingItem_iv_icon = 2131298118;

  public static final int settingItem_iv_new = 2131298119;

  public static final int settingItem_tv_title = 2131298120;

  public static final int settings_layout = 2131298121;

  public static final int sharedValueSet = 2131298122;

  public static final int sharedValueUnset = 2131298123;

  public static final int shortcut = 2131298124;

  public static final int showCustom = 2131298125;

  public static final int showHome = 2131298126;

  public static final int showTitle = 2131298127;

  public static final int sin = 2131298128;

  public static final int skipBtn = 2131298129;

  public static final int skipCollapsed = 2131298130;

  public static final int skipDialog = 2131298131;

  public static final int skipped = 2131298132;

  public static final int slide = 2131298133;

  public static final int small = 2131298134;

  public static final int smallLabel = 2131298135;

  public static final int snackbar_action = 2131298136;

  public static final int snackbar_text = 2131298137;

  public static final int snap = 2131298138;

  public static final int snapMargins = 2131298139;

  public static final int softInputBg = 2131298140;

  public static final int software = 2131298141;

  public static final int south = 2131298142;

  public static final int sp_bottom = 2131298143;

  public static final int sp_end = 2131298144;

  public static final int sp_start = 2131298145;

  public static final int sp_top = 2131298146;

  public static final int spaceGameFrame = 2131298147;

  public static final int spaceLeft = 2131298148;

  public static final int spaceMid = 2131298149;

  public static final int spaceRight = 2131298150;

  public static final int spacer = 2131298151;

  public static final int special_effects_controller_view_tag = 2131298152;

  public static final int spline = 2131298153;

  public static final int split_action_bar = 2131298154;

  public static final int spread = 2131298155;

  public static final int spread_inside = 2131298156;

  public static final int spring = 2131298157;

  public static final int square = 2131298158;

  public static final int src_atop = 2131298159;

  public static final int src_in = 2131298160;

  public static final int src_over = 2131298161;

  public static final int standard = 2131298162;

  public static final int start = 2131298163;

  public static final int startEndDate_btn_today = 2131298164;

  public static final int startEndDate_lv_dateList = 2131298165;

  public static final int startHorizontal = 2131298166;

  public static final int startVertical = 2131298167;

  public static final int state_aspect_ratio = 2131298168;

  public static final int state_rotate = 2131298169;

  public static final int state_scale = 2131298170;

  public static final int staticLayout = 2131298171;

  public static final int staticPostLayout = 2131298172;

  public static final int status_bar_latest_event_content = 2131298173;

  /**
   * step1 (2131298174), step13 (2131298175) and step2 (2131298176) follow text order, not numeric
   * order: "step1" is a prefix of "step13", and '1' < '2'.
   */
  public static final int step1 = 2131298174;

  public static final int step13 = 2131298175;

  public static final int step2 = 2131298176;

  public static final int stop = 2131298177;

  public static final int stretch = 2131298178;

  public static final int submenuarrow = 2131298179;

  public static final int submit_area = 2131298180;

  public static final int supportScrollUp = 2131298181;

  public static final int swipeBox_btn_01 = 2131298182;

  public static final int swipeBox_btn_02 = 2131298183;

  public static final int swipeBox_btn_cancel = 2131298184;

  public static final int swipeBox_rl_layout = 2131298185;

  public static final int swipeBox_tv_01 = 2131298186;

  public static final int swipeMenuLayout = 2131298187;

  public static final int synchronous_btn_sumbit = 2131298188;

  public static final int synchronous_iv_fb = 2131298189;

  public static final int synchronous_tv_hint = 2131298190;

  public static final int tabLayout = 2131298191;

  public static final int tabMode = 2131298192;

  public static final int tag_accessibility_actions = 2131298193;

  public static final int tag_accessibility_clickable_spans = 2131298194;

  public static final int tag_accessibility_heading = 2131298195;

  public static final int tag_accessibility_pane_title = 2131298196;

  public static final int tag_on_apply_window_listener = 2131298197;

  public static final int tag_on_receive_content_listener = 2131298198;

  public static final int tag_on_receive_content_mime_types = 2131298199;

  public static final int tag_screen_reader_focusable = 2131298200;

  public static final int tag_state_description = 2131298201;

  public static final int tag_transition_group = 2131298202;

  public static final int tag_unhandled_key_event_manager = 2131298203;

  public static final int tag_unhandled_key_listeners = 2131298204;

  public static final int tag_window_insets_animation_callback = 2131298205;

  public static final int teachingVideo_btn_skip = 2131298206;

  public static final int teachingVideo_vv_view = 2131298207;

  public static final int teaching_ll_step1MessageLayout = 2131298208;

  public static final int test_checkbox_android_button_tint = 2131298209;

  public static final int test_checkbox_app_button_tint = 2131298210;

  public static final int test_radiobutton_android_button_tint = 2131298211;

  public static final int test_radiobutton_app_button_tint = 2131298212;

  /**
   * text is 2131298213, and text07_group follows it at 2131298214 because '0' sorts below letters.
   * text2 follows at 2131298215 because '0' < '2'.
   */
  public static final int text = 2131298213;

  public static final int text07_group = 2131298214;

  public static final int text2 = 2131298215;

  public static final int textEnd = 2131298216;

  public static final int textSpacerNoButtons = 2131298217;

  public static final int textSpacerNoTitle = 2131298218;

  public static final int textStart = 2131298219;

  public static final int textView = 2131298220;

  public static final int textViewDisplayName = 2131298221;

  public static final int textWatcher = 2131298222;

  public static final int text_input_end_icon = 2131298223;

  public static final int text_input_start_icon = 2131298224;

  public static final int text_view = 2131298225;

  public static final int text_view_crop = 2131298226;

  public static final int text_view_rotate = 2131298227;

  public static final int text_view_scale = 2131298228;

  public static final int textinput_counter = 2131298229;

  public static final int textinput_error = 2131298230;

  public static final int textinput_helper_text = 2131298231;

  public static final int textinput_placeholder = 2131298232;

  public static final int textinput_prefix_text = 2131298233;

  public static final int textinput_suffix_text = 2131298234;

  public static final int time = 2131298235;

  public static final int timer = 2131298236;

  public static final int title = 2131298237;

  public static final int titleDividerNoCustom = 2131298238;

  public static final int titleG3 = 2131298239;

  public static final int title_template = 2131298240;

  public static final int tittle_text = 2131298241;

  public static final int toggle = 2131298242;

  public static final int toolBarBonuses_animation_gold = 2131298243;

  public static final int toolBarBonuses_animation_view = 2131298244;

  public static final int toolBarBonuses_iv_new_tag = 2131298245;

  public static final int toolBarItem_iv_hint = 2131298246;

  public static final int toolBarItem_iv_icon = 2131298247;

  public static final int toolBarItem_iv_tab_hint = 2131298248;

  public static final int toolBarItem_lv_icon = 2131298249;

  public static final int toolBarItem_tv_tab = 2131298250;

  public static final int toolBar_iv_hint = 2131298251;

  /**
   * "toolbar" (2131298252) sorts after toolBar_iv_hint (2131298251) because 'B' (66) < 'b' (98).
   * These are two distinct prefixes that differ only in case.
   */
  public static final int toolbar = 2131298252;

  public static final int toolbar_iv_hint = 2131298253;

  public static final int toolbar_title = 2131298254;

  public static final int toolbar_tv_hint = 2131298255;

  public static final int top = 2131298256;

  public static final int topHtmlWord = 2131298257;

  public static final int topPanel = 2131298258;

  public static final int topUpItem_iv_arrow = 2131298259;

  public static final int topUpItem_iv_icon = 2131298260;

  public static final int topUpItem_rl_item = 2131298261;

  public static final int topUpItem_tv_description = 2131298262;

  public static final int topUpItem_tv_name = 2131298263;

  public static final int topUpItem_tv_value = 2131298264;

  public static final int top_bar_background = 2131298265;

  public static final int top_icon_funpay = 2131298266;

  public static final int top_icon_gash = 2131298267;

  public static final int top_icon_iwin = 2131298268;

  public static final int top_icon_mycard = 2131298269;

  public static final int top_iv_icon = 2131298270;

  public static final int top_rl_facaijin = 2131298271;

  public static final int top_tv_facaijin = 2131298272;

  public static final int top_tv_facaijin_text = 2131298273;

  public static final int top_tv_point = 2131298274;

  public static final int top_tv_point_full = 2131298275;

  public static final int top_tv_point_hosting = 2131298276;

  public static final int topbar_btn_back = 2131298277;

  public static final int topbar_btn_next = 2131298278;

  public static final int topbar_ll_back = 2131298279;

  public static final int topbar_rl_layout = 2131298280;

  public static final int topbar_rl_newLeftHint = 2131298281;

  public static final int topbar_rl_newRightHint = 2131298282;

  public static final int topbar_rl_topbarLayout = 2131298283;

  public static final int topbar_tv_count = 2131298284;

  public static final int topbar_tv_title = 2131298285;

  public static final int touch_outside = 2131298286;

  public static final int track_image_view = 2131298287;

  public static final int transferCenterItem_btn_agree = 2131298288;

  public static final int transferCenterItem_btn_cancel = 2131298289;

  public static final int transferCenterItem_tv_hintText = 2131298290;

  public static final int transferCenterItem_tv_nickname = 2131298291;

  public static final int transferCenterItem_tv_number = 2131298292;

  public static final int transferCenterItem_tv_point = 2131298293;

  public static final int transferCenterItem_tv_time = 2131298294;

  public static final int transferCenter_btn_confirm = 2131298295;

  public static final int transferCenter_btn_transfer = 2131298296;

  public static final int transferCenter_ll_btnLayout = 2131298297;

  public static final int transferCenter_ll_inLayout = 2131298298;

  public static final int transferCenter_ll_outLayout = 2131298299;

  public static final int transferCenter_lv_inList = 2131298300;

  public static final int transferCenter_lv_myList = 2131298301;

  public static final int transferCenter_lv_outList = 2131298302;

  public static final int transferCenter_tv_hint = 2131298303;

  public static final int transferCenter_tv_noRecord = 2131298304;

  public static final int transferCenter_tv_nobodyHint = 2131298305;

  public static final int transferConfirmDialog_btn_cancel = 2131298306;

  public static final int transferConfirmDialog_btn_confirm = 2131298307;

  public static final int transferConfirmDialog_iv_photo = 2131298308;

  public static final int transferConfirmDialog_iv_photoBackground = 2131298309;

  public static final int transferConfirmDialog_tv_appraisal = 2131298310;

  public static final int transferConfirmDialog_tv_appraisalTitle = 2131298311;

  public static final int transferConfirmDialog_tv_appraisalWarnningHint = 2131298312;

  public static final int transferConfirmDialog_tv_createDate = 2131298313;

  public static final int transferConfirmDialog_tv_level = 2131298314;

  public static final int transferConfirmDialog_tv_nickname = 2131298315;

  public static final int transferConfirmDialog_tv_point = 2131298316;

  public static final int transferConfirmDialog_tv_remind = 2131298317;

  public static final int transferConfirmDialog_tv_title = 2131298318;

  public static final int transferConfirmDialog_tv_vipLevel = 2131298319;

  public static final int transferDetailItem_tv_date = 2131298320;

  public static final int transferDetailItem_tv_memo = 2131298321;

  public static final int transferInfo_btn_roster = 2131298322;

  public static final int transferInfo_btn_submit = 2131298323;

  public static final int transferInfo_et_nickname = 2131298324;

  public static final int transferInfo_et_point = 2131298325;

  public static final int transferInfo_iv_check = 2131298326;

  public static final int transferInfo_ll_Layout = 2131298327;

  public static final int transferInfo_lockDetail_Layout = 2131298328;

  public static final int transferInfo_tv_appraisalWarnningHint = 2131298329;

  public static final int transferInfo_tv_count = 2131298330;

  public static final int transferInfo_tv_count_unit = 2131298331;

  public static final int transferInfo_tv_fee = 2131298332;

  public static final int transferInfo_tv_freePoint = 2131298333;

  public static final int transferInfo_tv_lockDate = 2131298334;

  public static final int transferInfo_tv_lockDetail = 2131298335;

  public static final int transferInfo_tv_lockPoint = 2131298336;

  public static final int transferInfo_tv_nickname = 2131298337;

  public static final int transferInfo_tv_quota = 2131298338;

  public static final int transferInfo_tv_quota_daily = 2131298339;

  public static final int transferInfo_tv_quota_unit = 2131298340;

  public static final int transferInfo_tv_transferHint = 2131298341;

  public static final int transferInfo_tv_transferHint2 = 2131298342;

  public static final int transferRecordItem_iv_arrow = 2131298343;

  public static final int transferRecordItem_tv_divider = 2131298344;

  public static final int transferRecordItem_tv_nickname = 2131298345;

  public static final int transferRecordItem_tv_number = 2131298346;

  public static final int transferRecordItem_tv_point = 2131298347;

  public static final int transferRecordItem_tv_status = 2131298348;

  public static final int transferRecordItem_tv_time = 2131298349;

  public static final int transferRecord_lv_list = 2131298350;

  public static final int transferRecord_tv_noRecord = 2131298351;

  public static final int transfer_btn_info = 2131298352;

  public static final int transfer_btn_record = 2131298353;

  public static final int transfer_lv_optionList = 2131298354;

  public static final int transferinfo_rl_nicknameBackground = 2131298355;

  public static final int transitionToEnd = 2131298356;

  public static final int transitionToStart = 2131298357;

  public static final int transition_current_scene = 2131298358;

  public static final int transition_layout_save = 2131298359;

  public static final int transition_position = 2131298360;

  public static final int transition_scene_layoutid_cache = 2131298361;

  public static final int transition_transform = 2131298362;

  public static final int treasureInfo_OpenEggBtn = 2131298363;

  public static final int treasureInfo_btn_close = 2131298364;

  public static final int treasureInfo_iv_imageUrl = 2131298365;

  public static final int treasureInfo_ll_dialog = 2131298366;

  public static final int treasureInfo_rl_Open = 2131298367;

  public static final int treasureInfo_rl_linkBtn = 2131298368;

  public static final int treasureInfo_tv_info = 2131298369;

  public static final int treasureInfo_tv_line = 2131298370;

  public static final int treasureTitle_btn_myGift = 2131298371;

  public static final int treasureTitle_btn_myTreasure = 2131298372;

  public static final int treasureTitle_btn_myVirtual = 2131298373;

  public static final int treasureTitle_iv_treasureArrow = 2131298374;

  public static final int treasureTitle_iv_treasureNew = 2131298375;

  public static final int triangle = 2131298376;

  /**
   * The tv-prefixed camel-case names (tvAcWarning through tvUserName, 2131298377 to 2131298425)
   * all come before tv_account_item at 2131298426, because uppercase letters sort below '_'.
   */
  public static final int tvAcWarning = 2131298377;

  public static final int tvAccount = 2131298378;

  public static final int tvBindNewAccountErrorHint = 2131298379;

  public static final int tvBuyButton = 2131298380;

  public static final int tvCardLevel = 2131298381;

  public static final int tvChatRoom = 2131298382;

  public static final int tvCheck = 2131298383;

  public static final int tvCheck1 = 2131298384;

  public static final int tvCheck2 = 2131298385;

  public static final int tvCheck3 = 2131298386;

  public static final int tvCheckPwd = 2131298387;

  public static final int tvCheckPwdWarning = 2131298388;

  public static final int tvContent = 2131298389;

  public static final int tvCountDownTimer = 2131298390;

  public static final int tvDialogMessage = 2131298391;

  public static final int tvDialogTitle = 2131298392;

  public static final int tvDisconnect = 2131298393;

  public static final int tvDownloadText = 2131298394;

  public static final int tvDownloadText2 = 2131298395;

  public static final int tvEndDate = 2131298396;

  public static final int tvFilter1 = 2131298397;

  public static final int tvFilter2 = 2131298398;

  public static final int tvFilter3 = 2131298399;

  public static final int tvFilter4 = 2131298400;

  public static final int tvFilter5 = 2131298401;

  public static final int tvFilter6 = 2131298402;

  public static final int tvFishGamePlayer = 2131298403;

  public static final int tvGameArea = 2131298404;

  public static final int tvGameCountDown = 2131298405;

  public static final int tvGiftItemClose = 2131298406;

  public static final int tvGiftItemName = 2131298407;

  public static final int tvGiftItemTitle = 2131298408;

  public static final int tvLimEventTime = 2131298409;

  public static final int tvLimitBuyAmount = 2131298410;

  public static final int tvPercent = 2131298411;

  public static final int tvPlayerName = 2131298412;

  public static final int tvPlayerScore = 2131298413;

  public static final int tvPoint = 2131298414;

  public static final int tvProgress = 2131298415;

  public static final int tvProgressMessage = 2131298416;

  public static final int tvPwd = 2131298417;

  public static final int tvPwdWarning = 2131298418;

  public static final int tvRedundantHint = 2131298419;

  public static final int tvTitle = 2131298420;

  public static final int tvTreasureItemCount = 2131298421;

  public static final int tvTreasureItemDescription = 2131298422;

  public static final int tvTreasureItemTime = 2131298423;

  public static final int tvTreasureItemTitle = 2131298424;

  public static final int tvUserName = 2131298425;

  public static final int tv_account_item = 2131298426;

  public static final int tv_content = 2131298427;

  public static final int tv_date = 2131298428;

  public static final int tv_distribute = 2131298429;

  public static final int tv_info_list_content = 2131298430;

  public static final int tv_info_list_title = 2131298431;

  public static final int tv_info_prompt = 2131298432;

  public static final int tv_info_top_date = 2131298433;

  public static final int tv_info_top_desc = 2131298434;

  public static final int tv_item = 2131298435;

  public static final int tv_list_title = 2131298436;

  public static final int tv_nickname = 2131298437;

  public static final int tv_prompt = 2131298438;

  public static final int tv_time = 2131298439;

  public static final int ucrop = 2131298440;

  public static final int ucrop_frame = 2131298441;

  public static final int ucrop_photobox = 2131298442;

  public static final int unchecked = 2131298443;

  public static final int uniform = 2131298444;

  public static final int unknown = 2131298445;

  public static final int unlabeled = 2131298446;

  public static final int up = 2131298447;

  public static final int upgrade_card_btn_close = 2131298448;

  public static final int upgrade_card_iv_bg = 2131298449;

  public static final int upgrade_card_iv_content = 2131298450;

  public static final int upgrade_card_iv_title = 2131298451;

  public static final int useLogo = 2131298452;

  public static final int userItem_btn_add_friend = 2131298453;

  public static final int userItem_btn_blacklist = 2131298454;

  public static final int userItem_btn_delete_friend = 2131298455;

  public static final int userItem_btn_remove_friend = 2131298456;

  public static final int userItem_iv_Icon = 2131298457;

  public static final int userItem_iv_arrow = 2131298458;

  public static final int userItem_iv_check = 2131298459;

  public static final int userItem_iv_smallIcon = 2131298460;

  public static final int userItem_ll_back = 2131298461;

  public static final int userItem_ll_front = 2131298462;

  public static final int userItem_ll_inviteLayout = 2131298463;

  public static final int userItem_tv_full_title = 2131298464;

  public static final int userItem_tv_invite = 2131298465;

  public static final int userItem_tv_subTitle = 2131298466;

  public static final int userItem_tv_title = 2131298467;

  public static final int userItem_tv_type = 2131298468;

  /**
   * vBackIcon through vTopBarBg (2131298469 to 2131298496) precede v_background at 2131298497,
   * again because uppercase letters sort below '_'.
   */
  public static final int vBackIcon = 2131298469;

  public static final int vBg = 2131298470;

  public static final int vContentBg = 2131298471;

  public static final int vDialogBg = 2131298472;

  public static final int vEtAccountBg = 2131298473;

  public static final int vEtCheckPwdBg = 2131298474;

  public static final int vEtPwdBg = 2131298475;

  public static final int vFishGamePlayerBg = 2131298476;

  public static final int vFishLobbyActivityFrame = 2131298477;

  public static final int vFishLobbyBonusIcon = 2131298478;

  public static final int vFishLobbyGameFrame = 2131298479;

  public static final int vGameCoin = 2131298480;

  public static final int vGameMaintain = 2131298481;

  public static final int vGamingIcon = 2131298482;

  public static final int vGrandJpValue = 2131298483;

  public static final int vJpBg = 2131298484;

  public static final int vJpValue = 2131298485;

  public static final int vLaugbeBg = 2131298486;

  public static final int vLaugbeIcon = 2131298487;

  public static final int vLine = 2131298488;

  public static final int vMajorJpValue = 2131298489;

  public static final int vMiniJpValue = 2131298490;

  public static final int vOpActivityExpandBg = 2131298491;

  public static final int vPopupWindowBg = 2131298492;

  public static final int vRoot = 2131298493;

  public static final int vShadow = 2131298494;

  public static final int vTitleBg = 2131298495;

  public static final int vTopBarBg = 2131298496;

  public static final int v_background = 2131298497;

  public static final int v_bg = 2131298498;

  public static final int v_distribute = 2131298499;

  public static final int vertical_only = 2131298500;

  public static final int video_btn = 2131298501;

  public static final int view01 = 2131298502;

  public static final int viewPager = 2131298503;

  public static final int view_offset_helper = 2131298504;

  public static final int view_overlay = 2131298505;

  public static final int view_transition = 2131298506;

  public static final int view_tree_lifecycle_owner = 2131298507;

  public static final int view_tree_saved_state_registry_owner = 2131298508;

  public static final int view_tree_view_model_store_owner = 2131298509;

  public static final int vipLevelChangeDialog_tv_message = 2131298510;

  public static final int visible = 2131298511;

  public static final int visible_removing_fragment_view_tag = 2131298512;

  public static final int visual_prize_iv_count = 2131298513;

  public static final int visual_prize_iv_icon = 2131298514;

  public static final int visual_prize_tv_count = 2131298515;

  public static final int visual_prize_tv_date = 2131298516;

  public static final int visual_prize_tv_name = 2131298517;

  public static final int webviewDialog_btn_close = 2131298518;

  public static final int webviewDialog_iv_topbar = 2131298519;

  public static final int webviewDialog_rl_bg = 2131298520;

  public static final int webviewDialog_rl_bgLayout = 2131298521;

  public static final int webviewDialog_tv_title = 2131298522;

  public static final int webviewDialog_wv_webView = 2131298523;

  public static final int webview_op = 2131298524;

  public static final int webview_op_tv_networkErr = 2131298525;

  public static final int webview_wv_view = 2131298526;

  public static final int west = 2131298527;

  public static final int wheel_btn_center = 2131298528;

  public static final int wheel_btn_left = 2131298529;

  public static final int wheel_btn_right = 2131298530;

  public static final int wheel_item = 2131298531;

  public static final int wheel_iv_line = 2131298532;

  public static final int wheel_ll_btnLayout = 2131298533;

  public static final int wheel_rl_closeLayout = 2131298534;

  public static final int wheel_wv_center = 2131298535;

  public static final int wheel_wv_left = 2131298536;

  public static final int wheel_wv_right = 2131298537;

  public static final int wide = 2131298538;

  public static final int withText = 2131298539;

  public static final int withinBounds = 2131298540;

  public static final int wrap = 2131298541;

  public static final int wrap_content = 2131298542;

  public static final int wrap_content_constrained = 2131298543;

  public static final int wrapper_controls = 2131298544;

  public static final int wrapper_reset_rotate = 2131298545;

  public static final int wrapper_rotate_by_angle = 2131298546;

  public static final int wrapper_states = 2131298547;

  /**
   * x_left (2131298548) and x_right (2131298549) precede xlistview_* because "x_" compares '_'
   * (95) < 'l' (108).
   */
  public static final int x_left = 2131298548;

  public static final int x_right = 2131298549;

  public static final int xlistview_footer_content = 2131298550;

  public static final int xlistview_footer_hint_textview = 2131298551;

  public static final int xlistview_footer_progressbar = 2131298552;

  public static final int xlistview_header_arrow = 2131298553;

  public static final int xlistview_header_content = 2131298554;

  public static final int xlistview_header_hint_textview = 2131298555;

  public static final int xlistview_header_progressbar = 2131298556;

  public static final int xlistview_header_text = 2131298557;

  public static final int xlistview_header_time = 2131298558;

  /**
   * This is the highest value in the table, 2131298559, which is 2303 above the lowest
   * (2131296256). Any identifier placed after it in character order would take 2131298560.
   */
  public static final int zero_corner_chip = 2131298559;
}
