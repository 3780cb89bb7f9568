/*
 * Holds int constants that other code reads as IdRes.<name>, grouped by blank lines into four
 * blocks, with no methods or instance state. Each is a static final int set from a literal, so
 * javac copies the number into every reading class, which sees a change only after recompiling.
 * Every value in the class differs from every other, so any set of them can share one switch
 * without duplicate case labels.
 */
package com.syvetor.boardview;

/**
 * Declared final so it cannot be subclassed; every member is static, so none of them needs an
 * instance.
 */
public final class IdRes
{
	/**
	 * This block follows neither value nor name order; for example staff_imageView (2131362105)
	 * comes before qc_imageView (2131362051).
	 */
	public static final int car_imageView = 2131361869;
	public static final int staff_imageView = 2131362105;
	public static final int qc_imageView = 2131362051;
	public static final int list_view_staff = 2131361993;
	public static final int tabListSearch = 2131362115;
	public static final int thumbnail_imageView = 2131362156;

	/**
	 * This block is also unordered by value: textviewId (2131362154) precedes textView
	 * (2131362126), and tag_textView (2131362117) comes last. textviewId and textView differ only
	 * in letter case and the Id suffix, so each must be spelled exactly.
	 */
	public static final int cat_title_textView = 2131361875;
	public static final int count_textView = 2131361892;
	public static final int created_date_textView = 2131361893;
	public static final int detail_textView = 2131361909;
	public static final int id_h_textView = 2131361946;
	public static final int id_textView = 2131361948;
	public static final int numDueDate_textView = 2131362034;
	public static final int repairTypeNPointId_textView = 2131362056;
	public static final int repairTypeNPointName_textView = 2131362057;
	public static final int textviewId = 2131362154;
	public static final int textView = 2131362126;
	public static final int tv_1 = 2131362171;
	public static final int tv_2 = 2131362172;
	public static final int type_spinner = 2131362177;
	public static final int tag_textView = 2131362117;

	/**
	 * Five names that start with a capital letter, rising from 2131361796 to 2131361816 and lying
	 * below every value in the other blocks, whose lowest is action_bar at 2131361819.
	 */
	public static final int InusrnceStr_textView = 2131361796;
	public static final int JobNumbertextView = 2131361797;
	public static final int LinearLayout1 = 2131361810;
	public static final int OwnerId_textView = 2131361812;
	public static final int UpdateByStr_textView = 2131361816;

	/**
	 * From here to the end the values strictly rise and the names run in character-code order; for
	 * example listMode comes before list_item because M sorts below underscore. A new name placed
	 * by spelling keeps both orders only if its value also falls between its neighbours'.
	 */
	public static final int action_bar = 2131361819;
	public static final int action_bar_activity_content = 2131361820;
	public static final int action_bar_container = 2131361821;
	public static final int action_bar_root = 2131361822;
	public static final int action_bar_spinner = 2131361823;
	public static final int action_bar_subtitle = 2131361824;
	public static final int action_bar_title = 2131361825;
	public static final int action_container = 2131361827;
	public static final int action_context_bar = 2131361828;
	public static final int action_divider = 2131361830;
	public static final int action_image = 2131361832;
	public static final int action_menu_divider = 2131361834;
	public static final int action_menu_presenter = 2131361835;
	public static final int action_mode_bar = 2131361836;
	public static final int action_mode_bar_stub = 2131361837;
	public static final int action_mode_close_button = 2131361838;
	public static final int action_text = 2131361842;
	public static final int actions = 2131361843;
	public static final int activity_chooser_view_content = 2131361845;
	/**
	 * add here is 2131361847, while DrawableRes.add is 2131230812: two distinct values under one
	 * simple name.
	 */
	public static final int add = 2131361847;
	public static final int alertTitle = 2131361849;
	public static final int async = 2131361853;
	public static final int blocking = 2131361858;
	public static final int bottom = 2131361860;
	public static final int buttonPanel = 2131361866;
	public static final int centerCrop = 2131361877;
	public static final int checkbox = 2131361881;
	public static final int chronometer = 2131361883;
	public static final int content = 2131361889;
	public static final int contentPanel = 2131361890;
	public static final int custom = 2131361894;
	public static final int customPanel = 2131361895;
	public static final int decor_content_parent = 2131361898;
	public static final int default_activity_button = 2131361899;
	public static final int edit_query = 2131361913;
	public static final int end = 2131361915;
	public static final int expand_activities_button = 2131361920;
	public static final int expanded_menu = 2131361921;
	public static final int fitCenter = 2131361926;
	public static final int fitXY = 2131361927;
	public static final int forever = 2131361929;
	public static final int glide_custom_view_target_tag = 2131361935;
	public static final int group_divider = 2131361940;
	public static final int home = 2131361942;
	public static final int icon = 2131361944;
	public static final int icon_group = 2131361945;
	public static final int image = 2131361950;
	public static final int info = 2131361961;
	public static final int italic = 2131361967;
	public static final int left = 2131361977;
	public static final int line1 = 2131361978;
	public static final int line3 = 2131361979;
	public static final int listMode = 2131361983;
	public static final int list_item = 2131361990;
	public static final int message = 2131362016;
	public static final int multiply = 2131362023;
	public static final int none = 2131362029;
	public static final int normal = 2131362030;
	public static final int notification_background = 2131362031;
	public static final int notification_main_column = 2131362032;
	public static final int notification_main_column_container = 2131362033;
	public static final int parentPanel = 2131362039;
	public static final int progress_circular = 2131362047;
	public static final int progress_horizontal = 2131362049;
	public static final int radio = 2131362054;
	public static final int right = 2131362058;
	public static final int right_icon = 2131362059;
	public static final int right_side = 2131362060;
	public static final int screen = 2131362066;
	public static final int scrollIndicatorDown = 2131362068;
	public static final int scrollIndicatorUp = 2131362069;
	public static final int scrollView = 2131362070;
	/**
	 * The ten search_ names take the consecutive values 2131362072 to 2131362081, and
	 * select_dialog_listview continues the run at 2131362082.
	 */
	public static final int search_badge = 2131362072;
	public static final int search_bar = 2131362073;
	public static final int search_button = 2131362074;
	public static final int search_close_btn = 2131362075;
	public static final int search_edit_frame = 2131362076;
	public static final int search_go_btn = 2131362077;
	public static final int search_mag_icon = 2131362078;
	public static final int search_plate = 2131362079;
	public static final int search_src_text = 2131362080;
	public static final int search_voice_btn = 2131362081;
	public static final int select_dialog_listview = 2131362082;
	public static final int shortcut = 2131362086;
	public static final int spacer = 2131362098;
	public static final int split_action_bar = 2131362099;
	public static final int src_atop = 2131362102;
	public static final int src_in = 2131362103;
	public static final int src_over = 2131362104;
	public static final int start = 2131362107;
	public static final int submenuarrow = 2131362110;
	public static final int submit_area = 2131362111;
	public static final int tabMode = 2131362116;
	public static final int tag_transition_group = 2131362118;
	public static final int tag_unhandled_key_event_manager = 2131362119;
	public static final int tag_unhandled_key_listeners = 2131362120;
	public static final int text = 2131362121;
	public static final int text2 = 2131362122;
	public static final int textSpacerNoButtons = 2131362123;
	public static final int textSpacerNoTitle = 2131362124;
	public static final int textView2 = 2131362138;
	public static final int time = 2131362157;
	public static final int title = 2131362158;
	public static final int titleDividerNoCustom = 2131362159;
	public static final int title_template = 2131362160;
	public static final int top = 2131362163;
	public static final int topPanel = 2131362164;
	public static final int uniform = 2131362178;
	public static final int up = 2131362180;
	public static final int wrap_content = 2131362192;
	/**
	 * The zxing_ names close the class with thirteen consecutive values, 2131362193 through
	 * 2131362205.
	 */
	public static final int zxing_back_button = 2131362193;
	public static final int zxing_barcode_scanner = 2131362194;
	public static final int zxing_barcode_surface = 2131362195;
	public static final int zxing_camera_closed = 2131362196;
	public static final int zxing_camera_error = 2131362197;
	public static final int zxing_decode = 2131362198;
	public static final int zxing_decode_failed = 2131362199;
	public static final int zxing_decode_succeeded = 2131362200;
	public static final int zxing_possible_result_points = 2131362201;
	public static final int zxing_preview_failed = 2131362202;
	public static final int zxing_prewiew_size_ready = 2131362203;
	public static final int zxing_status_view = 2131362204;
	public static final int zxing_viewfinder_view = 2131362205;
}
