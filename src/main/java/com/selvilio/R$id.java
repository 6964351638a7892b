/*
 * Declares 2371 int constants, one per name, whose values rise by exactly one from 0x7f090000 to
 * 0x7f090942 in the same order as the names, and the names are sorted by raw character code. Each
 * value is therefore the base 0x7f090000 plus the count of names that sort ahead of it. The class
 * holds no state and no methods, so there is no call order to respect. Every field is static final
 * with a constant initializer, so Java copies the literal into any class that reads it, and a
 * changed value reaches that class only when it is recompiled. Inserting or removing a name in its
 * sorted place shifts the value of every name after it by one.
 */
package com.selvilio;

/** Application-level resource IDs. */
public final class R$id {
  /**
   * In the platform's resource ID layout each int packs three fields: the top byte 0x7f is the
   * package, the next byte 0x09 is the resource type, and the low 16 bits are the entry. ALT holds
   * entry 0, so its value is 0x7f090000, which is 2131296256 in decimal. The top bit is clear
   * because 0x7f is below 0x80, so this and every later value is a positive int and signed
   * comparison matches hex order.
   */
  public static final int ALT = 0x7f090000;

  /**
   * After the shared prefix, 'E' (0x45) is below 'S' (0x53), so BOTTOM_END takes entry 1
   * (2131296257) and BOTTOM_START entry 2. No two fields here share a value, so any group of them
   * can appear together as case labels in one switch statement without a duplicate-label compile
   * error.
   */
  public static final int BOTTOM_END = 0x7f090001;

  public static final int BOTTOM_START = 0x7f090002;

  /**
   * Names are ordered by character code, not case-insensitively. 'T' (0x54) in CTRL is below 'r'
   * (0x72) in CropOverlayView, so CTRL takes entry 3, even though a dictionary order would put
   * Crop first.
   */
  public static final int CTRL = 0x7f090003;

  /**
   * Entry 4, which is 2131296260. CropProgressBar follows at entry 5 because, after the shared
   * "Crop", 'O' (0x4f) is below 'P' (0x50).
   */
  public static final int CropOverlayView = 0x7f090004;

  public static final int CropProgressBar = 0x7f090005;

  /**
   * A name that is a whole prefix of another sorts ahead of it, so Emoji (entry 6) comes before
   * Emoji_Editor_fragment_container (entry 7). Java identifiers are case-sensitive, so this field
   * is separate from lowercase emoji at 0x7f090258, which is 594 entries later. Using one in place
   * of the other still compiles but gives a different ID.
   */
  public static final int Emoji = 0x7f090006;

  public static final int Emoji_Editor_fragment_container = 0x7f090007;

  /**
   * FUNCTION takes entry 8 and Feature entry 9 because the second character 'U' (0x55) is an
   * uppercase code below 'e' (0x65). All-caps and mixed-case names therefore interleave by code
   * point rather than by word.
   */
  public static final int FUNCTION = 0x7f090008;

  public static final int Feature = 0x7f090009;

  /**
   * Gallery_image and Gallery_image_sticker are entries 10 and 11 (0x0a and 0x0b) under the prefix
   * rule. The first value is 0x7f09000a, which is 2131296266.
   */
  public static final int Gallery_image = 0x7f09000a;

  public static final int Gallery_image_sticker = 0x7f09000b;

  public static final int ImageView_image = 0x7f09000c;

  /**
   * Entry 13 (0x0d). The lowercase-initial linearLayout at 0x7f09042c is a separate field, 1055
   * entries later. Only the case of the first letter tells the two apart.
   */
  public static final int LinearLayout = 0x7f09000d;

  public static final int META = 0x7f09000e;

  /**
   * This name follows META (entry 14) because, after 'M', 'E' (0x45) is below 'u' (0x75). It takes
   * entry 0x0f, which is 15.
   */
  public static final int Music_Chooser_fragment_container = 0x7f09000f;

  public static final int NO_DEBUG = 0x7f090010;

  public static final int Picker_fragment_container = 0x7f090011;

  /**
   * The four Radio names are ordered first on 'B' (0x42) before 'L' (0x4c), then on the trailing
   * 'f' before 'm'. That gives entries 0x12 to 0x15, or 18 to 21.
   */
  public static final int RadioButton_f = 0x7f090012;

  public static final int RadioButton_m = 0x7f090013;

  public static final int RadioLayout_f = 0x7f090014;

  public static final int RadioLayout_m = 0x7f090015;

  public static final int SHIFT = 0x7f090016;

  /**
   * SHIFT (entry 22) comes before the SHOW_ group because 'I' is below 'O'. Inside the group, ALL
   * comes before PATH ('A' < 'P'), and PATH before PROGRESS ('A' < 'R'), giving entries 23, 24 and
   * 25.
   */
  public static final int SHOW_ALL = 0x7f090017;

  public static final int SHOW_PATH = 0x7f090018;

  public static final int SHOW_PROGRESS = 0x7f090019;

  public static final int SYM = 0x7f09001a;

  /**
   * TOP_END (entry 27) comes before TOP_START (entry 28) on 'E' < 'S'. Both come before Template
   * because 'O' (0x4f) is an uppercase code below 'e' (0x65).
   */
  public static final int TOP_END = 0x7f09001b;

  public static final int TOP_START = 0x7f09001c;

  /**
   * Entry 29. This field is distinct from lowercase template at 0x7f09076b, which is entry 1899.
   * The two IDs differ by 1870, so mixing them up changes the number silently.
   */
  public static final int Template = 0x7f09001d;

  /**
   * Entry 30 comes after Template on 'e' < 'i'. Lowercase title is a separate field at 0x7f09085d,
   * entry 2141, which is 2111 entries further on.
   */
  public static final int Title = 0x7f09001e;

  /**
   * Entry 31 (0x1f) ends the run of names that begin with an uppercase letter. Uppercase codes
   * 0x41 to 0x5a all sort below lowercase ones, so these 32 names fill entries 0 to 31. Adding
   * another uppercase-initial name would push every lowercase-initial value up by one.
   */
  public static final int Video_Editor_fragment_container = 0x7f09001f;

  /**
   * First lowercase-initial name, at entry 32 (0x20), which is 2131296288 in decimal. An
   * identifier starting with '_' (0x5f) would slot in between the uppercase run and this name,
   * because the underscore's code lies between the two letter ranges.
   */
  public static final int accelerate = 0x7f090020;

  /**
   * The 'a' of action is below the 'c' of custom, so this single name takes entry 33. It comes
   * before all 32 accessibility_custom_action_ names, which fill entries 34 to 65.
   */
  public static final int accessibility_action_clickable_span = 0x7f090021;

  /**
   * Entry 34 (0x22) is the start of the numbered series. Its neighbours are not in numeric order,
   * as the next names show.
   */
  public static final int accessibility_custom_action_0 = 0x7f090022;

  public static final int accessibility_custom_action_1 = 0x7f090023;

  /**
   * Digit suffixes compare as text, not as numbers. After _1 (entry 35) come _10 through _19
   * (entries 36 to 45), and only then _2 at entry 46. Adding n to the value of _0 therefore
   * reaches the field with suffix n only for n of 0 or 1. For example, 0x7f090022 + 2 is
   * 0x7f090024, which is _10, not _2.
   */
  public static final int accessibility_custom_action_10 = 0x7f090024;

  public static final int accessibility_custom_action_11 = 0x7f090025;

  public static final int accessibility_custom_action_12 = 0x7f090026;

  public static final int accessibility_custom_action_13 = 0x7f090027;

  public static final int accessibility_custom_action_14 = 0x7f090028;

  public static final int accessibility_custom_action_15 = 0x7f090029;

  public static final int accessibility_custom_action_16 = 0x7f09002a;

  public static final int accessibility_custom_action_17 = 0x7f09002b;

  public static final int accessibility_custom_action_18 = 0x7f09002c;

  public static final int accessibility_custom_action_19 = 0x7f09002d;

  /**
   * Entry 46 (0x2e). Suffixes _20 to _29 then fill entries 47 to 56, before _3 at entry 57.
   */
  public static final int accessibility_custom_action_2 = 0x7f09002e;

  public static final int accessibility_custom_action_20 = 0x7f09002f;

  public static final int accessibility_custom_action_21 = 0x7f090030;

  public static final int accessibility_custom_action_22 = 0x7f090031;

  public static final int accessibility_custom_action_23 = 0x7f090032;

  public static final int accessibility_custom_action_24 = 0x7f090033;

  public static final int accessibility_custom_action_25 = 0x7f090034;

  public static final int accessibility_custom_action_26 = 0x7f090035;

  public static final int accessibility_custom_action_27 = 0x7f090036;

  public static final int accessibility_custom_action_28 = 0x7f090037;

  public static final int accessibility_custom_action_29 = 0x7f090038;

  public static final int accessibility_custom_action_3 = 0x7f090039;

  /**
   * Entry 58 (0x3a). _31 at entry 59 is the highest suffix in the series, and _4 follows at entry
   * 60 because "4" compares above "31" on its first digit.
   */
  public static final int accessibility_custom_action_30 = 0x7f09003a;

  public static final int accessibility_custom_action_31 = 0x7f09003b;

  public static final int accessibility_custom_action_4 = 0x7f09003c;

  public static final int accessibility_custom_action_5 = 0x7f09003d;

  public static final int accessibility_custom_action_6 = 0x7f09003e;

  public static final int accessibility_custom_action_7 = 0x7f09003f;

  public static final int accessibility_custom_action_8 = 0x7f090040;

  /**
   * Entry 65 (0x41) ends the series because '9' is the highest digit code. From 65 - 34 + 1, the
   * series holds 32 names, suffixes 0 through 31.
   */
  public static final int accessibility_custom_action_9 = 0x7f090041;

  /**
   * Entry 66 (0x42) follows the accessibility names because, after "acc", 'o' (0x6f) is above 'e'
   * (0x65).
   */
  public static final int accountbalance = 0x7f090042;

  /**
   * Digits (0x30 to 0x39) sort below uppercase letters and the underscore. So action0 to action9
   * take entries 67 to 76 (0x43 to 0x4c), ahead of actionDown at 77.
   */
  public static final int action0 = 0x7f090043;

  public static final int action1 = 0x7f090044;

  public static final int action2 = 0x7f090045;

  public static final int action3 = 0x7f090046;

  public static final int action4 = 0x7f090047;

  public static final int action5 = 0x7f090048;

  public static final int action6 = 0x7f090049;

  public static final int action7 = 0x7f09004a;

  public static final int action8 = 0x7f09004b;

  public static final int action9 = 0x7f09004c;

  /**
   * Entry 77. actionDownUp follows at 78 under the prefix rule, and actionUp at 79 because 'D' is
   * below 'U'.
   */
  public static final int actionDown = 0x7f09004d;

  public static final int actionDownUp = 0x7f09004e;

  public static final int actionUp = 0x7f09004f;

  /**
   * The underscore (0x5f) sorts above every uppercase letter, so the action_ names begin here at
   * entry 80 (0x50), right after actionUp at 79.
   */
  public static final int action_bar = 0x7f090050;

  public static final int action_bar_activity_content = 0x7f090051;

  public static final int action_bar_container = 0x7f090052;

  public static final int action_bar_root = 0x7f090053;

  public static final int action_bar_spinner = 0x7f090054;

  public static final int action_bar_subtitle = 0x7f090055;

  public static final int action_bar_title = 0x7f090056;

  public static final int action_container = 0x7f090057;

  public static final int action_container_sv = 0x7f090058;

  public static final int action_context_bar = 0x7f090059;

  public static final int action_divider = 0x7f09005a;

  public static final int action_diysearch = 0x7f09005b;

  public static final int action_image = 0x7f09005c;

  public static final int action_layout = 0x7f09005d;

  public static final int action_menu_divider = 0x7f09005e;

  public static final int action_menu_presenter = 0x7f09005f;

  public static final int action_mode_bar = 0x7f090060;

  public static final int action_mode_bar_stub = 0x7f090061;

  public static final int action_mode_close_button = 0x7f090062;

  public static final int action_recycler = 0x7f090063;

  public static final int action_search = 0x7f090064;

  public static final int action_text = 0x7f090065;

  /**
   * Lowercase letters sort above '_', so this name (entry 102, 0x66) comes after action_text
   * (entry 101, 0x65) rather than among the action_ names.
   */
  public static final int actionmenucontainer = 0x7f090066;

  public static final int actions = 0x7f090067;

  public static final int actionui = 0x7f090068;

  public static final int active = 0x7f090069;

  public static final int activity_chooser_view_content = 0x7f09006a;

  public static final int activity_content = 0x7f09006b;

  public static final int ad_ly = 0x7f09006c;

  public static final int adcontainer = 0x7f09006d;

  /**
   * Entry 110 (0x6e). It follows adcontainer because 'c' is below 'd'. ad_ly comes before both
   * because '_' is below 'c'.
   */
  public static final int add = 0x7f09006e;

  public static final int add_bg = 0x7f09006f;

  public static final int add_blank_bg = 0x7f090070;

  public static final int add_first = 0x7f090071;

  public static final int add_foreground = 0x7f090072;

  public static final int add_layer = 0x7f090073;

  public static final int add_new_range = 0x7f090074;

  public static final int add_region = 0x7f090075;

  public static final int add_second = 0x7f090076;

  /**
   * 'c' (0x63) is above '_', so addcolor (entry 119) comes after add_second (entry 118), the last
   * name of the add_ group.
   */
  public static final int addcolor = 0x7f090077;

  public static final int added_body = 0x7f090078;

  public static final int added_list = 0x7f090079;

  public static final int added_ly = 0x7f09007a;

  public static final int added_mask_body = 0x7f09007b;

  public static final int added_scope_body = 0x7f09007c;

  public static final int added_shape_body = 0x7f09007d;

  public static final int addedpics = 0x7f09007e;

  public static final int addfont_remind = 0x7f09007f;

  public static final int addgroup = 0x7f090080;

  public static final int adjust = 0x7f090081;

  public static final int adjust_height = 0x7f090082;

  public static final int adjust_width = 0x7f090083;

  public static final int adview_Ly = 0x7f090084;

  public static final int af = 0x7f090085;

  public static final int album_ly = 0x7f090086;

  public static final int alertTitle = 0x7f090087;

  public static final int align_center = 0x7f090088;

  public static final int align_end = 0x7f090089;

  public static final int align_left = 0x7f09008a;

  public static final int align_right = 0x7f09008b;

  public static final int align_start = 0x7f09008c;

  public static final int align_text = 0x7f09008d;

  public static final int aligned = 0x7f09008e;

  public static final int alignstyle_ly = 0x7f09008f;

  public static final int alipayaccount = 0x7f090090;

  public static final int all = 0x7f090091;

  /**
   * Entry 146. all (entry 145) is a prefix and comes first. allStates comes before allothers
   * (entry 147) because 'S' (0x53) is below 'o' (0x6f).
   */
  public static final int allStates = 0x7f090092;

  public static final int allothers = 0x7f090093;

  public static final int allothersides = 0x7f090094;

  public static final int alpha_bar = 0x7f090095;

  public static final int alpha_change_ly = 0x7f090096;

  public static final int alpha_ly = 0x7f090097;

  public static final int alpha_seekBar = 0x7f090098;

  public static final int alpha_text = 0x7f090099;

  public static final int always = 0x7f09009a;

  public static final int animateToEnd = 0x7f09009b;

  public static final int animateToStart = 0x7f09009c;

  public static final int animate_cata = 0x7f09009d;

  public static final int animate_path_text = 0x7f09009e;

  public static final int animation = 0x7f09009f;

  public static final int animation_body = 0x7f0900a0;

  public static final int animation_btn_help = 0x7f0900a1;

  public static final int animation_btn_ok = 0x7f0900a2;

  public static final int animation_marker = 0x7f0900a3;

  public static final int animation_redo = 0x7f0900a4;

  public static final int animation_title = 0x7f0900a5;

  public static final int animation_top = 0x7f0900a6;

  public static final int animation_undo = 0x7f0900a7;

  public static final int antiClockwise = 0x7f0900a8;

  public static final int anticipate = 0x7f0900a9;

  public static final int app_feature_bottom = 0x7f0900aa;

  public static final int app_feature_center = 0x7f0900ab;

  public static final int appvip = 0x7f0900ac;

  public static final int appwidget_id = 0x7f0900ad;

  public static final int arc = 0x7f0900ae;

  public static final int arrange_bt = 0x7f0900af;

  public static final int arrange_ly = 0x7f0900b0;

  public static final int asConfigured = 0x7f0900b1;

  /**
   * The six aspectRatio_ digit names fill entries 178 to 183 (0xb2 to 0xb7), ordered by their
   * first differing character. aspectRatio_9_16 comes last because '9' is above '5', whatever the
   * ratios' sizes. aspectRatio_ly (184) and aspectRatio_self (185) follow because lowercase is
   * above every digit.
   */
  public static final int aspectRatio_1_1 = 0x7f0900b2;

  public static final int aspectRatio_2_3 = 0x7f0900b3;

  public static final int aspectRatio_3_4 = 0x7f0900b4;

  public static final int aspectRatio_4_5 = 0x7f0900b5;

  public static final int aspectRatio_5_7 = 0x7f0900b6;

  public static final int aspectRatio_9_16 = 0x7f0900b7;

  public static final int aspectRatio_ly = 0x7f0900b8;

  public static final int aspectRatio_self = 0x7f0900b9;

  public static final int assist_container1 = 0x7f0900ba;

  public static final int assist_view = 0x7f0900bb;

  public static final int async = 0x7f0900bc;

  public static final int audio_itemlist = 0x7f0900bd;

  public static final int audioeffect = 0x7f0900be;

  public static final int audioeffect_container = 0x7f0900bf;

  public static final int author_icon = 0x7f0900c0;

  public static final int auto = 0x7f0900c1;

  public static final int autoComplete = 0x7f0900c2;

  public static final int autoCompleteToEnd = 0x7f0900c3;

  public static final int autoCompleteToStart = 0x7f0900c4;

  public static final int auto_play_container = 0x7f0900c5;

  public static final int avi_loading = 0x7f0900c6;

  public static final int avoscloud_feedback_content = 0x7f0900c7;

  public static final int avoscloud_feedback_image = 0x7f0900c8;

  public static final int avoscloud_feedback_timestamp = 0x7f0900c9;

  /**
   * Entry 202 (0xca). The back family shows the usual order: back2 to back5 (203 to 206), then
   * backBt (207), then back_bt and back_bt2 to back_bt9 (208 to 216), then backface at 217.
   */
  public static final int back = 0x7f0900ca;

  public static final int back2 = 0x7f0900cb;

  public static final int back3 = 0x7f0900cc;

  public static final int back4 = 0x7f0900cd;

  public static final int back5 = 0x7f0900ce;

  /**
   * backBt (0xcf) and back_bt (0xd0) are adjacent entries. They differ only by case and an
   * underscore, and they give two distinct IDs.
   */
  public static final int backBt = 0x7f0900cf;

  public static final int back_bt = 0x7f0900d0;

  public static final int back_bt2 = 0x7f0900d1;

  public static final int back_bt3 = 0x7f0900d2;

  public static final int back_bt4 = 0x7f0900d3;

  public static final int back_bt5 = 0x7f0900d4;

  public static final int back_bt6 = 0x7f0900d5;

  public static final int back_bt7 = 0x7f0900d6;

  public static final int back_bt8 = 0x7f0900d7;

  public static final int back_bt9 = 0x7f0900d8;

  /**
   * Entry 217 (0xd9). It is placed after back_bt9 because 'f' is above '_', not because of any
   * grouping by meaning.
   */
  public static final int backface = 0x7f0900d9;

  public static final int background = 0x7f0900da;

  public static final int background_action = 0x7f0900db;

  public static final int background_image = 0x7f0900dc;

  public static final int baidu_search_view = 0x7f0900dd;

  public static final int bannerContainer = 0x7f0900de;

  public static final int barcontainer = 0x7f0900df;

  public static final int barrier = 0x7f0900e0;

  public static final int baseline = 0x7f0900e1;

  public static final int batchdiy_id = 0x7f0900e2;

  public static final int batchdiy_input_head_id = 0x7f0900e3;

  public static final int batchdiy_input_id = 0x7f0900e4;

  public static final int beginOnFirstDraw = 0x7f0900e5;

  public static final int beginning = 0x7f0900e6;

  public static final int bestChoice = 0x7f0900e7;

  public static final int bg = 0x7f0900e8;

  public static final int bg_add = 0x7f0900e9;

  public static final int bg_brush_bt = 0x7f0900ea;

  public static final int bg_brush_bt_ry = 0x7f0900eb;

  public static final int bg_color_seekbar1 = 0x7f0900ec;

  public static final int bg_color_seekbar2 = 0x7f0900ed;

  public static final int bg_color_seekbar_ly = 0x7f0900ee;

  public static final int bg_firstShow = 0x7f0900ef;

  public static final int bg_frame_listview = 0x7f0900f0;

  public static final int bg_view = 0x7f0900f1;

  public static final int bkcolor = 0x7f0900f2;

  public static final int black_bt = 0x7f0900f3;

  public static final int black_bt_ly = 0x7f0900f4;

  public static final int blank_top = 0x7f0900f5;

  public static final int block = 0x7f0900f6;

  public static final int blocking = 0x7f0900f7;

  public static final int bm_banner = 0x7f0900f8;

  public static final int body_onekey_id = 0x7f0900f9;

  public static final int bold = 0x7f0900fa;

  public static final int bottom = 0x7f0900fb;

  public static final int bottom_container = 0x7f0900fc;

  public static final int bottom_select = 0x7f0900fd;

  public static final int bottom_select_ly = 0x7f0900fe;

  public static final int bottom_toolbar = 0x7f0900ff;

  public static final int bottomborder = 0x7f090100;

  public static final int bottomlayer_ly = 0x7f090101;

  public static final int bounce = 0x7f090102;

  public static final int bounceBoth = 0x7f090103;

  public static final int bounceEnd = 0x7f090104;

  public static final int bounceStart = 0x7f090105;

  public static final int brag_image = 0x7f090106;

  public static final int bragimage_ly = 0x7f090107;

  public static final int bragimage_parameter = 0x7f090108;

  public static final int bragmaker_toolbar = 0x7f090109;

  public static final int bragtext_parameter = 0x7f09010a;

  public static final int browser_actions_header_text = 0x7f09010b;

  public static final int browser_actions_menu_item_icon = 0x7f09010c;

  public static final int browser_actions_menu_item_text = 0x7f09010d;

  public static final int browser_actions_menu_items = 0x7f09010e;

  public static final int browser_actions_menu_view = 0x7f09010f;

  public static final int brush_bt = 0x7f090110;

  public static final int brush_bt_ry = 0x7f090111;

  public static final int bs = 0x7f090112;

  public static final int btCut = 0x7f090113;

  public static final int btSave = 0x7f090114;

  public static final int btn_cancel = 0x7f090115;

  public static final int btn_cancel2 = 0x7f090116;

  public static final int btn_cutter_sure = 0x7f090117;

  public static final int btn_help = 0x7f090118;

  public static final int btn_next = 0x7f090119;

  public static final int btn_ok = 0x7f09011a;

  public static final int btn_play = 0x7f09011b;

  public static final int btn_publish_comment = 0x7f09011c;

  public static final int btn_setting = 0x7f09011d;

  public static final int btn_update = 0x7f09011e;

  public static final int butt = 0x7f09011f;

  /**
   * Entry 288 (0x120). The button family shows the whole ordering used in this class. butt comes
   * first as a prefix, then button itself, then digits (button3, button4), then uppercase
   * (buttonAboveText, buttonPanel), then '_' (button_clear), and finally lowercase
   * (buttoncontainer at entry 294).
   */
  public static final int button = 0x7f090120;

  public static final int button3 = 0x7f090121;

  public static final int button4 = 0x7f090122;

  public static final int buttonAboveText = 0x7f090123;

  public static final int buttonPanel = 0x7f090124;

  public static final int button_clear = 0x7f090125;

  public static final int buttoncontainer = 0x7f090126;

  public static final int buy_for_non_vip = 0x7f090127;

  public static final int buy_for_non_vip_text = 0x7f090128;

  public static final int buy_for_vip = 0x7f090129;

  public static final int buy_for_vip_text = 0x7f09012a;

  public static final int buycontainer = 0x7f09012b;

  public static final int buyvip = 0x7f09012c;

  public static final int buyvipcontainer = 0x7f09012d;

  public static final int ca = 0x7f09012e;

  public static final int cache_measures = 0x7f09012f;

  public static final int camera_image = 0x7f090130;

  public static final int camera_image_sticker = 0x7f090131;

  public static final int cancel = 0x7f090132;

  public static final int cancelTx = 0x7f090133;

  public static final int cancel_action = 0x7f090134;

  public static final int cancel_button = 0x7f090135;

  public static final int cancel_text = 0x7f090136;

  public static final int cardView = 0x7f090137;

  public static final int card_bottom_layout = 0x7f090138;

  public static final int card_head_id = 0x7f090139;

  public static final int card_head_layout = 0x7f09013a;

  public static final int card_image_view = 0x7f09013b;

  public static final int card_top_layout = 0x7f09013c;

  public static final int card_view = 0x7f09013d;

  public static final int carryVelocity = 0x7f09013e;

  public static final int cata_container = 0x7f09013f;

  public static final int catagory_list = 0x7f090140;

  public static final int category_button = 0x7f090141;

  public static final int category_layout = 0x7f090142;

  public static final int category_list = 0x7f090143;

  public static final int cencel = 0x7f090144;

  public static final int center = 0x7f090145;

  public static final int centerCrop = 0x7f090146;

  public static final int centerInside = 0x7f090147;

  public static final int center_horizontal = 0x7f090148;

  public static final int center_vertical = 0x7f090149;

  public static final int chain = 0x7f09014a;

  public static final int chains = 0x7f09014b;

  public static final int change_height = 0x7f09014c;

  public static final int change_height_image = 0x7f09014d;

  public static final int chargemode_container = 0x7f09014e;

  /**
   * Entry 335 (0x14f). The all-lowercase checkbox is a separate field at entry 338 (0x152).
   * checkBox3 and checkBox_anitialias sit between the two, so the values differ by 3.
   */
  public static final int checkBox = 0x7f09014f;

  public static final int checkBox3 = 0x7f090150;

  public static final int checkBox_anitialias = 0x7f090151;

  public static final int checkbox = 0x7f090152;

  public static final int checked = 0x7f090153;

  public static final int children_commentlist = 0x7f090154;

  public static final int chinese = 0x7f090155;

  public static final int chinese_tw = 0x7f090156;

  public static final int choice_picture = 0x7f090157;

  public static final int choose_color = 0x7f090158;

  public static final int choose_image_fragment_container = 0x7f090159;

  public static final int choose_text = 0x7f09015a;

  public static final int choose_text_recyclerView = 0x7f09015b;

  public static final int choosepic = 0x7f09015c;

  public static final int chronometer = 0x7f09015d;

  public static final int circle = 0x7f09015e;

  public static final int circle_center = 0x7f09015f;

  public static final int circleprogress = 0x7f090160;

  public static final int clear = 0x7f090161;

  public static final int clearHistoryButton = 0x7f090162;

  public static final int clearInputBtnIv = 0x7f090163;

  public static final int clear_bt = 0x7f090164;

  public static final int clear_image = 0x7f090165;

  public static final int clear_text = 0x7f090166;

  public static final int clearall = 0x7f090167;

  public static final int clickinvitationcode = 0x7f090168;

  public static final int clip_horizontal = 0x7f090169;

  public static final int clip_vertical = 0x7f09016a;

  public static final int clockwise = 0x7f09016b;

  public static final int clone_mask = 0x7f09016c;

  public static final int clone_shape = 0x7f09016d;

  public static final int close = 0x7f09016e;

  public static final int close_bt = 0x7f09016f;

  public static final int closest = 0x7f090170;

  /**
   * Entry 369 (0x171). It sorts before color because, after "col", 'l' is below 'o'. The case of
   * later letters plays no part once an earlier character differs.
   */
  public static final int collapseActionView = 0x7f090171;

  public static final int color = 0x7f090172;

  public static final int color_alpha_seekbar = 0x7f090173;

  public static final int color_bar = 0x7f090174;

  public static final int color_bt = 0x7f090175;

  public static final int color_layout = 0x7f090176;

  public static final int color_ly = 0x7f090177;

  public static final int color_range_seekbar = 0x7f090178;

  public static final int color_recycle = 0x7f090179;

  public static final int color_recyclerView = 0x7f09017a;

  public static final int color_text = 0x7f09017b;

  public static final int colorcutout = 0x7f09017c;

  public static final int colorhead = 0x7f09017d;

  public static final int colorimage = 0x7f09017e;

  public static final int colorlimit = 0x7f09017f;

  public static final int colorpick = 0x7f090180;

  public static final int colour_image_mode = 0x7f090181;

  public static final int colour_image_remind = 0x7f090182;

  public static final int commentCount = 0x7f090183;

  public static final int comment_act_container = 0x7f090184;

  public static final int comment_act_dialog_container = 0x7f090185;

  public static final int comment_item = 0x7f090186;

  public static final int commentlist = 0x7f090187;

  public static final int commission_help = 0x7f090188;

  public static final int common_text = 0x7f090189;

  public static final int composite_image = 0x7f09018a;

  public static final int compositor_rv = 0x7f09018b;

  public static final int compositor_style = 0x7f09018c;

  public static final int compositor_style_choose = 0x7f09018d;

  public static final int compositor_style_list = 0x7f09018e;

  public static final int compress = 0x7f09018f;

  public static final int compress_batch_count = 0x7f090190;

  public static final int compress_batch_overview = 0x7f090191;

  public static final int compress_fragment_container = 0x7f090192;

  public static final int compress_image = 0x7f090193;

  public static final int compress_target_amount = 0x7f090194;

  public static final int compress_target_detail = 0x7f090195;

  public static final int compress_target_entry = 0x7f090196;

  public static final int compress_target_form = 0x7f090197;

  public static final int compress_target_hint = 0x7f090198;

  public static final int compress_target_kb = 0x7f090199;

  public static final int compress_target_mb = 0x7f09019a;

  public static final int compress_target_panel = 0x7f09019b;

  public static final int compress_target_progress_bar = 0x7f09019c;

  public static final int compress_target_size = 0x7f09019d;

  public static final int compress_target_status = 0x7f09019e;

  public static final int compress_target_status_text = 0x7f09019f;

  public static final int compress_target_title = 0x7f0901a0;

  public static final int confirm_button = 0x7f0901a1;

  public static final int connect = 0x7f0901a2;

  public static final int constraint = 0x7f0901a3;

  public static final int constraintLayout2 = 0x7f0901a4;

  public static final int constraintLayout3 = 0x7f0901a5;

  public static final int constraintLayout4 = 0x7f0901a6;

  public static final int constraintLayout5 = 0x7f0901a7;

  /**
   * Entry 424 (0x1a8). content follows at 425. contentPanel (426) comes before
   * content_choose_image_from, which comes before contentcontainer, following the same digit,
   * uppercase, underscore, lowercase order.
   */
  public static final int container = 0x7f0901a8;

  public static final int content = 0x7f0901a9;

  public static final int contentPanel = 0x7f0901aa;

  public static final int content_choose_image_from = 0x7f0901ab;

  public static final int content_root_container = 0x7f0901ac;

  public static final int content_scroll = 0x7f0901ad;

  public static final int content_text = 0x7f0901ae;

  public static final int contentcontainer = 0x7f0901af;

  public static final int contenttext = 0x7f0901b0;

  public static final int contentview = 0x7f0901b1;

  public static final int contiguous = 0x7f0901b2;

  public static final int continuousVelocity = 0x7f0901b3;

  public static final int coordinator = 0x7f0901b4;

  public static final int copto = 0x7f0901b5;

  public static final int copyTx = 0x7f0901b6;

  public static final int copyip = 0x7f0901b7;

  public static final int copylink = 0x7f0901b8;

  public static final int copyright_content = 0x7f0901b9;

  public static final int copyright_toolbar = 0x7f0901ba;

  public static final int cos = 0x7f0901bb;

  public static final int count = 0x7f0901bc;

  public static final int counterclockwise = 0x7f0901bd;

  public static final int cpv_arrow_right = 0x7f0901be;

  public static final int cpv_color_image_view = 0x7f0901bf;

  public static final int cpv_color_panel_new = 0x7f0901c0;

  public static final int cpv_color_panel_old = 0x7f0901c1;

  public static final int cpv_color_panel_view = 0x7f0901c2;

  public static final int cpv_color_picker_view = 0x7f0901c3;

  public static final int cpv_hex = 0x7f0901c4;

  public static final int cpv_preference_preview_color_panel = 0x7f0901c5;

  public static final int cradle = 0x7f0901c6;

  public static final int createTime = 0x7f0901c7;

  public static final int create_image = 0x7f0901c8;

  public static final int created_time = 0x7f0901c9;

  public static final int createtime = 0x7f0901ca;

  public static final int cropImageView = 0x7f0901cb;

  public static final int crop_act_save_fab = 0x7f0901cc;

  public static final int crop_image_menu_crop = 0x7f0901cd;

  public static final int crop_image_menu_flip = 0x7f0901ce;

  public static final int crop_image_menu_flip_horizontally = 0x7f0901cf;

  public static final int crop_image_menu_flip_vertically = 0x7f0901d0;

  public static final int crop_image_menu_rotate_left = 0x7f0901d1;

  public static final int crop_image_menu_rotate_right = 0x7f0901d2;

  public static final int cs = 0x7f0901d3;

  public static final int cubegroup = 0x7f0901d4;

  public static final int curframe = 0x7f0901d5;

  public static final int curframerate = 0x7f0901d6;

  public static final int currentState = 0x7f0901d7;

  public static final int current_color = 0x7f0901d8;

  public static final int current_color_bt = 0x7f0901d9;

  public static final int current_color_bt_ly = 0x7f0901da;

  public static final int current_size = 0x7f0901db;

  public static final int custom = 0x7f0901dc;

  public static final int customPanel = 0x7f0901dd;

  public static final int custom_font_dir = 0x7f0901de;

  public static final int custom_list_item = 0x7f0901df;

  public static final int cut = 0x7f0901e0;

  public static final int cut_action = 0x7f0901e1;

  public static final int cut_layout = 0x7f0901e2;

  public static final int cut_text = 0x7f0901e3;

  public static final int cutout = 0x7f0901e4;

  public static final int da = 0x7f0901e5;

  public static final int dark = 0x7f0901e6;

  public static final int data = 0x7f0901e7;

  public static final int dataBinding = 0x7f0901e8;

  public static final int date_picker_actions = 0x7f0901e9;

  public static final int de = 0x7f0901ea;

  public static final int decelerate = 0x7f0901eb;

  public static final int decelerateAndComplete = 0x7f0901ec;

  public static final int decor_content_parent = 0x7f0901ed;

  public static final int default_activity_button = 0x7f0901ee;

  public static final int default_ly = 0x7f0901ef;

  public static final int defaultrender = 0x7f0901f0;

  /**
   * Entry 497 (0x1f1). deleteTx, the delete_ names and deleteall follow it through entry 505
   * (0x1f9). That is nine consecutive values that all start with the same six letters.
   */
  public static final int delete = 0x7f0901f1;

  public static final int deleteTx = 0x7f0901f2;

  public static final int delete_action = 0x7f0901f3;

  public static final int delete_bt = 0x7f0901f4;

  public static final int delete_container = 0x7f0901f5;

  public static final int delete_layout = 0x7f0901f6;

  public static final int delete_mode_id = 0x7f0901f7;

  public static final int delete_text = 0x7f0901f8;

  public static final int deleteall = 0x7f0901f9;

  public static final int deltaRelative = 0x7f0901fa;

  public static final int dependency_ordering = 0x7f0901fb;

  public static final int depth_text = 0x7f0901fc;

  public static final int desc = 0x7f0901fd;

  public static final int desc_container = 0x7f0901fe;

  public static final int desccontainer = 0x7f0901ff;

  public static final int description = 0x7f090200;

  public static final int design_bottom_sheet = 0x7f090201;

  public static final int design_menu_item_action_area = 0x7f090202;

  public static final int design_menu_item_action_area_stub = 0x7f090203;

  public static final int design_menu_item_text = 0x7f090204;

  public static final int design_navigation_view = 0x7f090205;

  public static final int detail = 0x7f090206;

  public static final int detailcontainer = 0x7f090207;

  public static final int devicelist = 0x7f090208;

  public static final int dialog = 0x7f090209;

  public static final int dialog_button = 0x7f09020a;

  public static final int dialog_container = 0x7f09020b;

  public static final int dimensions = 0x7f09020c;

  public static final int direct = 0x7f09020d;

  public static final int direction_seekbar = 0x7f09020e;

  public static final int disableHome = 0x7f09020f;

  public static final int disableIntraAutoTransition = 0x7f090210;

  public static final int disablePostScroll = 0x7f090211;

  public static final int disableScroll = 0x7f090212;

  public static final int disjoint = 0x7f090213;

  public static final int dispalysharefriends = 0x7f090214;

  public static final int display_screen = 0x7f090215;

  public static final int dither = 0x7f090216;

  public static final int divider = 0x7f090217;

  public static final int dividing_line = 0x7f090218;

  public static final int diy = 0x7f090219;

  public static final int diy_detail_id = 0x7f09021a;

  public static final int diy_head_h = 0x7f09021b;

  public static final int diy_head_more = 0x7f09021c;

  public static final int diy_head_template = 0x7f09021d;

  public static final int diy_image = 0x7f09021e;

  public static final int diy_ly = 0x7f09021f;

  public static final int diy_pst_tabs = 0x7f090220;

  public static final int diy_word = 0x7f090221;

  public static final int diyviewer = 0x7f090222;

  public static final int dongxiao_ly = 0x7f090223;

  public static final int dongxiao_text = 0x7f090224;

  public static final int dotLayout = 0x7f090225;

  public static final int dot_delete = 0x7f090226;

  public static final int dot_delete_txt = 0x7f090227;

  public static final int doubleface = 0x7f090228;

  public static final int downlayer_ly = 0x7f090229;

  public static final int dragAnticlockwise = 0x7f09022a;

  public static final int dragClockwise = 0x7f09022b;

  public static final int dragDown = 0x7f09022c;

  public static final int dragEnd = 0x7f09022d;

  public static final int dragLeft = 0x7f09022e;

  public static final int dragRight = 0x7f09022f;

  public static final int dragStart = 0x7f090230;

  public static final int dragUp = 0x7f090231;

  public static final int drawLayout = 0x7f090232;

  public static final int drawView = 0x7f090233;

  public static final int dropdown_menu = 0x7f090234;

  public static final int duration = 0x7f090235;

  public static final int duration_container = 0x7f090236;

  /**
   * easeIn (entry 567) is a prefix of easeInOut (568). easeOut (569) comes after both because 'I'
   * is below 'O'.
   */
  public static final int easeIn = 0x7f090237;

  public static final int easeInOut = 0x7f090238;

  public static final int easeOut = 0x7f090239;

  public static final int east = 0x7f09023a;

  public static final int edge = 0x7f09023b;

  public static final int edgetext = 0x7f09023c;

  public static final int edit = 0x7f09023d;

  /**
   * Entry 574 (0x23e). editText2 to editText7 take 575 to 580. The uppercase-continued names take
   * 581 and 582, and editText_name closes the group at entry 583 (0x247).
   */
  public static final int editText = 0x7f09023e;

  public static final int editText2 = 0x7f09023f;

  public static final int editText3 = 0x7f090240;

  public static final int editText4 = 0x7f090241;

  public static final int editText5 = 0x7f090242;

  public static final int editText6 = 0x7f090243;

  public static final int editText7 = 0x7f090244;

  public static final int editTextDitance = 0x7f090245;

  public static final int editTextNumberPassword = 0x7f090246;

  public static final int editText_name = 0x7f090247;

  public static final int edit_action_recyclerview = 0x7f090248;

  public static final int edit_and_upload = 0x7f090249;

  public static final int edit_bottom_view = 0x7f09024a;

  public static final int edit_bt = 0x7f09024b;

  public static final int edit_container = 0x7f09024c;

  public static final int edit_goods_info = 0x7f09024d;

  public static final int edit_query = 0x7f09024e;

  public static final int edit_text = 0x7f09024f;

  public static final int edit_text_menu = 0x7f090250;

  public static final int edittitle = 0x7f090251;

  public static final int edt_tool_search = 0x7f090252;

  public static final int effect = 0x7f090253;

  public static final int el = 0x7f090254;

  public static final int elastic = 0x7f090255;

  public static final int email = 0x7f090256;

  public static final int embed = 0x7f090257;

  /**
   * Entry 600 (0x258), which is 2131296856 in decimal. emoji_pst_tabs (601) and emojiviewer (602)
   * follow because '_' is below 'v'. The capitalised Emoji at entry 6 is unrelated to this value.
   */
  public static final int emoji = 0x7f090258;

  public static final int emoji_pst_tabs = 0x7f090259;

  public static final int emojiviewer = 0x7f09025a;

  public static final int end = 0x7f09025b;

  public static final int endToStart = 0x7f09025c;

  public static final int end_color = 0x7f09025d;

  public static final int end_color_ly = 0x7f09025e;

  public static final int end_goto = 0x7f09025f;

  public static final int end_padder = 0x7f090260;

  public static final int end_seekbar = 0x7f090261;

  public static final int end_time = 0x7f090262;

  public static final int english = 0x7f090263;

  public static final int enterAlways = 0x7f090264;

  public static final int enterAlwaysCollapsed = 0x7f090265;

  public static final int erase = 0x7f090266;

  public static final int eraser_bt = 0x7f090267;

  public static final int eraser_bt_ry = 0x7f090268;

  public static final int eraser_size_view = 0x7f090269;

  public static final int es = 0x7f09026a;

  public static final int etSearch = 0x7f09026b;

  public static final int exchange_bt = 0x7f09026c;

  public static final int exchange_layout = 0x7f09026d;

  public static final int exchange_remind_text = 0x7f09026e;

  public static final int exitUntilCollapsed = 0x7f09026f;

  public static final int exit_without_save = 0x7f090270;

  /**
   * The exo_ names fill 24 consecutive entries, from 625 (0x271) to 648 (0x288). They are ordered
   * by the text after the underscore, so inserting one shifts the rest of the file, not just this
   * block.
   */
  public static final int exo_ad_overlay = 0x7f090271;

  public static final int exo_artwork = 0x7f090272;

  public static final int exo_buffering = 0x7f090273;

  public static final int exo_content_frame = 0x7f090274;

  public static final int exo_controller = 0x7f090275;

  public static final int exo_controller_placeholder = 0x7f090276;

  public static final int exo_duration = 0x7f090277;

  public static final int exo_error_message = 0x7f090278;

  public static final int exo_ffwd = 0x7f090279;

  public static final int exo_next = 0x7f09027a;

  public static final int exo_overlay = 0x7f09027b;

  public static final int exo_pause = 0x7f09027c;

  public static final int exo_play = 0x7f09027d;

  public static final int exo_position = 0x7f09027e;

  public static final int exo_prev = 0x7f09027f;

  public static final int exo_progress = 0x7f090280;

  public static final int exo_progress_placeholder = 0x7f090281;

  public static final int exo_repeat_toggle = 0x7f090282;

  public static final int exo_rew = 0x7f090283;

  public static final int exo_shuffle = 0x7f090284;

  public static final int exo_shutter = 0x7f090285;

  public static final int exo_subtitles = 0x7f090286;

  public static final int exo_track_selection_view = 0x7f090287;

  public static final int exo_vr = 0x7f090288;

  public static final int expand_activities_button = 0x7f090289;

  public static final int expanded_menu = 0x7f09028a;

  public static final int expectedtime = 0x7f09028b;

  public static final int expired_container = 0x7f09028c;

  public static final int facebook = 0x7f09028d;

  public static final int fade = 0x7f09028e;

  public static final int fav_container = 0x7f09028f;

  public static final int fav_image = 0x7f090290;

  public static final int fav_text = 0x7f090291;

  public static final int favorite = 0x7f090292;

  public static final int favorite_container = 0x7f090293;

  public static final int feather = 0x7f090294;

  public static final int featureTagsSeperator = 0x7f090295;

  public static final int feature_comment_layout = 0x7f090296;

  public static final int feature_footer_id = 0x7f090297;

  public static final int feature_home_id = 0x7f090298;

  public static final int feature_share_body_id = 0x7f090299;

  public static final int feature_share_detail_id = 0x7f09029a;

  public static final int feature_share_frag = 0x7f09029b;

  public static final int feature_share_title_id = 0x7f09029c;

  public static final int feedback_image = 0x7f09029d;

  public static final int filesize = 0x7f09029e;

  public static final int filesize_container = 0x7f09029f;

  public static final int fill = 0x7f0902a0;

  public static final int fill_horizontal = 0x7f0902a1;

  public static final int fill_vertical = 0x7f0902a2;

  public static final int filled = 0x7f0902a3;

  public static final int final_size = 0x7f0902a4;

  public static final int fine_tuning_text = 0x7f0902a5;

  public static final int finish = 0x7f0902a6;

  public static final int firstButton = 0x7f0902a7;

  public static final int firstShareButton = 0x7f0902a8;

  public static final int first_firstShow = 0x7f0902a9;

  public static final int first_image = 0x7f0902aa;

  public static final int first_rang = 0x7f0902ab;

  public static final int first_text = 0x7f0902ac;

  public static final int first_title = 0x7f0902ad;

  public static final int firstgroup = 0x7f0902ae;

  public static final int fit = 0x7f0902af;

  public static final int fitCenter = 0x7f0902b0;

  public static final int fitEnd = 0x7f0902b1;

  public static final int fitStart = 0x7f0902b2;

  public static final int fitToContents = 0x7f0902b3;

  public static final int fitXY = 0x7f0902b4;

  public static final int fitcenter = 0x7f0902b5;

  public static final int fixed = 0x7f0902b6;

  public static final int fixed_height = 0x7f0902b7;

  public static final int fixed_width = 0x7f0902b8;

  public static final int fl_main = 0x7f0902b9;

  public static final int flag = 0x7f0902ba;

  public static final int flip = 0x7f0902bb;

  public static final int flip_horizontally = 0x7f0902bc;

  public static final int flip_vertically = 0x7f0902bd;

  public static final int floatbutton_id = 0x7f0902be;

  public static final int floating = 0x7f0902bf;

  public static final int floatwidget_id = 0x7f0902c0;

  public static final int folder_image = 0x7f0902c1;

  public static final int folder_name_text = 0x7f0902c2;

  public static final int font = 0x7f0902c3;

  public static final int font_container = 0x7f0902c4;

  public static final int font_text = 0x7f0902c5;

  public static final int font_type_recycle = 0x7f0902c6;

  public static final int fontstyle_ly = 0x7f0902c7;

  public static final int footerView = 0x7f0902c8;

  public static final int footer_layout = 0x7f0902c9;

  public static final int foregroundRecyclerView = 0x7f0902ca;

  public static final int foreground_add = 0x7f0902cb;

  public static final int foreground_assist_layout = 0x7f0902cc;

  public static final int foreground_firstShow = 0x7f0902cd;

  public static final int foreground_move_action = 0x7f0902ce;

  public static final int foreground_view = 0x7f0902cf;

  public static final int forever = 0x7f0902d0;

  public static final int format = 0x7f0902d1;

  public static final int format_container = 0x7f0902d2;

  public static final int fps = 0x7f0902d3;

  public static final int fps_container = 0x7f0902d4;

  public static final int fr = 0x7f0902d5;

  public static final int fragment = 0x7f0902d6;

  public static final int fragment_brag_fragment = 0x7f0902d7;

  public static final int fragment_container = 0x7f0902d8;

  public static final int fragment_container_view_tag = 0x7f0902d9;

  public static final int fragment_diy = 0x7f0902da;

  public static final int fragment_emoji = 0x7f0902db;

  public static final int fragment_ly = 0x7f0902dc;

  public static final int fragment_me = 0x7f0902dd;

  public static final int fragment_sticker_id = 0x7f0902de;

  /**
   * Entry 735 (0x2df). Two-digit suffixes sort by their first digit. frameLayout10 to
   * frameLayout19 fill 736 to 743, frameLayout2 is entry 744, frameLayout20 to frameLayout27
   * follow, and frameLayout3 lands at 753.
   */
  public static final int frameLayout = 0x7f0902df;

  public static final int frameLayout10 = 0x7f0902e0;

  public static final int frameLayout11 = 0x7f0902e1;

  public static final int frameLayout13 = 0x7f0902e2;

  public static final int frameLayout15 = 0x7f0902e3;

  public static final int frameLayout16 = 0x7f0902e4;

  public static final int frameLayout17 = 0x7f0902e5;

  public static final int frameLayout18 = 0x7f0902e6;

  public static final int frameLayout19 = 0x7f0902e7;

  public static final int frameLayout2 = 0x7f0902e8;

  public static final int frameLayout20 = 0x7f0902e9;

  public static final int frameLayout21 = 0x7f0902ea;

  public static final int frameLayout22 = 0x7f0902eb;

  public static final int frameLayout23 = 0x7f0902ec;

  public static final int frameLayout24 = 0x7f0902ed;

  public static final int frameLayout25 = 0x7f0902ee;

  public static final int frameLayout26 = 0x7f0902ef;

  public static final int frameLayout27 = 0x7f0902f0;

  public static final int frameLayout3 = 0x7f0902f1;

  public static final int frameLayout31 = 0x7f0902f2;

  public static final int frameLayout32 = 0x7f0902f3;

  public static final int frameLayout4 = 0x7f0902f4;

  public static final int frameLayout8 = 0x7f0902f5;

  public static final int frameLayout9 = 0x7f0902f6;

  public static final int frameLineView = 0x7f0902f7;

  public static final int frame_count = 0x7f0902f8;

  public static final int frame_mode = 0x7f0902f9;

  public static final int frame_name = 0x7f0902fa;

  public static final int frame_position = 0x7f0902fb;

  public static final int frame_rate = 0x7f0902fc;

  public static final int frame_rate_text = 0x7f0902fd;

  public static final int frame_text = 0x7f0902fe;

  public static final int framenumber_seekbar = 0x7f0902ff;

  public static final int framenumberlayout = 0x7f090300;

  public static final int frames = 0x7f090301;

  public static final int free = 0x7f090302;

  public static final int freeback_id = 0x7f090303;

  public static final int freesharp = 0x7f090304;

  public static final int freezeframe = 0x7f090305;

  public static final int friendsButton = 0x7f090306;

  public static final int from_who = 0x7f090307;

  public static final int front = 0x7f090308;

  public static final int frontandbacksids = 0x7f090309;

  public static final int frontface = 0x7f09030a;

  public static final int frost = 0x7f09030b;

  public static final int full_screen_bt = 0x7f09030c;

  public static final int fullscreen_header = 0x7f09030d;

  public static final int fullviewid = 0x7f09030e;

  public static final int function_1 = 0x7f09030f;

  public static final int function_2 = 0x7f090310;

  public static final int function_3 = 0x7f090311;

  public static final int function_4 = 0x7f090312;

  public static final int function_5 = 0x7f090313;

  public static final int function_6 = 0x7f090314;

  public static final int function_7 = 0x7f090315;

  public static final int function_8 = 0x7f090316;

  public static final int functionlist = 0x7f090317;

  public static final int gaussian_blur = 0x7f090318;

  public static final int ghost_view = 0x7f090319;

  public static final int ghost_view_holder = 0x7f09031a;

  public static final int gif = 0x7f09031b;

  public static final int gif_batch_back = 0x7f09031c;

  public static final int gif_batch_choose = 0x7f09031d;

  public static final int gif_batch_preview_area = 0x7f09031e;

  public static final int gif_batch_preview_hint = 0x7f09031f;

  public static final int gif_batch_preview_image = 0x7f090320;

  public static final int gif_batch_progress_bar = 0x7f090321;

  public static final int gif_batch_status = 0x7f090322;

  public static final int gif_batch_thumbnails = 0x7f090323;

  public static final int gif_format = 0x7f090324;

  public static final int gif_list = 0x7f090325;

  public static final int gif_output_group = 0x7f090326;

  public static final int gif_output_loop = 0x7f090327;

  public static final int gif_output_loop_value = 0x7f090328;

  public static final int gif_save_label = 0x7f090329;

  public static final int gif_tool_search = 0x7f09032a;

  public static final int gif_view = 0x7f09032b;

  public static final int gifplay_value_id = 0x7f09032c;

  public static final int gifplayid = 0x7f09032d;

  public static final int giftitle_view = 0x7f09032e;

  public static final int gifview = 0x7f09032f;

  public static final int gifviewbuttonid = 0x7f090330;

  public static final int gifviewframelayoutid = 0x7f090331;

  public static final int gifviewsssssssssssssss = 0x7f090332;

  public static final int giphy_logo = 0x7f090333;

  public static final int gone = 0x7f090334;

  public static final int googlegroup = 0x7f090335;

  public static final int gradient = 0x7f090336;

  public static final int gradient_body = 0x7f090337;

  public static final int gradual_ly = 0x7f090338;

  public static final int gradual_text = 0x7f090339;

  public static final int graph = 0x7f09033a;

  public static final int graph_wrap = 0x7f09033b;

  public static final int green_cut = 0x7f09033c;

  public static final int greencut_container = 0x7f09033d;

  public static final int greenscreen = 0x7f09033e;

  public static final int gridView = 0x7f09033f;

  public static final int grid_image = 0x7f090340;

  public static final int gridview = 0x7f090341;

  public static final int group_divider = 0x7f090342;

  public static final int grouping = 0x7f090343;

  public static final int groups = 0x7f090344;

  public static final int guideimage = 0x7f090345;

  /**
   * Entry 838 (0x346). guideline2 (0x34d) and guideline25 (0x34e) are adjacent because the shorter
   * name is a prefix of the longer, whatever the size of the numbers.
   */
  public static final int guideline = 0x7f090346;

  public static final int guideline12 = 0x7f090347;

  public static final int guideline14 = 0x7f090348;

  public static final int guideline15 = 0x7f090349;

  public static final int guideline16 = 0x7f09034a;

  public static final int guideline17 = 0x7f09034b;

  public static final int guideline18 = 0x7f09034c;

  public static final int guideline2 = 0x7f09034d;

  public static final int guideline25 = 0x7f09034e;

  public static final int guideline4 = 0x7f09034f;

  public static final int guideline5 = 0x7f090350;

  public static final int guideline6 = 0x7f090351;

  public static final int guideline9 = 0x7f090352;

  public static final int halfyearbtn = 0x7f090353;

  public static final int hand_reset = 0x7f090354;

  public static final int head_onekey_id = 0x7f090355;

  public static final int header_title = 0x7f090356;

  public static final int height_add = 0x7f090357;

  public static final int height_edittext = 0x7f090358;

  public static final int height_editview = 0x7f090359;

  public static final int height_reduce = 0x7f09035a;

  public static final int height_seekbar = 0x7f09035b;

  public static final int help_container = 0x7f09035c;

  public static final int help_course = 0x7f09035d;

  public static final int help_webview = 0x7f09035e;

  public static final int hi = 0x7f09035f;

  public static final int hide = 0x7f090360;

  public static final int hide_bt = 0x7f090361;

  public static final int hide_bt2 = 0x7f090362;

  public static final int hide_btn = 0x7f090363;

  public static final int hide_container = 0x7f090364;

  public static final int hide_fragment_container = 0x7f090365;

  public static final int hide_image = 0x7f090366;

  public static final int hide_shareLayout = 0x7f090367;

  public static final int hide_text_mode = 0x7f090368;

  public static final int hideable = 0x7f090369;

  public static final int hiden = 0x7f09036a;

  public static final int home = 0x7f09036b;

  public static final int homeAsUp = 0x7f09036c;

  public static final int home_bt = 0x7f09036d;

  public static final int honorRequest = 0x7f09036e;

  public static final int horizontal = 0x7f09036f;

  public static final int horizontalScrollView = 0x7f090370;

  public static final int horizontal_only = 0x7f090371;

  public static final int hotExpressList = 0x7f090372;

  public static final int hotcommentlist = 0x7f090373;

  public static final int hotcomments_Ly = 0x7f090374;

  public static final int hottagsLayout = 0x7f090375;

  public static final int hottagsfragment = 0x7f090376;

  public static final int ibl = 0x7f090377;

  public static final int icon = 0x7f090378;

  public static final int iconIv = 0x7f090379;

  public static final int icon_1 = 0x7f09037a;

  public static final int icon_2 = 0x7f09037b;

  public static final int icon_3 = 0x7f09037c;

  public static final int icon_frame = 0x7f09037d;

  public static final int icon_group = 0x7f09037e;

  public static final int icon_only = 0x7f09037f;

  public static final int icon_video_play = 0x7f090380;

  public static final int id_index_gallery_item_image = 0x7f090381;

  public static final int id_item_delete = 0x7f090382;

  public static final int id_item_favorite = 0x7f090383;

  public static final int id_item_image = 0x7f090384;

  public static final int id_item_select = 0x7f090385;

  public static final int ifRoom = 0x7f090386;

  public static final int ignore = 0x7f090387;

  public static final int ignoreRequest = 0x7f090388;

  /**
   * Entry 905 (0x389). image1 to image3 (906 to 908) come before imageButton (909) because digits
   * sort below uppercase letters.
   */
  public static final int image = 0x7f090389;

  public static final int image1 = 0x7f09038a;

  public static final int image2 = 0x7f09038b;

  public static final int image3 = 0x7f09038c;

  public static final int imageButton = 0x7f09038d;

  public static final int imageButton2 = 0x7f09038e;

  public static final int imageLayout = 0x7f09038f;

  public static final int imageRelativeLayout = 0x7f090390;

  public static final int imageRelativeLayout2 = 0x7f090391;

  /**
   * Entry 914 (0x392). A three-digit suffix slots in after its two-digit prefix. imageView12 is
   * 918, imageView127 is 919, and imageView13 is 920.
   */
  public static final int imageView = 0x7f090392;

  public static final int imageView1 = 0x7f090393;

  public static final int imageView10 = 0x7f090394;

  public static final int imageView11 = 0x7f090395;

  public static final int imageView12 = 0x7f090396;

  public static final int imageView127 = 0x7f090397;

  public static final int imageView13 = 0x7f090398;

  public static final int imageView14 = 0x7f090399;

  public static final int imageView15 = 0x7f09039a;

  public static final int imageView16 = 0x7f09039b;

  public static final int imageView17 = 0x7f09039c;

  public static final int imageView18 = 0x7f09039d;

  public static final int imageView19 = 0x7f09039e;

  public static final int imageView2 = 0x7f09039f;

  public static final int imageView20 = 0x7f0903a0;

  public static final int imageView21 = 0x7f0903a1;

  public static final int imageView22 = 0x7f0903a2;

  /**
   * Entry 931 (0x3a3). Being a text extension of imageView22 (930), it sits before imageView23
   * (932), even though 2271 is numerically far larger than 23.
   */
  public static final int imageView2271 = 0x7f0903a3;

  public static final int imageView23 = 0x7f0903a4;

  public static final int imageView24 = 0x7f0903a5;

  public static final int imageView25 = 0x7f0903a6;

  public static final int imageView26 = 0x7f0903a7;

  public static final int imageView27 = 0x7f0903a8;

  /**
   * imageView27 (936) is followed by imageView271 (937), imageView2711 (938), imageView2712 (939),
   * imageView272 (940) and imageView273 (941). imageView28 comes only after them, at 942.
   */
  public static final int imageView271 = 0x7f0903a9;

  public static final int imageView2711 = 0x7f0903aa;

  public static final int imageView2712 = 0x7f0903ab;

  public static final int imageView272 = 0x7f0903ac;

  public static final int imageView273 = 0x7f0903ad;

  public static final int imageView28 = 0x7f0903ae;

  public static final int imageView29 = 0x7f0903af;

  public static final int imageView3 = 0x7f0903b0;

  public static final int imageView30 = 0x7f0903b1;

  public static final int imageView31 = 0x7f0903b2;

  public static final int imageView32 = 0x7f0903b3;

  public static final int imageView321 = 0x7f0903b4;

  public static final int imageView33 = 0x7f0903b5;

  public static final int imageView331 = 0x7f0903b6;

  public static final int imageView34 = 0x7f0903b7;

  public static final int imageView35 = 0x7f0903b8;

  public static final int imageView36 = 0x7f0903b9;

  public static final int imageView37 = 0x7f0903ba;

  public static final int imageView38 = 0x7f0903bb;

  public static final int imageView39 = 0x7f0903bc;

  public static final int imageView4 = 0x7f0903bd;

  public static final int imageView40 = 0x7f0903be;

  public static final int imageView44 = 0x7f0903bf;

  public static final int imageView46 = 0x7f0903c0;

  public static final int imageView5 = 0x7f0903c1;

  public static final int imageView50 = 0x7f0903c2;

  public static final int imageView52 = 0x7f0903c3;

  public static final int imageView53 = 0x7f0903c4;

  public static final int imageView54 = 0x7f0903c5;

  public static final int imageView55 = 0x7f0903c6;

  public static final int imageView56 = 0x7f0903c7;

  public static final int imageView57 = 0x7f0903c8;

  public static final int imageView58 = 0x7f0903c9;

  public static final int imageView59 = 0x7f0903ca;

  public static final int imageView6 = 0x7f0903cb;

  public static final int imageView60 = 0x7f0903cc;

  public static final int imageView61 = 0x7f0903cd;

  public static final int imageView62 = 0x7f0903ce;

  public static final int imageView63 = 0x7f0903cf;

  public static final int imageView64 = 0x7f0903d0;

  public static final int imageView66 = 0x7f0903d1;

  public static final int imageView67 = 0x7f0903d2;

  public static final int imageView68 = 0x7f0903d3;

  public static final int imageView69 = 0x7f0903d4;

  public static final int imageView7 = 0x7f0903d5;

  public static final int imageView75 = 0x7f0903d6;

  public static final int imageView8 = 0x7f0903d7;

  public static final int imageView87 = 0x7f0903d8;

  public static final int imageView9 = 0x7f0903d9;

  /**
   * Entry 986 (0x3da). '_' (0x5f) is above every digit, so the underscore-suffixed names come
   * after imageView9 at entry 985 and fill 986 to 993.
   */
  public static final int imageView_1 = 0x7f0903da;

  public static final int imageView_2 = 0x7f0903db;

  public static final int imageView_3 = 0x7f0903dc;

  public static final int imageView_4 = 0x7f0903dd;

  public static final int imageView_5 = 0x7f0903de;

  public static final int imageView_6 = 0x7f0903df;

  public static final int imageView_7 = 0x7f0903e0;

  public static final int imageView_8 = 0x7f0903e1;

  /**
   * Entry 994 (0x3e2). At the sixth character, 'V' (0x56) is below '_', so all the imageView names
   * come before image_grid.
   */
  public static final int image_grid = 0x7f0903e2;

  public static final int image_num_text = 0x7f0903e3;

  public static final int image_region = 0x7f0903e4;

  /**
   * Entry 997 (0x3e5). It comes after image_region (996) because 'c' is above '_'.
   */
  public static final int imagecontainer = 0x7f0903e5;

  public static final int imagecutout = 0x7f0903e6;

  public static final int imageedgecb = 0x7f0903e7;

  public static final int imageplaceholder = 0x7f0903e8;

  public static final int imageselector_activity_layout = 0x7f0903e9;

  public static final int imageselector_title_bar_layout = 0x7f0903ea;

  public static final int imageviewId = 0x7f0903eb;

  public static final int img_tool_back = 0x7f0903ec;

  public static final int img_tool_mic = 0x7f0903ed;

  public static final int immediateStop = 0x7f0903ee;

  public static final int in = 0x7f0903ef;

  public static final int include = 0x7f0903f0;

  public static final int included = 0x7f0903f1;

  public static final int indeterminate = 0x7f0903f2;

  public static final int indicator = 0x7f0903f3;

  public static final int info = 0x7f0903f4;

  public static final int inner = 0x7f0903f5;

  public static final int innercontainer = 0x7f0903f6;

  public static final int input = 0x7f0903f7;

  public static final int inputBtnsContainerFl = 0x7f0903f8;

  public static final int inputEt = 0x7f0903f9;

  public static final int input_comment = 0x7f0903fa;

  public static final int input_comment_container = 0x7f0903fb;

  public static final int input_comment_dialog_bg = 0x7f0903fc;

  public static final int input_comment_dialog_container = 0x7f0903fd;

  public static final int inverse = 0x7f0903fe;

  public static final int invisible = 0x7f0903ff;

  public static final int invitationcode = 0x7f090400;

  public static final int inward = 0x7f090401;

  public static final int it = 0x7f090402;

  public static final int italic = 0x7f090403;

  public static final int item1 = 0x7f090404;

  public static final int item2 = 0x7f090405;

  public static final int item3 = 0x7f090406;

  public static final int item4 = 0x7f090407;

  public static final int item_describtion = 0x7f090408;

  public static final int item_image = 0x7f090409;

  public static final int item_touch_helper_previous_elevation = 0x7f09040a;

  public static final int itemlist = 0x7f09040b;

  public static final int iv_icon = 0x7f09040c;

  public static final int ja = 0x7f09040d;

  public static final int jumpToEnd = 0x7f09040e;

  public static final int jumpToStart = 0x7f09040f;

  public static final int keep = 0x7f090410;

  public static final int ko = 0x7f090411;

  public static final int labeled = 0x7f090412;

  public static final int large = 0x7f090413;

  public static final int layerduration = 0x7f090414;

  public static final int layerrange = 0x7f090415;

  public static final int layertime = 0x7f090416;

  public static final int layout = 0x7f090417;

  public static final int layout_surface_view = 0x7f090418;

  public static final int left = 0x7f090419;

  public static final int leftBtnIv = 0x7f09041a;

  public static final int leftContainerFl = 0x7f09041b;

  public static final int leftToRight = 0x7f09041c;

  public static final int legacy = 0x7f09041d;

  public static final int lifetimebtn = 0x7f09041e;

  public static final int light = 0x7f09041f;

  public static final int light_change_ly = 0x7f090420;

  public static final int light_ly = 0x7f090421;

  public static final int lighttext = 0x7f090422;

  public static final int like = 0x7f090423;

  public static final int likeButton = 0x7f090424;

  public static final int likeCount = 0x7f090425;

  public static final int likecontainer = 0x7f090426;

  public static final int likecount = 0x7f090427;

  public static final int line = 0x7f090428;

  public static final int line1 = 0x7f090429;

  public static final int line3 = 0x7f09042a;

  public static final int linear = 0x7f09042b;

  /**
   * Entry 1068 (0x42c), which is 2131297324 in decimal. The capitalised LinearLayout at entry 13
   * is a different field. linearLayout10 follows at 1069, and linearLayout2 is not reached until
   * 1078.
   */
  public static final int linearLayout = 0x7f09042c;

  public static final int linearLayout10 = 0x7f09042d;

  public static final int linearLayout11 = 0x7f09042e;

  public static final int linearLayout12 = 0x7f09042f;

  public static final int linearLayout13 = 0x7f090430;

  public static final int linearLayout14 = 0x7f090431;

  public static final int linearLayout15 = 0x7f090432;

  public static final int linearLayout16 = 0x7f090433;

  public static final int linearLayout17 = 0x7f090434;

  public static final int linearLayout18 = 0x7f090435;

  public static final int linearLayout2 = 0x7f090436;

  public static final int linearLayout22 = 0x7f090437;

  public static final int linearLayout23 = 0x7f090438;

  public static final int linearLayout3 = 0x7f090439;

  public static final int linearLayout4 = 0x7f09043a;

  public static final int linearLayout5 = 0x7f09043b;

  public static final int linearLayout6 = 0x7f09043c;

  public static final int linearLayout7 = 0x7f09043d;

  public static final int linearLayout8 = 0x7f09043e;

  public static final int linearLayout9 = 0x7f09043f;

  public static final int link_text = 0x7f090440;

  /**
   * Entry 1089 (0x441). listMode (1090), list_item (1091), list_search (1092) and liston (1093)
   * follow in uppercase, underscore, lowercase order.
   */
  public static final int list = 0x7f090441;

  public static final int listMode = 0x7f090442;

  public static final int list_item = 0x7f090443;

  public static final int list_search = 0x7f090444;

  public static final int liston = 0x7f090445;

  public static final int liston2 = 0x7f090446;

  public static final int little_hand = 0x7f090447;

  public static final int ll_index_bottom = 0x7f090448;

  public static final int ll_index_right = 0x7f090449;

  public static final int ll_play_toolbar = 0x7f09044a;

  public static final int llcontainer = 0x7f09044b;

  public static final int loadMoreLayout = 0x7f09044c;

  public static final int loadMoreProgressBar = 0x7f09044d;

  public static final int loadMoreText = 0x7f09044e;

  public static final int loading = 0x7f09044f;

  public static final int login_framelayout = 0x7f090450;

  public static final int login_uid = 0x7f090451;

  public static final int login_userPic = 0x7f090452;

  public static final int loginblock = 0x7f090453;

  public static final int lottie_layer_name = 0x7f090454;

  public static final int ly = 0x7f090455;

  public static final int ly_mystickerrecyclerview = 0x7f090456;

  public static final int lygiftitleview = 0x7f090457;

  /**
   * Entry 1112 (0x458). '3' sorts below uppercase letters, so this name comes before the six names
   * that start with 'm' and then an uppercase letter (0x459 to 0x45e). Those in turn come before
   * magicsticker at 0x45f, because every uppercase code is below 'a'.
   */
  public static final int m3_side_sheet = 0x7f090458;

  public static final int mCheckSwithcButton = 0x7f090459;

  public static final int mGifViewid = 0x7f09045a;

  public static final int mItemDetailTagId = 0x7f09045b;

  public static final int mLayerid = 0x7f09045c;

  public static final int mSearchImage = 0x7f09045d;

  public static final int mTickerid = 0x7f09045e;

  public static final int magicsticker = 0x7f09045f;

  public static final int main_content = 0x7f090460;

  public static final int maintitle = 0x7f090461;

  public static final int maintitle2 = 0x7f090462;

  public static final int make2 = 0x7f090463;

  public static final int make_gif_image = 0x7f090464;

  public static final int maker_bt = 0x7f090465;

  public static final int maker_search_list = 0x7f090466;

  public static final int marquee = 0x7f090467;

  public static final int mask = 0x7f090468;

  public static final int maskView = 0x7f090469;

  public static final int mask_animation_text = 0x7f09046a;

  public static final int mask_body = 0x7f09046b;

  public static final int mask_for_nonpara = 0x7f09046c;

  public static final int mask_view = 0x7f09046d;

  public static final int maskcolor = 0x7f09046e;

  public static final int masked = 0x7f09046f;

  public static final int maskvary = 0x7f090470;

  public static final int masternotice = 0x7f090471;

  public static final int match_constraint = 0x7f090472;

  public static final int match_parent = 0x7f090473;

  public static final int material_clock_display = 0x7f090474;

  public static final int material_clock_display_and_toggle = 0x7f090475;

  public static final int material_clock_face = 0x7f090476;

  public static final int material_clock_hand = 0x7f090477;

  public static final int material_clock_level = 0x7f090478;

  public static final int material_clock_period_am_button = 0x7f090479;

  public static final int material_clock_period_pm_button = 0x7f09047a;

  public static final int material_clock_period_toggle = 0x7f09047b;

  public static final int material_hour_text_input = 0x7f09047c;

  public static final int material_hour_tv = 0x7f09047d;

  public static final int material_label = 0x7f09047e;

  public static final int material_minute_text_input = 0x7f09047f;

  public static final int material_minute_tv = 0x7f090480;

  public static final int material_textinput_timepicker = 0x7f090481;

  public static final int material_timepicker_cancel_button = 0x7f090482;

  public static final int material_timepicker_container = 0x7f090483;

  public static final int material_timepicker_mode_button = 0x7f090484;

  public static final int material_timepicker_ok_button = 0x7f090485;

  public static final int material_timepicker_view = 0x7f090486;

  public static final int material_value_index = 0x7f090487;

  public static final int matrix = 0x7f090488;

  public static final int matte_feather = 0x7f090489;

  public static final int matte_preview = 0x7f09048a;

  public static final int matte_scale = 0x7f09048b;

  public static final int media_actions = 0x7f09048c;

  public static final int media_blur = 0x7f09048d;

  public static final int mentorshipcontainer = 0x7f09048e;

  public static final int menu_container = 0x7f09048f;

  public static final int menu_ly = 0x7f090490;

  public static final int menus = 0x7f090491;

  public static final int menusaction = 0x7f090492;

  public static final int meshparts = 0x7f090493;

  public static final int message = 0x7f090494;

  public static final int message_bt = 0x7f090495;

  public static final int message_count = 0x7f090496;

  public static final int message_info = 0x7f090497;

  public static final int message_item = 0x7f090498;

  public static final int message_list = 0x7f090499;

  public static final int message_remind = 0x7f09049a;

  public static final int message_toolbar = 0x7f09049b;

  public static final int mfeaturetaglayout = 0x7f09049c;

  public static final int middle = 0x7f09049d;

  public static final int middle_tools = 0x7f09049e;

  public static final int middleline = 0x7f09049f;

  public static final int mini = 0x7f0904a0;

  public static final int mirror = 0x7f0904a1;

  public static final int money = 0x7f0904a2;

  public static final int money_container = 0x7f0904a3;

  public static final int monochrome_image_mode = 0x7f0904a4;

  public static final int month_grid = 0x7f0904a5;

  public static final int month_navigation_bar = 0x7f0904a6;

  public static final int month_navigation_fragment_toggle = 0x7f0904a7;

  public static final int month_navigation_next = 0x7f0904a8;

  public static final int month_navigation_previous = 0x7f0904a9;

  public static final int month_title = 0x7f0904aa;

  public static final int monthbtn = 0x7f0904ab;

  public static final int more_category_text = 0x7f0904ac;

  public static final int moreinfomation = 0x7f0904ad;

  public static final int motion_base = 0x7f0904ae;

  public static final int mouse_pad = 0x7f0904af;

  public static final int move_bottomcontainer = 0x7f0904b0;

  public static final int move_frame_container = 0x7f0904b1;

  public static final int movie_container = 0x7f0904b2;

  public static final int mrecenttaglayout = 0x7f0904b3;

  public static final int ms = 0x7f0904b4;

  public static final int mtrl_anchor_parent = 0x7f0904b5;

  public static final int mtrl_calendar_day_selector_frame = 0x7f0904b6;

  public static final int mtrl_calendar_days_of_week = 0x7f0904b7;

  public static final int mtrl_calendar_frame = 0x7f0904b8;

  public static final int mtrl_calendar_main_pane = 0x7f0904b9;

  public static final int mtrl_calendar_months = 0x7f0904ba;

  public static final int mtrl_calendar_selection_frame = 0x7f0904bb;

  public static final int mtrl_calendar_text_input_frame = 0x7f0904bc;

  public static final int mtrl_calendar_year_selector_frame = 0x7f0904bd;

  public static final int mtrl_card_checked_layer_id = 0x7f0904be;

  public static final int mtrl_child_content_container = 0x7f0904bf;

  public static final int mtrl_internal_children_alpha_tag = 0x7f0904c0;

  public static final int mtrl_motion_snapshot_view = 0x7f0904c1;

  public static final int mtrl_picker_fullscreen = 0x7f0904c2;

  public static final int mtrl_picker_header = 0x7f0904c3;

  public static final int mtrl_picker_header_selection_text = 0x7f0904c4;

  public static final int mtrl_picker_header_title_and_selection = 0x7f0904c5;

  public static final int mtrl_picker_header_toggle = 0x7f0904c6;

  public static final int mtrl_picker_text_input_date = 0x7f0904c7;

  public static final int mtrl_picker_text_input_range_end = 0x7f0904c8;

  public static final int mtrl_picker_text_input_range_start = 0x7f0904c9;

  public static final int mtrl_picker_title_text = 0x7f0904ca;

  public static final int mtrl_view_tag_bottom_padding = 0x7f0904cb;

  public static final int multi_select_toolbar = 0x7f0904cc;

  public static final int multiply = 0x7f0904cd;

  public static final int multiselect_id = 0x7f0904ce;

  public static final int multiselect_image = 0x7f0904cf;

  public static final int multiselect_word = 0x7f0904d0;

  public static final int music_name = 0x7f0904d1;

  public static final int my_AppBar = 0x7f0904d2;

  public static final int my_appetice_container = 0x7f0904d3;

  public static final int my_category_text = 0x7f0904d4;

  public static final int my_category_tip_text = 0x7f0904d5;

  public static final int my_publish_container = 0x7f0904d6;

  public static final int my_purchase_container = 0x7f0904d7;

  public static final int my_share_container = 0x7f0904d8;

  public static final int my_toolbar = 0x7f0904d9;

  public static final int mymaster_container = 0x7f0904da;

  public static final int name = 0x7f0904db;

  public static final int navigation_bar_item_active_indicator_view = 0x7f0904dc;

  public static final int navigation_bar_item_icon_container = 0x7f0904dd;

  public static final int navigation_bar_item_icon_view = 0x7f0904de;

  public static final int navigation_bar_item_labels_group = 0x7f0904df;

  public static final int navigation_bar_item_large_label_view = 0x7f0904e0;

  public static final int navigation_bar_item_small_label_view = 0x7f0904e1;

  public static final int navigation_header_container = 0x7f0904e2;

  public static final int nb = 0x7f0904e3;

  public static final int net_image = 0x7f0904e4;

  public static final int net_image_sticker = 0x7f0904e5;

  public static final int never = 0x7f0904e6;

  public static final int neverCompleteToEnd = 0x7f0904e7;

  public static final int neverCompleteToStart = 0x7f0904e8;

  public static final int newcommentlist = 0x7f0904e9;

  public static final int newcomments_Ly = 0x7f0904ea;

  /**
   * Entry 1259 (0x4eb). next2 and next3 (1260, 1261) come before nextframe (1262) because digits
   * sort below lowercase letters.
   */
  public static final int next = 0x7f0904eb;

  public static final int next2 = 0x7f0904ec;

  public static final int next3 = 0x7f0904ed;

  public static final int nextframe = 0x7f0904ee;

  public static final int nickName = 0x7f0904ef;

  public static final int nickname = 0x7f0904f0;

  public static final int nl = 0x7f0904f1;

  public static final int no = 0x7f0904f2;

  public static final int noScroll = 0x7f0904f3;

  public static final int noState = 0x7f0904f4;

  public static final int no_added_remind = 0x7f0904f5;

  public static final int no_message = 0x7f0904f6;

  public static final int nocomments = 0x7f0904f7;

  public static final int nofree = 0x7f0904f8;

  public static final int none = 0x7f0904f9;

  public static final int none_ly = 0x7f0904fa;

  public static final int none_result = 0x7f0904fb;

  public static final int none_result_remind = 0x7f0904fc;

  public static final int normal = 0x7f0904fd;

  public static final int normal_order = 0x7f0904fe;

  public static final int north = 0x7f0904ff;

  public static final int notexture = 0x7f090500;

  public static final int notification_background = 0x7f090501;

  public static final int notification_main_column = 0x7f090502;

  public static final int notification_main_column_container = 0x7f090503;

  public static final int novipgroup = 0x7f090504;

  public static final int oder_by_head = 0x7f090505;

  public static final int off = 0x7f090506;

  public static final int ok = 0x7f090507;

  public static final int ok_text = 0x7f090508;

  public static final int oktext = 0x7f090509;

  public static final int on = 0x7f09050a;

  public static final int onAttachStateChangeListener = 0x7f09050b;

  public static final int onDateChanged = 0x7f09050c;

  public static final int onTouch = 0x7f09050d;

  public static final int one = 0x7f09050e;

  public static final int onekey_close_bnt = 0x7f09050f;

  public static final int onekey_content_toolbar = 0x7f090510;

  public static final int onekey_image = 0x7f090511;

  public static final int onekey_introduce = 0x7f090512;

  public static final int onekey_item_gif_id = 0x7f090513;

  public static final int onekey_recycler_head_id = 0x7f090514;

  public static final int onekey_recycler_id = 0x7f090515;

  public static final int onekey_selected_id = 0x7f090516;

  public static final int onekeycontainer = 0x7f090517;

  public static final int onekeydiy_id = 0x7f090518;

  public static final int onekeyeditorview = 0x7f090519;

  public static final int opaque = 0x7f09051a;

  public static final int open_search_bar_text_view = 0x7f09051b;

  public static final int open_search_view_background = 0x7f09051c;

  public static final int open_search_view_clear_button = 0x7f09051d;

  public static final int open_search_view_content_container = 0x7f09051e;

  public static final int open_search_view_divider = 0x7f09051f;

  public static final int open_search_view_dummy_toolbar = 0x7f090520;

  public static final int open_search_view_edit_text = 0x7f090521;

  public static final int open_search_view_header_container = 0x7f090522;

  public static final int open_search_view_root = 0x7f090523;

  public static final int open_search_view_scrim = 0x7f090524;

  public static final int open_search_view_search_prefix = 0x7f090525;

  public static final int open_search_view_status_bar_spacer = 0x7f090526;

  public static final int open_search_view_toolbar = 0x7f090527;

  public static final int open_search_view_toolbar_container = 0x7f090528;

  public static final int optional_picture_container = 0x7f090529;

  public static final int optional_picture_dialog_container = 0x7f09052a;

  public static final int order = 0x7f09052b;

  public static final int order_by_bottom = 0x7f09052c;

  public static final int order_by_top = 0x7f09052d;

  public static final int order_layout = 0x7f09052e;

  public static final int original_text = 0x7f09052f;

  public static final int orth = 0x7f090530;

  public static final int otherGridView = 0x7f090531;

  public static final int outer = 0x7f090532;

  public static final int outline = 0x7f090533;

  public static final int outputquality = 0x7f090534;

  public static final int outward = 0x7f090535;

  public static final int oval = 0x7f090536;

  public static final int overshoot = 0x7f090537;

  public static final int packed = 0x7f090538;

  public static final int pager = 0x7f090539;

  public static final int pageviewer = 0x7f09053a;

  public static final int parallax = 0x7f09053b;

  public static final int paramete_ly = 0x7f09053c;

  public static final int parent = 0x7f09053d;

  public static final int parentPanel = 0x7f09053e;

  public static final int parentRelative = 0x7f09053f;

  public static final int parent_matrix = 0x7f090540;

  public static final int parent_toolbar_search = 0x7f090541;

  public static final int parentview = 0x7f090542;

  public static final int particle = 0x7f090543;

  public static final int password_toggle = 0x7f090544;

  public static final int path = 0x7f090545;

  public static final int pathRelative = 0x7f090546;

  public static final int path_text = 0x7f090547;

  public static final int payaction = 0x7f090548;

  public static final int peekHeight = 0x7f090549;

  public static final int pen_close = 0x7f09054a;

  public static final int pen_close_txt = 0x7f09054b;

  public static final int pen_ly = 0x7f09054c;

  public static final int pen_new = 0x7f09054d;

  public static final int pen_new_txt = 0x7f09054e;

  public static final int pen_unitmove = 0x7f09054f;

  public static final int pen_unitmove_txt = 0x7f090550;

  public static final int percent = 0x7f090551;

  public static final int permission_purpose_desc = 0x7f090552;

  public static final int permission_purpose_overlay_root = 0x7f090553;

  public static final int permission_purpose_title = 0x7f090554;

  public static final int perspective = 0x7f090555;

  public static final int pg = 0x7f090556;

  public static final int photo_check = 0x7f090557;

  public static final int photo_image = 0x7f090558;

  public static final int photo_mask = 0x7f090559;

  public static final int photo_select_mask = 0x7f09055a;

  public static final int pic_all_rv = 0x7f09055b;

  public static final int pic_choose_number_ly = 0x7f09055c;

  public static final int pic_choose_tv = 0x7f09055d;

  public static final int pic_select_rv = 0x7f09055e;

  public static final int piccontainer = 0x7f09055f;

  public static final int picture = 0x7f090560;

  public static final int picture2shape = 0x7f090561;

  public static final int picture_Camera = 0x7f090562;

  public static final int picture_Gallery = 0x7f090563;

  public static final int picture_Net = 0x7f090564;

  public static final int picture_bg_change = 0x7f090565;

  public static final int picture_bg_color = 0x7f090566;

  public static final int picture_bg_colorchoose = 0x7f090567;

  public static final int picture_bg_colorpick = 0x7f090568;

  public static final int picture_bg_colortransparent = 0x7f090569;

  public static final int picture_choose_where = 0x7f09056a;

  public static final int picture_sticker = 0x7f09056b;

  public static final int pin = 0x7f09056c;

  public static final int pl = 0x7f09056d;

  public static final int play = 0x7f09056e;

  public static final int playvideo = 0x7f09056f;

  public static final int point = 0x7f090570;

  public static final int position = 0x7f090571;

  public static final int postLayout = 0x7f090572;

  public static final int preframe = 0x7f090573;

  public static final int preset = 0x7f090574;

  public static final int pressed = 0x7f090575;

  public static final int preview = 0x7f090576;

  public static final int preview_action = 0x7f090577;

  public static final int previewbar = 0x7f090578;

  public static final int previewcontainer = 0x7f090579;

  public static final int previewgroup = 0x7f09057a;

  public static final int price_container = 0x7f09057b;

  public static final int progress = 0x7f09057c;

  public static final int progressBar = 0x7f09057d;

  public static final int progressBar1 = 0x7f09057e;

  public static final int progressBar2 = 0x7f09057f;

  public static final int progressLinerLayout = 0x7f090580;

  public static final int progress_circular = 0x7f090581;

  public static final int progress_feature = 0x7f090582;

  public static final int progress_horizontal = 0x7f090583;

  public static final int projectduration = 0x7f090584;

  public static final int properties_1_add = 0x7f090585;

  public static final int properties_1_angle = 0x7f090586;

  public static final int properties_1_edittext = 0x7f090587;

  public static final int properties_1_loops = 0x7f090588;

  public static final int properties_1_name = 0x7f090589;

  public static final int properties_1_reduce = 0x7f09058a;

  public static final int properties_1_seekbar = 0x7f09058b;

  public static final int properties_1_unit = 0x7f09058c;

  public static final int properties_2_angle = 0x7f09058d;

  public static final int properties_2_edittext = 0x7f09058e;

  public static final int properties_2_loops = 0x7f09058f;

  public static final int properties_2_name = 0x7f090590;

  public static final int properties_2_unit = 0x7f090591;

  public static final int properties_3_add = 0x7f090592;

  public static final int properties_3_angle = 0x7f090593;

  public static final int properties_3_edittext = 0x7f090594;

  public static final int properties_3_loops = 0x7f090595;

  public static final int properties_3_name = 0x7f090596;

  public static final int properties_3_reduce = 0x7f090597;

  public static final int properties_3_seekbar = 0x7f090598;

  public static final int properties_3_unit = 0x7f090599;

  public static final int properties_add = 0x7f09059a;

  public static final int properties_edittext = 0x7f09059b;

  public static final int properties_name = 0x7f09059c;

  public static final int properties_reduce = 0x7f09059d;

  public static final int properties_seekbar = 0x7f09059e;

  public static final int properties_unit = 0x7f09059f;

  /**
   * Entry 1440 (0x5a0). The proportion_ names that follow are ordered by text. proportion_16_9
   * comes first on '1', proportion_3_2 comes before proportion_3_4, and proportion_9_16 closes the
   * digit group at 0x5a7. proportion_lock_bt and proportion_original follow.
   */
  public static final int property_detail = 0x7f0905a0;

  public static final int proportion_16_9 = 0x7f0905a1;

  public static final int proportion_1_1 = 0x7f0905a2;

  public static final int proportion_2_3 = 0x7f0905a3;

  public static final int proportion_3_2 = 0x7f0905a4;

  public static final int proportion_3_4 = 0x7f0905a5;

  public static final int proportion_4_3 = 0x7f0905a6;

  public static final int proportion_9_16 = 0x7f0905a7;

  public static final int proportion_lock_bt = 0x7f0905a8;

  public static final int proportion_original = 0x7f0905a9;

  public static final int pst_tabs = 0x7f0905aa;

  public static final int psts_tab_title = 0x7f0905ab;

  public static final int pt = 0x7f0905ac;

  public static final int pull_to_refresh_footer_progress = 0x7f0905ad;

  public static final int pull_to_refresh_footer_text = 0x7f0905ae;

  public static final int pull_to_refresh_image = 0x7f0905af;

  public static final int pull_to_refresh_progress = 0x7f0905b0;

  public static final int pull_to_refresh_sub_text = 0x7f0905b1;

  public static final int pull_to_refresh_text = 0x7f0905b2;

  public static final int pulltorefreshview = 0x7f0905b3;

  public static final int puzzle_canvas_panel = 0x7f0905b4;

  public static final int puzzle_image = 0x7f0905b5;

  public static final int puzzle_ll = 0x7f0905b6;

  public static final int puzzle_tools = 0x7f0905b7;

  public static final int puzzle_view = 0x7f0905b8;

  public static final int qqImageView = 0x7f0905b9;

  public static final int qq_group = 0x7f0905ba;

  public static final int qqgroup = 0x7f0905bb;

  public static final int qqgroup_next = 0x7f0905bc;

  public static final int qqgroup_tx = 0x7f0905bd;

  public static final int qqsharefriendsButton = 0x7f0905be;

  public static final int quality_fast = 0x7f0905bf;

  public static final int quality_high = 0x7f0905c0;

  public static final int qualitysetting = 0x7f0905c1;

  public static final int radial = 0x7f0905c2;

  public static final int radio = 0x7f0905c3;

  public static final int radioButton = 0x7f0905c4;

  public static final int radioButton2 = 0x7f0905c5;

  public static final int radioButton21 = 0x7f0905c6;

  public static final int radioGroup = 0x7f0905c7;

  public static final int radioGroup2 = 0x7f0905c8;

  public static final int radiogroup = 0x7f0905c9;

  public static final int radius = 0x7f0905ca;

  public static final int range_seekbar = 0x7f0905cb;

  /**
   * Entry 1484 (0x5cc). rate_5 comes last, at 1487 (0x5cf), after rate_10, rate_20 and rate_25,
   * because '5' compares above '1' and '2'.
   */
  public static final int rate_10 = 0x7f0905cc;

  public static final int rate_20 = 0x7f0905cd;

  public static final int rate_25 = 0x7f0905ce;

  public static final int rate_5 = 0x7f0905cf;

  public static final int ratio = 0x7f0905d0;

  public static final int ratio_container = 0x7f0905d1;

  public static final int realname = 0x7f0905d2;

  public static final int realnametv = 0x7f0905d3;

  public static final int recentGridView = 0x7f0905d4;

  public static final int recentLayout = 0x7f0905d5;

  public static final int recentSeperator = 0x7f0905d6;

  public static final int recent_sticker = 0x7f0905d7;

  public static final int recent_text = 0x7f0905d8;

  public static final int recentmasks = 0x7f0905d9;

  public static final int recentuse_color = 0x7f0905da;

  public static final int recommend_bt = 0x7f0905db;

  public static final int recommend_ly = 0x7f0905dc;

  public static final int recommend_text = 0x7f0905dd;

  public static final int recordlist = 0x7f0905de;

  public static final int rect = 0x7f0905df;

  public static final int rectangle = 0x7f0905e0;

  public static final int rectangles = 0x7f0905e1;

  public static final int recv_res_container = 0x7f0905e2;

  public static final int recycle = 0x7f0905e3;

  /**
   * Entry 1508 (0x5e4). recyclerview is a separate field at 1509, one higher, because '_' is below
   * 'v'. recycle (1507) comes first as a prefix of both.
   */
  public static final int recycler_view = 0x7f0905e4;

  public static final int recyclerview = 0x7f0905e5;

  public static final int redo = 0x7f0905e6;

  public static final int reduce = 0x7f0905e7;

  public static final int refresh_text = 0x7f0905e8;

  public static final int regioncontainer = 0x7f0905e9;

  public static final int regular = 0x7f0905ea;

  public static final int reject = 0x7f0905eb;

  public static final int rejectreason = 0x7f0905ec;

  public static final int relativeLayout = 0x7f0905ed;

  public static final int relativeLayout11 = 0x7f0905ee;

  public static final int relativeLayout2 = 0x7f0905ef;

  public static final int relativeLayout3 = 0x7f0905f0;

  public static final int relativeLayout4 = 0x7f0905f1;

  public static final int relativeLayout5 = 0x7f0905f2;

  public static final int relativeLayout9 = 0x7f0905f3;

  public static final int remain = 0x7f0905f4;

  public static final int remind_ly = 0x7f0905f5;

  public static final int remind_text = 0x7f0905f6;

  public static final int reminder_bar = 0x7f0905f7;

  public static final int reminder_proj = 0x7f0905f8;

  public static final int reminder_text = 0x7f0905f9;

  public static final int remove = 0x7f0905fa;

  public static final int removeBtnIv = 0x7f0905fb;

  public static final int removeBtnWrapperFl = 0x7f0905fc;

  public static final int removecolor = 0x7f0905fd;

  public static final int removewatermark = 0x7f0905fe;

  public static final int rename = 0x7f0905ff;

  public static final int renamecontainer = 0x7f090600;

  public static final int renewvip = 0x7f090601;

  public static final int repeat = 0x7f090602;

  public static final int replyButton = 0x7f090603;

  public static final int replyTx = 0x7f090604;

  public static final int report = 0x7f090605;

  public static final int report2 = 0x7f090606;

  public static final int report_drawn = 0x7f090607;

  public static final int res_receive_container = 0x7f090608;

  public static final int res_relative_container = 0x7f090609;

  public static final int reset = 0x7f09060a;

  public static final int reset_bt = 0x7f09060b;

  public static final int reset_gpu = 0x7f09060c;

  public static final int reset_gpu_bt = 0x7f09060d;

  public static final int resetall = 0x7f09060e;

  public static final int resettodefault = 0x7f09060f;

  public static final int resolution_block = 0x7f090610;

  public static final int resolution_ly = 0x7f090611;

  public static final int resolution_text = 0x7f090612;

  public static final int resolution_txt = 0x7f090613;

  public static final int resplaceholder = 0x7f090614;

  public static final int restart = 0x7f090615;

  public static final int restore = 0x7f090616;

  public static final int restypecontainer = 0x7f090617;

  public static final int result = 0x7f090618;

  public static final int result_firstShow = 0x7f090619;

  public static final int result_image = 0x7f09061a;

  public static final int result_remind_text = 0x7f09061b;

  public static final int result_text = 0x7f09061c;

  public static final int retrybtn = 0x7f09061d;

  public static final int reverse = 0x7f09061e;

  public static final int reverseSawtooth = 0x7f09061f;

  public static final int reverse_order = 0x7f090620;

  public static final int reverse_text = 0x7f090621;

  public static final int review_cancel = 0x7f090622;

  public static final int review_content = 0x7f090623;

  public static final int review_ok = 0x7f090624;

  public static final int review_toolbar = 0x7f090625;

  public static final int review_toolbar_title = 0x7f090626;

  public static final int right = 0x7f090627;

  public static final int rightBtnContainerFl = 0x7f090628;

  public static final int rightBtnIv = 0x7f090629;

  public static final int rightToLeft = 0x7f09062a;

  public static final int right_angle = 0x7f09062b;

  public static final int right_icon = 0x7f09062c;

  public static final int right_side = 0x7f09062d;

  public static final int rlNet_Picture = 0x7f09062e;

  public static final int rlNet_Picture_sticker = 0x7f09062f;

  public static final int rlSearchFrame = 0x7f090630;

  public static final int rl_main = 0x7f090631;

  public static final int rl_musice = 0x7f090632;

  public static final int rl_player_center = 0x7f090633;

  public static final int rl_playerbar = 0x7f090634;

  public static final int rl_recent_sticker = 0x7f090635;

  public static final int rl_subscribe = 0x7f090636;

  public static final int rladd_blank_bg = 0x7f090637;

  public static final int rlalign_center = 0x7f090638;

  public static final int rlalign_left = 0x7f090639;

  public static final int rlalign_right = 0x7f09063a;

  public static final int rlcustom_Gallery = 0x7f09063b;

  public static final int rlcustom_Gallery_sticker = 0x7f09063c;

  public static final int rlcustom_camera = 0x7f09063d;

  public static final int rlcustom_camera_sticker = 0x7f09063e;

  public static final int rltab = 0x7f09063f;

  public static final int rootLayoutView = 0x7f090640;

  public static final int root_view = 0x7f090641;

  public static final int rootrelative = 0x7f090642;

  public static final int rotate_add = 0x7f090643;

  public static final int rotate_edittext = 0x7f090644;

  public static final int rotate_flip = 0x7f090645;

  public static final int rotate_layout = 0x7f090646;

  public static final int rotate_left = 0x7f090647;

  public static final int rotate_reduce = 0x7f090648;

  public static final int rotate_right = 0x7f090649;

  public static final int rotate_seekbar = 0x7f09064a;

  public static final int rotate_text = 0x7f09064b;

  public static final int rotate_value = 0x7f09064c;

  public static final int round = 0x7f09064d;

  public static final int round_angle = 0x7f09064e;

  public static final int rounded = 0x7f09064f;

  public static final int row_index_key = 0x7f090650;

  public static final int ru = 0x7f090651;

  public static final int rulercontainer = 0x7f090652;

  /**
   * Entry 1619 (0x653), which is 2131297875 in decimal. The save_ names follow it until a
   * lowercase continuation such as sawtooth ends the run.
   */
  public static final int save = 0x7f090653;

  public static final int save_and_exit = 0x7f090654;

  public static final int save_bt = 0x7f090655;

  public static final int save_image_id = 0x7f090656;

  public static final int save_non_transition_alpha = 0x7f090657;

  public static final int save_overlay_view = 0x7f090658;

  public static final int sawtooth = 0x7f090659;

  public static final int scale = 0x7f09065a;

  public static final int scale_layout = 0x7f09065b;

  public static final int scale_seekBar = 0x7f09065c;

  public static final int scale_text = 0x7f09065d;

  public static final int scale_value = 0x7f09065e;

  public static final int scalerotateviewid = 0x7f09065f;

  public static final int screen = 0x7f090660;

  public static final int scroll = 0x7f090661;

  public static final int scrollIndicatorDown = 0x7f090662;

  public static final int scrollIndicatorUp = 0x7f090663;

  public static final int scrollView = 0x7f090664;

  public static final int scrollable = 0x7f090665;

  public static final int scrollcontainer = 0x7f090666;

  public static final int search = 0x7f090667;

  public static final int searchView = 0x7f090668;

  public static final int searchView2 = 0x7f090669;

  public static final int search_badge = 0x7f09066a;

  public static final int search_bar = 0x7f09066b;

  public static final int search_bt = 0x7f09066c;

  public static final int search_button = 0x7f09066d;

  public static final int search_close_btn = 0x7f09066e;

  public static final int search_container = 0x7f09066f;

  public static final int search_edit_frame = 0x7f090670;

  public static final int search_go_btn = 0x7f090671;

  public static final int search_mag_icon = 0x7f090672;

  public static final int search_next_id = 0x7f090673;

  public static final int search_plate = 0x7f090674;

  public static final int search_src_text = 0x7f090675;

  public static final int search_voice_btn = 0x7f090676;

  public static final int searchresultview = 0x7f090677;

  public static final int secondButton = 0x7f090678;

  public static final int second_firstShow = 0x7f090679;

  public static final int second_group = 0x7f09067a;

  public static final int second_image = 0x7f09067b;

  public static final int second_rang = 0x7f09067c;

  public static final int second_text = 0x7f09067d;

  public static final int second_title = 0x7f09067e;

  public static final int secondgroup = 0x7f09067f;

  /**
   * Entry 1664 (0x680). The suffixes order as seekBar14 (1665), seekBar141 (1666) and seekBar2
   * (1667). seekBar_layout (1670) comes before seek_bar_layout (1671) because 'B' is below '_',
   * and all-lowercase seekbar follows at 1672.
   */
  public static final int seekBar = 0x7f090680;

  public static final int seekBar14 = 0x7f090681;

  public static final int seekBar141 = 0x7f090682;

  public static final int seekBar2 = 0x7f090683;

  public static final int seekBar3 = 0x7f090684;

  public static final int seekBar4 = 0x7f090685;

  public static final int seekBar_layout = 0x7f090686;

  public static final int seek_bar_layout = 0x7f090687;

  public static final int seekbar = 0x7f090688;

  public static final int seekbar_value = 0x7f090689;

  public static final int segment_layout = 0x7f09068a;

  public static final int segment_mode = 0x7f09068b;

  public static final int segment_recycle = 0x7f09068c;

  public static final int segmentcount = 0x7f09068d;

  public static final int select = 0x7f09068e;

  public static final int selectRegionBottomView = 0x7f09068f;

  public static final int select_all = 0x7f090690;

  public static final int select_assist_layout = 0x7f090691;

  public static final int select_count = 0x7f090692;

  public static final int select_dialog_listview = 0x7f090693;

  public static final int select_mode = 0x7f090694;

  public static final int select_recycler_id = 0x7f090695;

  public static final int selected = 0x7f090696;

  public static final int selected_mask = 0x7f090697;

  public static final int selected_share_frame_id = 0x7f090698;

  public static final int selection_space = 0x7f090699;

  public static final int selection_type = 0x7f09069a;

  public static final int selectregion = 0x7f09069b;

  public static final int selectregion_action = 0x7f09069c;

  public static final int semiblack = 0x7f09069d;

  public static final int semired = 0x7f09069e;

  public static final int semiwhite = 0x7f09069f;

  public static final int send_arc_progress_id = 0x7f0906a0;

  public static final int send_res_container = 0x7f0906a1;

  public static final int sendallfonts = 0x7f0906a2;

  public static final int sendallprojects = 0x7f0906a3;

  public static final int sendimageorvideos = 0x7f0906a4;

  public static final int sendoneproject = 0x7f0906a5;

  public static final int seperate_line = 0x7f0906a6;

  public static final int seperate_line2 = 0x7f0906a7;

  public static final int seperator = 0x7f0906a8;

  public static final int serverip = 0x7f0906a9;

  public static final int service_agree_content = 0x7f0906aa;

  public static final int service_content = 0x7f0906ab;

  public static final int set_bold = 0x7f0906ac;

  public static final int set_clear = 0x7f0906ad;

  public static final int set_italic = 0x7f0906ae;

  public static final int set_layout = 0x7f0906af;

  public static final int set_underline = 0x7f0906b0;

  public static final int setting = 0x7f0906b1;

  public static final int setting2 = 0x7f0906b2;

  public static final int setting_bt = 0x7f0906b3;

  public static final int setting_list = 0x7f0906b4;

  public static final int setting_login = 0x7f0906b5;

  public static final int setting_login_text = 0x7f0906b6;

  public static final int setting_text = 0x7f0906b7;

  public static final int setting_text_id = 0x7f0906b8;

  public static final int setting_toolbar = 0x7f0906b9;

  public static final int setting_toolbar_title = 0x7f0906ba;

  public static final int setting_wechat_id = 0x7f0906bb;

  public static final int shades_divider = 0x7f0906bc;

  public static final int shades_layout = 0x7f0906bd;

  public static final int shape = 0x7f0906be;

  public static final int share = 0x7f0906bf;

  public static final int shareLayout = 0x7f0906c0;

  public static final int shareView = 0x7f0906c1;

  public static final int share_container = 0x7f0906c2;

  public static final int share_detail_close_id = 0x7f0906c3;

  public static final int share_detail_display_id = 0x7f0906c4;

  public static final int share_items = 0x7f0906c5;

  public static final int share_more_image_id = 0x7f0906c6;

  public static final int share_to_id = 0x7f0906c7;

  public static final int sharebuttons = 0x7f0906c8;

  public static final int sharebyqq = 0x7f0906c9;

  public static final int sharebywechat = 0x7f0906ca;

  public static final int sharebywechatcircle = 0x7f0906cb;

  public static final int sharedValueSet = 0x7f0906cc;

  public static final int sharedValueUnset = 0x7f0906cd;

  public static final int sharefriendid = 0x7f0906ce;

  public static final int sharefriendsbuttons = 0x7f0906cf;

  public static final int sharetitle = 0x7f0906d0;

  public static final int shop = 0x7f0906d1;

  public static final int shortcut = 0x7f0906d2;

  public static final int showAllpic = 0x7f0906d3;

  public static final int showCustom = 0x7f0906d4;

  public static final int showHome = 0x7f0906d5;

  public static final int showMore = 0x7f0906d6;

  public static final int showNet_result = 0x7f0906d7;

  public static final int showTitle = 0x7f0906d8;

  public static final int show_veiw = 0x7f0906d9;

  public static final int show_zoom = 0x7f0906da;

  public static final int showname = 0x7f0906db;

  public static final int similaryvalue = 0x7f0906dc;

  public static final int sin = 0x7f0906dd;

  public static final int size = 0x7f0906de;

  public static final int size_bar = 0x7f0906df;

  public static final int size_container = 0x7f0906e0;

  public static final int size_edittext = 0x7f0906e1;

  public static final int size_layout = 0x7f0906e2;

  public static final int size_ly = 0x7f0906e3;

  public static final int size_seekbar = 0x7f0906e4;

  public static final int size_text = 0x7f0906e5;

  public static final int sizetext = 0x7f0906e6;

  public static final int skipCollapsed = 0x7f0906e7;

  public static final int skip_view = 0x7f0906e8;

  public static final int skipped = 0x7f0906e9;

  public static final int slide = 0x7f0906ea;

  public static final int slow_down = 0x7f0906eb;

  public static final int slow_out = 0x7f0906ec;

  public static final int snackbar_action = 0x7f0906ed;

  public static final int snackbar_text = 0x7f0906ee;

  /**
   * snap (entry 1775) is a prefix and comes first. snapMargins comes before snap_emoji_sources
   * because 'M' is below '_'.
   */
  public static final int snap = 0x7f0906ef;

  public static final int snapMargins = 0x7f0906f0;

  public static final int snap_emoji_sources = 0x7f0906f1;

  public static final int solid = 0x7f0906f2;

  public static final int solid_line = 0x7f0906f3;

  public static final int south = 0x7f0906f4;

  public static final int spacer = 0x7f0906f5;

  public static final int spacing_text = 0x7f0906f6;

  public static final int special_effects_controller_view_tag = 0x7f0906f7;

  public static final int speed = 0x7f0906f8;

  public static final int spherical_gl_surface_view = 0x7f0906f9;

  public static final int spinner = 0x7f0906fa;

  public static final int spinner_nav = 0x7f0906fb;

  public static final int splash_container = 0x7f0906fc;

  public static final int splash_holder = 0x7f0906fd;

  public static final int spline = 0x7f0906fe;

  public static final int split_action_bar = 0x7f0906ff;

  public static final int spot = 0x7f090700;

  public static final int spread = 0x7f090701;

  public static final int spread_inside = 0x7f090702;

  public static final int spring = 0x7f090703;

  public static final int square = 0x7f090704;

  public static final int src_atop = 0x7f090705;

  public static final int src_in = 0x7f090706;

  public static final int src_over = 0x7f090707;

  public static final int standard = 0x7f090708;

  /**
   * Entry 1801 (0x709). startHorizontal, startToEnd and startVertical follow on 'H' < 'T' < 'V',
   * and the start_ names come after them.
   */
  public static final int start = 0x7f090709;

  public static final int startHorizontal = 0x7f09070a;

  public static final int startToEnd = 0x7f09070b;

  public static final int startVertical = 0x7f09070c;

  public static final int start_color = 0x7f09070d;

  public static final int start_color_ly = 0x7f09070e;

  public static final int start_goto = 0x7f09070f;

  public static final int start_logo = 0x7f090710;

  public static final int start_seekbar = 0x7f090711;

  public static final int start_time = 0x7f090712;

  public static final int start_tv = 0x7f090713;

  public static final int state_bt = 0x7f090714;

  public static final int staticLayout = 0x7f090715;

  public static final int staticPostLayout = 0x7f090716;

  public static final int status = 0x7f090717;

  public static final int status_bar_latest_event_content = 0x7f090718;

  public static final int status_container = 0x7f090719;

  public static final int sticker = 0x7f09071a;

  public static final int sticker_cata_item_id = 0x7f09071b;

  public static final int sticker_choose_where = 0x7f09071c;

  public static final int sticker_container = 0x7f09071d;

  public static final int sticker_item = 0x7f09071e;

  public static final int sticker_item_gif_id = 0x7f09071f;

  public static final int sticker_pst_tabs = 0x7f090720;

  public static final int sticker_title = 0x7f090721;

  public static final int stickerviewer = 0x7f090722;

  public static final int stop = 0x7f090723;

  public static final int straw_bt = 0x7f090724;

  public static final int straw_bt_ly = 0x7f090725;

  public static final int stretch = 0x7f090726;

  public static final int stripes_body = 0x7f090727;

  public static final int stripes_body_ly = 0x7f090728;

  public static final int stripes_ly = 0x7f090729;

  public static final int stripes_set_bt = 0x7f09072a;

  public static final int stripes_text = 0x7f09072b;

  public static final int stroke = 0x7f09072c;

  public static final int stroke_color_seekbar1 = 0x7f09072d;

  public static final int stroke_color_seekbar2 = 0x7f09072e;

  public static final int stroke_color_seekbar_ly = 0x7f09072f;

  public static final int stroke_size_seekbar3 = 0x7f090730;

  public static final int strong = 0x7f090731;

  public static final int sub_container = 0x7f090732;

  public static final int submenuarrow = 0x7f090733;

  public static final int submit_area = 0x7f090734;

  public static final int subscribe_main_layout = 0x7f090735;

  public static final int subtitle = 0x7f090736;

  public static final int subtitle2 = 0x7f090737;

  public static final int subview = 0x7f090738;

  public static final int suggestionsContainerLl = 0x7f090739;

  public static final int suggestionsRecyclerView = 0x7f09073a;

  public static final int sun = 0x7f09073b;

  public static final int supportScrollUp = 0x7f09073c;

  public static final int surface_view = 0x7f09073d;

  public static final int sv = 0x7f09073e;

  public static final int svgview = 0x7f09073f;

  public static final int svgview2 = 0x7f090740;

  public static final int sweep = 0x7f090741;

  public static final int swipeLeftButton = 0x7f090742;

  public static final int swipeRefreshLayout = 0x7f090743;

  public static final int swipe_refresh_widget = 0x7f090744;

  public static final int swiperightbutton = 0x7f090745;

  public static final int switchWidget = 0x7f090746;

  public static final int switch_3d = 0x7f090747;

  public static final int switchmode = 0x7f090748;

  public static final int switchmode_txt = 0x7f090749;

  public static final int system = 0x7f09074a;

  public static final int systemguide = 0x7f09074b;

  /**
   * Entry 1868 (0x74c). Three separate fields differ only in case or an underscore. This is
   * tabLayout; tab_layout is at 1876 and tablayout at 1881, so they give three distinct IDs.
   */
  public static final int tabLayout = 0x7f09074c;

  public static final int tabMode = 0x7f09074d;

  public static final int tab_DIY = 0x7f09074e;

  public static final int tab_add_wrapper = 0x7f09074f;

  public static final int tab_common = 0x7f090750;

  public static final int tab_discovery = 0x7f090751;

  public static final int tab_edit_add_id = 0x7f090752;

  public static final int tab_edit_save = 0x7f090753;

  public static final int tab_layout = 0x7f090754;

  public static final int tab_me = 0x7f090755;

  public static final int tab_recent = 0x7f090756;

  public static final int tab_recommend = 0x7f090757;

  public static final int tab_search = 0x7f090758;

  public static final int tablayout = 0x7f090759;

  public static final int tag_accessibility_actions = 0x7f09075a;

  public static final int tag_accessibility_clickable_spans = 0x7f09075b;

  public static final int tag_accessibility_heading = 0x7f09075c;

  public static final int tag_accessibility_pane_title = 0x7f09075d;

  public static final int tag_container = 0x7f09075e;

  public static final int tag_count = 0x7f09075f;

  public static final int tag_on_apply_window_listener = 0x7f090760;

  public static final int tag_on_receive_content_listener = 0x7f090761;

  public static final int tag_on_receive_content_mime_types = 0x7f090762;

  public static final int tag_screen_reader_focusable = 0x7f090763;

  public static final int tag_state_description = 0x7f090764;

  public static final int tag_transition_group = 0x7f090765;

  public static final int tag_unhandled_key_event_manager = 0x7f090766;

  public static final int tag_unhandled_key_listeners = 0x7f090767;

  public static final int tag_window_insets_animation_callback = 0x7f090768;

  public static final int tagcontainer = 0x7f090769;

  public static final int taglistplacehold = 0x7f09076a;

  /**
   * Entry 1899 (0x76b). The capitalised Template at entry 29 is a different field with a different
   * value.
   */
  public static final int template = 0x7f09076b;

  /**
   * Entry 1900 (0x76c). text2 (1901) comes first on its digit, then textEnd (1902) and the other
   * uppercase continuations, well before text_above_image.
   */
  public static final int text = 0x7f09076c;

  public static final int text2 = 0x7f09076d;

  public static final int textEnd = 0x7f09076e;

  public static final int textSpacerNoButtons = 0x7f09076f;

  public static final int textSpacerNoTitle = 0x7f090770;

  public static final int textStart = 0x7f090771;

  public static final int textTop = 0x7f090772;

  public static final int textTv = 0x7f090773;

  /**
   * Entry 1908 (0x774). textView1 is 1909, textView10 is 1910 and textView100 is 1911. textView2
   * does not appear until 1960 (0x7a8), after every suffix that starts with "1".
   */
  public static final int textView = 0x7f090774;

  public static final int textView1 = 0x7f090775;

  public static final int textView10 = 0x7f090776;

  public static final int textView100 = 0x7f090777;

  public static final int textView101 = 0x7f090778;

  public static final int textView102 = 0x7f090779;

  public static final int textView106 = 0x7f09077a;

  public static final int textView107 = 0x7f09077b;

  public static final int textView108 = 0x7f09077c;

  public static final int textView109 = 0x7f09077d;

  public static final int textView11 = 0x7f09077e;

  public static final int textView110 = 0x7f09077f;

  public static final int textView111 = 0x7f090780;

  public static final int textView112 = 0x7f090781;

  public static final int textView113 = 0x7f090782;

  public static final int textView114 = 0x7f090783;

  public static final int textView115 = 0x7f090784;

  public static final int textView116 = 0x7f090785;

  public static final int textView117 = 0x7f090786;

  public static final int textView118 = 0x7f090787;

  public static final int textView12 = 0x7f090788;

  public static final int textView121 = 0x7f090789;

  public static final int textView129 = 0x7f09078a;

  public static final int textView13 = 0x7f09078b;

  public static final int textView130 = 0x7f09078c;

  public static final int textView131 = 0x7f09078d;

  public static final int textView133 = 0x7f09078e;

  public static final int textView134 = 0x7f09078f;

  public static final int textView135 = 0x7f090790;

  public static final int textView137 = 0x7f090791;

  public static final int textView138 = 0x7f090792;

  public static final int textView139 = 0x7f090793;

  public static final int textView14 = 0x7f090794;

  public static final int textView140 = 0x7f090795;

  public static final int textView141 = 0x7f090796;

  public static final int textView142 = 0x7f090797;

  public static final int textView143 = 0x7f090798;

  public static final int textView144 = 0x7f090799;

  public static final int textView146 = 0x7f09079a;

  public static final int textView147 = 0x7f09079b;

  public static final int textView148 = 0x7f09079c;

  public static final int textView15 = 0x7f09079d;

  public static final int textView16 = 0x7f09079e;

  public static final int textView161 = 0x7f09079f;

  public static final int textView162 = 0x7f0907a0;

  public static final int textView17 = 0x7f0907a1;

  public static final int textView175 = 0x7f0907a2;

  public static final int textView177 = 0x7f0907a3;

  public static final int textView18 = 0x7f0907a4;

  public static final int textView187 = 0x7f0907a5;

  public static final int textView188 = 0x7f0907a6;

  public static final int textView19 = 0x7f0907a7;

  public static final int textView2 = 0x7f0907a8;

  public static final int textView20 = 0x7f0907a9;

  public static final int textView21 = 0x7f0907aa;

  public static final int textView22 = 0x7f0907ab;

  public static final int textView224 = 0x7f0907ac;

  public static final int textView226 = 0x7f0907ad;

  public static final int textView227 = 0x7f0907ae;

  public static final int textView228 = 0x7f0907af;

  public static final int textView229 = 0x7f0907b0;

  public static final int textView23 = 0x7f0907b1;

  public static final int textView230 = 0x7f0907b2;

  public static final int textView231 = 0x7f0907b3;

  public static final int textView234 = 0x7f0907b4;

  public static final int textView235 = 0x7f0907b5;

  public static final int textView236 = 0x7f0907b6;

  public static final int textView237 = 0x7f0907b7;

  public static final int textView238 = 0x7f0907b8;

  public static final int textView24 = 0x7f0907b9;

  public static final int textView240 = 0x7f0907ba;

  public static final int textView241 = 0x7f0907bb;

  public static final int textView242 = 0x7f0907bc;

  public static final int textView243 = 0x7f0907bd;

  public static final int textView245 = 0x7f0907be;

  public static final int textView246 = 0x7f0907bf;

  public static final int textView249 = 0x7f0907c0;

  public static final int textView25 = 0x7f0907c1;

  public static final int textView250 = 0x7f0907c2;

  public static final int textView255 = 0x7f0907c3;

  public static final int textView256 = 0x7f0907c4;

  public static final int textView257 = 0x7f0907c5;

  public static final int textView258 = 0x7f0907c6;

  public static final int textView259 = 0x7f0907c7;

  public static final int textView26 = 0x7f0907c8;

  public static final int textView260 = 0x7f0907c9;

  public static final int textView264 = 0x7f0907ca;

  public static final int textView265 = 0x7f0907cb;

  public static final int textView266 = 0x7f0907cc;

  public static final int textView27 = 0x7f0907cd;

  public static final int textView275 = 0x7f0907ce;

  public static final int textView280 = 0x7f0907cf;

  public static final int textView3 = 0x7f0907d0;

  public static final int textView30 = 0x7f0907d1;

  public static final int textView31 = 0x7f0907d2;

  public static final int textView32 = 0x7f0907d3;

  public static final int textView321 = 0x7f0907d4;

  public static final int textView33 = 0x7f0907d5;

  public static final int textView331 = 0x7f0907d6;

  public static final int textView34 = 0x7f0907d7;

  public static final int textView35 = 0x7f0907d8;

  public static final int textView36 = 0x7f0907d9;

  public static final int textView37 = 0x7f0907da;

  public static final int textView38 = 0x7f0907db;

  public static final int textView39 = 0x7f0907dc;

  public static final int textView4 = 0x7f0907dd;

  public static final int textView40 = 0x7f0907de;

  public static final int textView41 = 0x7f0907df;

  public static final int textView42 = 0x7f0907e0;

  public static final int textView43 = 0x7f0907e1;

  public static final int textView44 = 0x7f0907e2;

  public static final int textView45 = 0x7f0907e3;

  public static final int textView46 = 0x7f0907e4;

  public static final int textView47 = 0x7f0907e5;

  public static final int textView48 = 0x7f0907e6;

  public static final int textView5 = 0x7f0907e7;

  public static final int textView50 = 0x7f0907e8;

  public static final int textView51 = 0x7f0907e9;

  public static final int textView52 = 0x7f0907ea;

  public static final int textView53 = 0x7f0907eb;

  public static final int textView54 = 0x7f0907ec;

  public static final int textView541 = 0x7f0907ed;

  public static final int textView55 = 0x7f0907ee;

  public static final int textView56 = 0x7f0907ef;

  public static final int textView57 = 0x7f0907f0;

  public static final int textView58 = 0x7f0907f1;

  public static final int textView59 = 0x7f0907f2;

  public static final int textView591 = 0x7f0907f3;

  public static final int textView6 = 0x7f0907f4;

  public static final int textView60 = 0x7f0907f5;

  public static final int textView61 = 0x7f0907f6;

  public static final int textView62 = 0x7f0907f7;

  public static final int textView65 = 0x7f0907f8;

  public static final int textView7 = 0x7f0907f9;

  public static final int textView76 = 0x7f0907fa;

  public static final int textView77 = 0x7f0907fb;

  public static final int textView78 = 0x7f0907fc;

  public static final int textView79 = 0x7f0907fd;

  public static final int textView8 = 0x7f0907fe;

  public static final int textView80 = 0x7f0907ff;

  public static final int textView81 = 0x7f090800;

  public static final int textView82 = 0x7f090801;

  public static final int textView83 = 0x7f090802;

  public static final int textView84 = 0x7f090803;

  public static final int textView85 = 0x7f090804;

  public static final int textView86 = 0x7f090805;

  public static final int textView87 = 0x7f090806;

  /**
   * Entry 2055 (0x807). Prefix and digit ordering give textView881 at 2056, textView8811 at 2057,
   * textView88111 at 2058, textView8812 at 2059, textView882 at 2060 and textView883 at 2061.
   * textView89 follows only at 2062.
   */
  public static final int textView88 = 0x7f090807;

  public static final int textView881 = 0x7f090808;

  public static final int textView8811 = 0x7f090809;

  public static final int textView88111 = 0x7f09080a;

  public static final int textView8812 = 0x7f09080b;

  public static final int textView882 = 0x7f09080c;

  public static final int textView883 = 0x7f09080d;

  public static final int textView89 = 0x7f09080e;

  public static final int textView9 = 0x7f09080f;

  public static final int textView90 = 0x7f090810;

  public static final int textView91 = 0x7f090811;

  public static final int textView92 = 0x7f090812;

  public static final int textView93 = 0x7f090813;

  public static final int textView95 = 0x7f090814;

  public static final int textView96 = 0x7f090815;

  public static final int textView98 = 0x7f090816;

  public static final int textView99 = 0x7f090817;

  /**
   * Entry 2072 (0x818). It follows textView99 (2071) because '_' is above every digit. The nine
   * underscore names fill 2072 to 2080.
   */
  public static final int textView_1 = 0x7f090818;

  public static final int textView_2 = 0x7f090819;

  public static final int textView_3 = 0x7f09081a;

  public static final int textView_4 = 0x7f09081b;

  public static final int textView_5 = 0x7f09081c;

  public static final int textView_6 = 0x7f09081d;

  public static final int textView_7 = 0x7f09081e;

  public static final int textView_8 = 0x7f09081f;

  public static final int textView_9 = 0x7f090820;

  /**
   * Entry 2081 (0x821). At the fifth character, 'W' (0x57) is below '_', so textWatcher comes
   * right before text_above_image (2082).
   */
  public static final int textWatcher = 0x7f090821;

  public static final int text_above_image = 0x7f090822;

  public static final int text_background = 0x7f090823;

  public static final int text_cancel = 0x7f090824;

  public static final int text_color = 0x7f090825;

  public static final int text_color_seekbar1 = 0x7f090826;

  public static final int text_color_seekbar2 = 0x7f090827;

  public static final int text_color_seekbar_ly = 0x7f090828;

  public static final int text_delete = 0x7f090829;

  public static final int text_edit = 0x7f09082a;

  public static final int text_end_dot = 0x7f09082b;

  public static final int text_end_min = 0x7f09082c;

  public static final int text_end_sec = 0x7f09082d;

  public static final int text_input_end_icon = 0x7f09082e;

  public static final int text_input_error_icon = 0x7f09082f;

  public static final int text_input_start_icon = 0x7f090830;

  public static final int text_item = 0x7f090831;

  public static final int text_min = 0x7f090832;

  public static final int text_ms = 0x7f090833;

  public static final int text_ok = 0x7f090834;

  public static final int text_rename = 0x7f090835;

  public static final int text_sec = 0x7f090836;

  public static final int text_selection_dot = 0x7f090837;

  public static final int text_selection_min = 0x7f090838;

  public static final int text_selection_sec = 0x7f090839;

  public static final int text_share = 0x7f09083a;

  public static final int text_size_seekbar = 0x7f09083b;

  public static final int text_size_text = 0x7f09083c;

  public static final int text_start_dot = 0x7f09083d;

  public static final int text_start_min = 0x7f09083e;

  public static final int text_start_sec = 0x7f09083f;

  public static final int text_stroke = 0x7f090840;

  public static final int text_view = 0x7f090841;

  public static final int textdesc = 0x7f090842;

  public static final int textinput_counter = 0x7f090843;

  public static final int textinput_error = 0x7f090844;

  public static final int textinput_helper_text = 0x7f090845;

  public static final int textinput_placeholder = 0x7f090846;

  public static final int textinput_prefix_text = 0x7f090847;

  public static final int textinput_suffix_text = 0x7f090848;

  public static final int textsi = 0x7f090849;

  public static final int texture_view = 0x7f09084a;

  public static final int texturecontainer = 0x7f09084b;

  public static final int texturescalegroup = 0x7f09084c;

  public static final int textvie1 = 0x7f09084d;

  /**
   * Entry 2126 (0x84e). The mixed-case textView at 1908 is a separate field, 218 entries earlier.
   * Only the case of one letter tells them apart.
   */
  public static final int textview = 0x7f09084e;

  public static final int th = 0x7f09084f;

  public static final int thicknesscontainer = 0x7f090850;

  public static final int thirdButton = 0x7f090851;

  public static final int thumb_container = 0x7f090852;

  public static final int thumbnaillist = 0x7f090853;

  public static final int thumbnailview = 0x7f090854;

  public static final int time = 0x7f090855;

  public static final int timeLine = 0x7f090856;

  public static final int timeLineBar = 0x7f090857;

  public static final int timeLineView = 0x7f090858;

  public static final int timeText = 0x7f090859;

  public static final int timeVideoView = 0x7f09085a;

  public static final int time_text = 0x7f09085b;

  public static final int timeinfo = 0x7f09085c;

  /**
   * Entry 2141 (0x85d). The capitalised Title at entry 30 is a separate field.
   */
  public static final int title = 0x7f09085d;

  public static final int title2 = 0x7f09085e;

  public static final int titleDividerNoCustom = 0x7f09085f;

  public static final int titleName = 0x7f090860;

  public static final int title_container = 0x7f090861;

  public static final int title_ly = 0x7f090862;

  public static final int title_name = 0x7f090863;

  public static final int title_right = 0x7f090864;

  public static final int title_template = 0x7f090865;

  public static final int title_text = 0x7f090866;

  public static final int title_textview = 0x7f090867;

  public static final int titletext = 0x7f090868;

  public static final int toggle = 0x7f090869;

  /**
   * Entry 2154 (0x86a). toolbar_title (2155) and toolbar_title_id (2156) follow, each a prefix
   * extension of the one before.
   */
  public static final int toolbar = 0x7f09086a;

  public static final int toolbar_title = 0x7f09086b;

  public static final int toolbar_title_id = 0x7f09086c;

  public static final int top = 0x7f09086d;

  public static final int topPanel = 0x7f09086e;

  public static final int top_back = 0x7f09086f;

  public static final int top_bar_rl = 0x7f090870;

  public static final int top_menu_back = 0x7f090871;

  public static final int top_menu_container = 0x7f090872;

  public static final int top_menu_custom_container = 0x7f090873;

  public static final int top_view = 0x7f090874;

  public static final int topborder = 0x7f090875;

  public static final int topfragment_container = 0x7f090876;

  public static final int toplayer_ly = 0x7f090877;

  public static final int topmenu = 0x7f090878;

  public static final int total_desc_container = 0x7f090879;

  public static final int total_status = 0x7f09087a;

  public static final int totalcount = 0x7f09087b;

  public static final int totalmoney = 0x7f09087c;

  public static final int totaltime = 0x7f09087d;

  public static final int totaluser = 0x7f09087e;

  public static final int touch_outside = 0x7f09087f;

  public static final int tr = 0x7f090880;

  public static final int tradedetail = 0x7f090881;

  public static final int transitionToEnd = 0x7f090882;

  public static final int transitionToStart = 0x7f090883;

  public static final int transition_current_scene = 0x7f090884;

  public static final int transition_layout_save = 0x7f090885;

  public static final int transition_position = 0x7f090886;

  public static final int transition_scene_layoutid_cache = 0x7f090887;

  public static final int transition_transform = 0x7f090888;

  public static final int translate_layout = 0x7f090889;

  public static final int translate_text = 0x7f09088a;

  public static final int translate_x_add = 0x7f09088b;

  public static final int translate_x_edittext = 0x7f09088c;

  public static final int translate_x_reduce = 0x7f09088d;

  public static final int translate_x_seekbar = 0x7f09088e;

  public static final int translate_y_add = 0x7f09088f;

  public static final int translate_y_edittext = 0x7f090890;

  public static final int translate_y_reduce = 0x7f090891;

  public static final int translate_y_seekbar = 0x7f090892;

  public static final int transparency_layout = 0x7f090893;

  public static final int transparency_seekbar = 0x7f090894;

  public static final int transparency_text = 0x7f090895;

  public static final int transparency_title = 0x7f090896;

  public static final int transparent = 0x7f090897;

  public static final int transparentLayer = 0x7f090898;

  public static final int transparent_bt = 0x7f090899;

  public static final int transparent_bt_ly = 0x7f09089a;

  public static final int triangle = 0x7f09089b;

  public static final int tv = 0x7f09089c;

  public static final int tv_cancel = 0x7f09089d;

  public static final int tv_confirm = 0x7f09089e;

  public static final int tv_container = 0x7f09089f;

  public static final int tv_content = 0x7f0908a0;

  public static final int tv_left = 0x7f0908a1;

  public static final int tv_name = 0x7f0908a2;

  public static final int tv_right = 0x7f0908a3;

  public static final int tv_size = 0x7f0908a4;

  public static final int tv_tag_item_contain = 0x7f0908a5;

  public static final int tv_tag_item_delete = 0x7f0908a6;

  public static final int tv_text = 0x7f0908a7;

  public static final int tv_title = 0x7f0908a8;

  public static final int twitter = 0x7f0908a9;

  public static final int twosiderender = 0x7f0908aa;

  public static final int txt_country = 0x7f0908ab;

  public static final int txt_empty = 0x7f0908ac;

  public static final int types = 0x7f0908ad;

  public static final int ufEdit_confirm = 0x7f0908ae;

  public static final int ufEdit_text = 0x7f0908af;

  public static final int ufEdit_toolbar = 0x7f0908b0;

  public static final int unchecked = 0x7f0908b1;

  public static final int undo = 0x7f0908b2;

  public static final int uniform = 0x7f0908b3;

  public static final int unit = 0x7f0908b4;

  public static final int unlabeled = 0x7f0908b5;

  public static final int unlogin_id = 0x7f0908b6;

  public static final int unlogin_userPic = 0x7f0908b7;

  public static final int unlogin_userblock = 0x7f0908b8;

  public static final int up = 0x7f0908b9;

  public static final int upButton = 0x7f0908ba;

  public static final int update_item = 0x7f0908bb;

  public static final int update_sex = 0x7f0908bc;

  public static final int update_shape_text = 0x7f0908bd;

  public static final int update_text = 0x7f0908be;

  public static final int upgrade = 0x7f0908bf;

  public static final int uplayer_ly = 0x7f0908c0;

  public static final int upload = 0x7f0908c1;

  public static final int use = 0x7f0908c2;

  public static final int useCount = 0x7f0908c3;

  public static final int useCount2 = 0x7f0908c4;

  public static final int useLogo = 0x7f0908c5;

  public static final int use_for_admin = 0x7f0908c6;

  public static final int usebalance = 0x7f0908c7;

  public static final int userGender_ly = 0x7f0908c8;

  public static final int userGridView = 0x7f0908c9;

  public static final int userId = 0x7f0908ca;

  public static final int userNick_ly = 0x7f0908cb;

  public static final int userNick_next = 0x7f0908cc;

  public static final int userPicTx_id = 0x7f0908cd;

  public static final int userPic_id = 0x7f0908ce;

  public static final int userPic_ly = 0x7f0908cf;

  public static final int userSignature_ly = 0x7f0908d0;

  public static final int userSignature_tx = 0x7f0908d1;

  public static final int user_all_info = 0x7f0908d2;

  public static final int user_message_frag = 0x7f0908d3;

  public static final int user_settings = 0x7f0908d4;

  public static final int usergender = 0x7f0908d5;

  public static final int usergender_next = 0x7f0908d6;

  public static final int userimage = 0x7f0908d7;

  public static final int username = 0x7f0908d8;

  public static final int usernotice = 0x7f0908d9;

  public static final int usernotice_next = 0x7f0908da;

  public static final int userpic = 0x7f0908db;

  public static final int userqqgroup_ly = 0x7f0908dc;

  public static final int usetoall_checkbox = 0x7f0908dd;

  /**
   * Entry 2270 (0x8de). After 'v', '_' is below 'a', so v_dot1 and v_dot2 come before
   * vague_seekbar (2272).
   */
  public static final int v_dot1 = 0x7f0908de;

  public static final int v_dot2 = 0x7f0908df;

  public static final int vague_seekbar = 0x7f0908e0;

  public static final int value = 0x7f0908e1;

  public static final int valuePickerView = 0x7f0908e2;

  public static final int valuedesc = 0x7f0908e3;

  public static final int vary_text = 0x7f0908e4;

  public static final int vertexcontainerview = 0x7f0908e5;

  public static final int vertical = 0x7f0908e6;

  public static final int vertical_only = 0x7f0908e7;

  public static final int vertical_seekbar = 0x7f0908e8;

  public static final int vi = 0x7f0908e9;

  public static final int video = 0x7f0908ea;

  public static final int videoView = 0x7f0908eb;

  public static final int video_container = 0x7f0908ec;

  public static final int video_decoder_gl_surface_view = 0x7f0908ed;

  public static final int video_format = 0x7f0908ee;

  public static final int video_loader = 0x7f0908ef;

  public static final int videomaterial = 0x7f0908f0;

  public static final int videomaterial_container = 0x7f0908f1;

  public static final int videoplayer = 0x7f0908f2;

  public static final int videotogif_image = 0x7f0908f3;

  public static final int view5 = 0x7f0908f4;

  /**
   * Entry 2293 (0x8f5). The all-lowercase viewpager is a separate field at 2302, nine entries
   * later.
   */
  public static final int viewPager = 0x7f0908f5;

  public static final int view_layout = 0x7f0908f6;

  public static final int view_offset_helper = 0x7f0908f7;

  public static final int view_transition = 0x7f0908f8;

  public static final int view_tree_lifecycle_owner = 0x7f0908f9;

  public static final int view_tree_on_back_pressed_dispatcher_owner = 0x7f0908fa;

  public static final int view_tree_saved_state_registry_owner = 0x7f0908fb;

  public static final int view_tree_view_model_store_owner = 0x7f0908fc;

  public static final int viewcontainer = 0x7f0908fd;

  public static final int viewpager = 0x7f0908fe;

  public static final int vip_container = 0x7f0908ff;

  public static final int vip_expire_time = 0x7f090900;

  public static final int vip_free = 0x7f090901;

  public static final int vip_promote_container = 0x7f090902;

  public static final int vip_scrollview = 0x7f090903;

  public static final int vipexpiretime = 0x7f090904;

  public static final int vipflag = 0x7f090905;

  public static final int vipgroup = 0x7f090906;

  public static final int vippreview = 0x7f090907;

  public static final int vipstatus = 0x7f090908;

  public static final int visibility_marker = 0x7f090909;

  public static final int visible = 0x7f09090a;

  public static final int visible_removing_fragment_view_tag = 0x7f09090b;

  public static final int voiceInputBtnIv = 0x7f09090c;

  public static final int vp_banner = 0x7f09090d;

  public static final int vs_index_bottom = 0x7f09090e;

  public static final int vs_index_right = 0x7f09090f;

  public static final int vs_loadingmore = 0x7f090910;

  public static final int weak = 0x7f090911;

  public static final int webm = 0x7f090912;

  public static final int webp = 0x7f090913;

  public static final int webview = 0x7f090914;

  public static final int webview_layout = 0x7f090915;

  public static final int wechatImageView = 0x7f090916;

  public static final int wechatgroup = 0x7f090917;

  public static final int wechatsharefriendsButton = 0x7f090918;

  public static final int weiboImageView = 0x7f090919;

  public static final int weixin_act_ucrop = 0x7f09091a;

  public static final int weixin_emoji = 0x7f09091b;

  public static final int weixin_public = 0x7f09091c;

  public static final int west = 0x7f09091d;

  public static final int when_playing = 0x7f09091e;

  public static final int white_bt = 0x7f09091f;

  public static final int white_bt_ly = 0x7f090920;

  public static final int white_line = 0x7f090921;

  public static final int wide = 0x7f090922;

  public static final int widget_fragment_container = 0x7f090923;

  public static final int width_add = 0x7f090924;

  public static final int width_edittext = 0x7f090925;

  public static final int width_editview = 0x7f090926;

  public static final int width_reduce = 0x7f090927;

  public static final int width_seekbar = 0x7f090928;

  public static final int window = 0x7f090929;

  public static final int window_insets_handler = 0x7f09092a;

  public static final int withText = 0x7f09092b;

  public static final int with_icon = 0x7f09092c;

  public static final int withdraw = 0x7f09092d;

  public static final int withdrawMethod = 0x7f09092e;

  public static final int withdraw_setting = 0x7f09092f;

  public static final int withdrawaccount = 0x7f090930;

  public static final int withdrawrealname = 0x7f090931;

  public static final int withinBounds = 0x7f090932;

  public static final int worklist = 0x7f090933;

  public static final int workstitle = 0x7f090934;

  public static final int worktitle = 0x7f090935;

  /**
   * Entry 2358 (0x936). wrap_content (2359) and wrap_content_constrained (2360) follow, each a
   * prefix extension of the one before.
   */
  public static final int wrap = 0x7f090936;

  public static final int wrap_content = 0x7f090937;

  public static final int wrap_content_constrained = 0x7f090938;

  /**
   * Entry 2361 (0x939). x_left and x_right come before xycontainer because '_' is below 'y'.
   */
  public static final int x_left = 0x7f090939;

  public static final int x_right = 0x7f09093a;

  public static final int xycontainer = 0x7f09093b;

  public static final int yangshi_body = 0x7f09093c;

  public static final int yangshi_ly = 0x7f09093d;

  public static final int yearbtn = 0x7f09093e;

  public static final int zhuangbiviewpager = 0x7f09093f;

  public static final int zoom = 0x7f090940;

  public static final int zoomcontainer = 0x7f090941;

  /**
   * Last entry, 2370 (0x942), which is 2131298626 in decimal. 2371 names fill entries 0 to 2370
   * with no gap. The 16-bit entry field goes up to 0xffff, which leaves room for 63165 more before
   * the type byte would be touched.
   */
  public static final int zoomview = 0x7f090942;
}
