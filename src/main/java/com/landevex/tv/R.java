package com.landevex.tv;

public final class R {
	public static final class anim {
		public static final int menu_list_anim = 0x7f040000;
	}
	public static final class attr {
	}
	public static final class color {
		public static final int light_black = 0x7f06000a;
		public static final int light_gray = 0x7f060009;
		public static final int na_bg = 0x7f060004;
		public static final int na_bg_focus = 0x7f060006;
		public static final int na_bg_press = 0x7f060005;
		public static final int na_color = 0x7f060007;
		public static final int na_color_press = 0x7f060008;
		public static final int red_2 = 0x7f060001;
		public static final int table_off = 0x7f060003;
		public static final int table_on = 0x7f060002;
		public static final int white = 0x7f060000;
	}
	public static final class drawable {
		public static final int back = 0x7f020000;
		public static final int btn_style_green = 0x7f020001;
		public static final int btn_style_one_disabled = 0x7f020002;
		public static final int btn_style_one_focused = 0x7f020003;
		public static final int btn_style_one_normal = 0x7f020004;
		public static final int btn_style_one_pressed = 0x7f020005;
		public static final int categories_ico = 0x7f020006;
		public static final int channel_ico = 0x7f020007;
		public static final int country_ico = 0x7f020008;
		public static final int default_drawable = 0x7f020009;
		public static final int empty = 0x7f02000a;
		public static final int expired = 0x7f02000b;
		public static final int freetrial = 0x7f02000c;
		public static final int gradient_line = 0x7f02000d;
		public static final int gridview_selector = 0x7f02000e;
		public static final int ic_action_search = 0x7f02000f;
		public static final int ic_launcher = 0x7f020010;
		public static final int ic_stat_notice_icon = 0x7f020011;
		public static final int language_ico = 0x7f020012;
		public static final int list_selected_holo_light = 0x7f020013;
		public static final int listview_selector = 0x7f020014;
		public static final int menu_item_focus = 0x7f020015;
		public static final int menu_item_normal = 0x7f020016;
		public static final int menu_item_selector = 0x7f020017;
		public static final int movie_ico = 0x7f020018;
		public static final int myapps_ico = 0x7f020019;
		public static final int navagation_button_bg = 0x7f02001a;
		public static final int navagation_button_color = 0x7f02001b;
		public static final int night_about_foreground = 0x7f02001c;
		public static final int null_selector = 0x7f02001d;
		public static final int package_icon = 0x7f02001e;
		public static final int page = 0x7f02001f;
		public static final int page_now = 0x7f020020;
		public static final int red_bar = 0x7f020021;
		public static final int red_bg = 0x7f020022;
		public static final int setting_ico = 0x7f020023;
		public static final int splash = 0x7f020024;
		public static final int tab_selector = 0x7f020025;
		public static final int textview_border = 0x7f020026;
		public static final int touming = 0x7f020027;
		public static final int usb_ico = 0x7f020028;
		public static final int w01 = 0x7f020029;
		public static final int w02 = 0x7f02002a;
		public static final int w03 = 0x7f02002b;
		public static final int w04 = 0x7f02002c;
		public static final int w05 = 0x7f02002d;
		public static final int w_left = 0x7f02002e;
		public static final int w_right = 0x7f02002f;
		public static final int years_ico = 0x7f020030;
	}
	public static final class id {
		public static final int PaypalLayout = 0x7f090005;
		public static final int TextView01 = 0x7f090019;
		public static final int about_ads_banner = 0x7f090000;
		public static final int about_button = 0x7f090031;
		public static final int add_month = 0x7f09001e;
		public static final int ads_banner = 0x7f09002e;
		public static final int adsdkContent = 0x7f090015;
		public static final int back_button = 0x7f090026;
		public static final int desciption_textview = 0x7f09002b;
		public static final int download_finish_notify_img = 0x7f090009;
		public static final int download_finish_notify_percenttext = 0x7f09000b;
		public static final int download_finish_notify_text = 0x7f09000c;
		public static final int download_finish_notify_title = 0x7f09000a;
		public static final int download_notify_img = 0x7f09000d;
		public static final int download_notify_pb = 0x7f090010;
		public static final int download_notify_percenttext = 0x7f09000f;
		public static final int download_notify_title = 0x7f09000e;
		public static final int email = 0x7f090012;
		public static final int feedback = 0x7f090004;
		public static final int host_edit = 0x7f090016;
		public static final int id = 0x7f09001b;
		public static final int imageLeft = 0x7f090034;
		public static final int imageRight = 0x7f090035;
		public static final int imageview = 0x7f09001a;
		public static final int list_fragment = 0x7f090006;
		public static final int login = 0x7f090003;
		public static final int mac_textview = 0x7f090002;
		public static final int menu_settings = 0x7f09003e;
		public static final int month = 0x7f090020;
		public static final int months_text = 0x7f09002a;
		public static final int name_text = 0x7f09002d;
		public static final int okay_button = 0x7f090017;
		public static final int order_info = 0x7f09001d;
		public static final int order_package = 0x7f09001c;
		public static final int outdate_info = 0x7f090025;
		public static final int package_name = 0x7f090022;
		public static final int packagename_text = 0x7f090028;
		public static final int page0 = 0x7f090038;
		public static final int page1 = 0x7f090039;
		public static final int page2 = 0x7f09003a;
		public static final int page3 = 0x7f09003b;
		public static final int page4 = 0x7f09003c;
		public static final int page5 = 0x7f09003d;
		public static final int pagertitle = 0x7f090037;
		public static final int pay_button_container = 0x7f090027;
		public static final int post_fragment = 0x7f090007;
		public static final int post_grid = 0x7f090024;
		public static final int post_image = 0x7f09002c;
		public static final int price_text = 0x7f090029;
		public static final int startBtn = 0x7f090033;
		public static final int status_text = 0x7f090023;
		public static final int sub_list = 0x7f09002f;
		public static final int sub_month = 0x7f09001f;
		public static final int subject = 0x7f090011;
		public static final int submit = 0x7f090014;
		public static final int text = 0x7f090013;
		public static final int textView1 = 0x7f090008;
		public static final int top_list = 0x7f090030;
		public static final int usd_price = 0x7f090021;
		public static final int versionNumber = 0x7f090018;
		public static final int version_textview = 0x7f090001;
		public static final int webview = 0x7f090032;
		public static final int whatsnew_viewpager = 0x7f090036;
	}
	public static final class layout {
		public static final int about = 0x7f030000;
		public static final int activity_paypal = 0x7f030001;
		public static final int channel = 0x7f030002;
		public static final int dialog_no_player_found = 0x7f030003;
		public static final int download_finish_notify = 0x7f030004;
		public static final int download_notify = 0x7f030005;
		public static final int feedback = 0x7f030006;
		public static final int full_ad = 0x7f030007;
		public static final int host = 0x7f030008;
		public static final int list_item = 0x7f030009;
		public static final int main = 0x7f03000a;
		public static final int main_menu_item = 0x7f03000b;
		public static final int order = 0x7f03000c;
		public static final int order_info_price = 0x7f03000d;
		public static final int order_layout = 0x7f03000e;
		public static final int package_detail = 0x7f03000f;
		public static final int post_item = 0x7f030010;
		public static final int posts = 0x7f030011;
		public static final int sub_list = 0x7f030012;
		public static final int top_list = 0x7f030013;
		public static final int webview_layout = 0x7f030014;
		public static final int whats1 = 0x7f030015;
		public static final int whats2 = 0x7f030016;
		public static final int whats3 = 0x7f030017;
		public static final int whats4 = 0x7f030018;
		public static final int whats5 = 0x7f030019;
		public static final int whats6 = 0x7f03001a;
		public static final int whats_door = 0x7f03001b;
		public static final int whatsnew_viewpager = 0x7f03001c;
	}
	public static final class menu {
		public static final int activity_paypal = 0x7f080000;
	}
	public static final class raw {
		public static final int photos = 0x7f050000;
	}
	public static final class string {
		public static final int app_name = 0x7f070001;
		public static final int back = 0x7f070002;
		public static final int blank = 0x7f07000b;
		public static final int cancel = 0x7f070003;
		public static final int channel = 0x7f070006;
		public static final int hello = 0x7f070000;
		public static final int hello_world = 0x7f07000d;
		public static final int menu_settings = 0x7f07000e;
		public static final int movie = 0x7f070008;
		public static final int my_app = 0x7f07000a;
		public static final int no_player_found = 0x7f070004;
		public static final int order = 0x7f07000c;
		public static final int requires_player = 0x7f070005;
		public static final int serie = 0x7f070007;
		public static final int settings = 0x7f070009;
		public static final int title_activity_paypal = 0x7f07000f;
	}
}
