package com.youdao.ydaccountshare;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class anim {
		public static final int image_load_animation = 0x7f040010;
		public static final int push_up_in = 0x7f04001b;
	}
	public static final class array {
		public static final int share_platforms = 0x7f0b0003;
	}
	public static final class attr {
		public static final int placeholder = 0x7f01010c;
	}
	public static final class color {
		public static final int black = 0x7f0c000d;
		public static final int gray_pressed = 0x7f0c002d;
		public static final int list_divider_grey = 0x7f0c0038;
		public static final int text_deep_gray = 0x7f0c0075;
		public static final int theme_gray_bg = 0x7f0c0081;
		public static final int transparent = 0x7f0c0087;
		public static final int white = 0x7f0c008a;
	}
	public static final class dimen {
		public static final int normal_margin_10 = 0x7f08007a;
		public static final int normal_margin_15 = 0x7f08007b;
		public static final int normal_margin_25 = 0x7f08007c;
		public static final int normal_margin_5 = 0x7f08007d;
		public static final int share_icon_size = 0x7f080090;
		public static final int text_12sp = 0x7f080095;
		public static final int text_13sp = 0x7f080096;
		public static final int text_14sp = 0x7f080097;
		public static final int text_15sp = 0x7f080098;
		public static final int text_16sp = 0x7f080099;
		public static final int text_17sp = 0x7f08009a;
		public static final int text_18sp = 0x7f08009b;
		public static final int text_19sp = 0x7f08009c;
		public static final int text_20sp = 0x7f08009e;
		public static final int text_21sp = 0x7f08009f;
		public static final int text_23sp = 0x7f0800a1;
		public static final int text_24sp = 0x7f0800a3;
		public static final int text_26sp = 0x7f0800a5;
		public static final int text_30sp = 0x7f0800a8;
		public static final int text_32sp = 0x7f0800aa;
		public static final int update_bar_height = 0x7f0800bb;
	}
	public static final class drawable {
		public static final int bg_dialog = 0x7f020060;
		public static final int sns_others_icon = 0x7f020228;
		public static final int sns_qqfriends_icon = 0x7f020229;
		public static final int sns_qzone_icon = 0x7f02022a;
		public static final int sns_sina_icon = 0x7f02022b;
		public static final int sns_weixin_icon = 0x7f02022c;
		public static final int sns_weixin_timeline_icon = 0x7f02022d;
		public static final int sns_yixin_icon = 0x7f02022e;
		public static final int sns_yixin_timeline_icon = 0x7f02022f;
	}
	public static final class id {
		public static final int grid_content = 0x7f0d0149;
		public static final int im_icon = 0x7f0d0174;
		public static final int third_party_webview = 0x7f0d0153;
		public static final int tv_cancel = 0x7f0d014a;
		public static final int tv_name = 0x7f0d0175;
	}
	public static final class layout {
		public static final int activity_share = 0x7f03003b;
		public static final int activity_third_party_web_login = 0x7f03003e;
		public static final int adapter_alert_item = 0x7f030043;
		public static final int alert_dialog_menu_layout = 0x7f03004d;
	}
	public static final class string {
		public static final int app_name = 0x7f06002b;
		public static final int cancel = 0x7f06002f;
		public static final int errcode_cancel = 0x7f060066;
		public static final int errcode_deny = 0x7f060067;
		public static final int errcode_success = 0x7f060068;
		public static final int errcode_unknown = 0x7f060069;
		public static final int image_not_null = 0x7f06008d;
		public static final int share_fail = 0x7f0600f3;
		public static final int share_success = 0x7f0600f5;
		public static final int share_to = 0x7f0600f8;
		public static final int text_not_null = 0x7f060108;
		public static final int weibo_auth_fail = 0x7f060125;
		public static final int weibo_auth_success = 0x7f060126;
		public static final int weibosdk_demo_not_support_api_hint = 0x7f060129;
	}
	public static final class style {
		public static final int DataSheetAnimation = 0x7f0900bc;
		public static final int MMTheme_DataSheet = 0x7f0900be;
	}
	public static final class styleable {
		public static final int[] WebImageView = { 0x7f01010c };
		public static final int WebImageView_placeholder = 0;
	}
}
