package com.welvotra.android.bpdaily;

public final class R {
	private R() {}

	public static final class drawable {
		public static int ic_notification_small;
		public static int notification_play;

		static {
			drawable.notification_play = 0x7F0802A7;
			drawable.ic_notification_small = 0x7F0801E7;
		}

		private drawable() {}
	}

	public static final class id {
		public static int notification_button = 0x7F0A0386;
		public static int notification_contentView = 0x7F0A0387;
		public static int notification_imageView = 0x7F0A0388;
		public static int notification_paddingRight = 0x7F0A038B;
		public static int ppWebView = 0x7F0A03C4;
		public static int pp_close_button = 0x7F0A03C5;
		public static int pp_main_bg = 0x7F0A03C6;
		public static int pp_title_textview = 0x7F0A03C7;
		public static int topbar = 0x7F0A04A3;

		private id() {}
	}

	public static final class layout {
		public static int notification = 0x7F0D00FF;
		public static int spread_privacy_policy = 0x7F0D0134;

		private layout() {}
	}

	public static final class mipmap {
		public static int app_icon = 0x7F0F0000;
		public static int app_icon_round = 0x7F0F0001;
		public static int ic_launcher_background = 0x7F0F0003;
		public static int ic_launcher_foreground = 0x7F0F0004;

		private mipmap() {}
	}

	public static final class string {
		public static int ADMOB_APP_ID;
		public static int Adjust_App_Token;
		public static int AppLovin_SDK_KEY;
		public static int ChartBoost_APPID;
		public static int ChartBoost_AppSignature;
		public static int DailyBonusReadyText;
		public static int DailyGoalsText;
		public static int MeltenoTrack_App_ID;
		public static int FLURRY_ID;
		public static int INMOBI_ACCOUNT_ID;
		public static int MOPUB_AD_UNIT_ID;
		public static int NotifyWeak1;
		public static int NotifyWeak10;
		public static int NotifyWeak11;
		public static int NotifyWeak12;
		public static int NotifyWeak13;
		public static int NotifyWeak14;
		public static int NotifyWeak15;
		public static int NotifyWeak16;
		public static int NotifyWeak17;
		public static int NotifyWeak18;
		public static int NotifyWeak19;
		public static int NotifyWeak2;
		public static int NotifyWeak20;
		public static int NotifyWeak3;
		public static int NotifyWeak4;
		public static int NotifyWeak5;
		public static int NotifyWeak6;
		public static int NotifyWeak7;
		public static int NotifyWeak8;
		public static int NotifyWeak9;
		public static int SaturdayTipText1;
		public static int SaturdayTipText2;
		public static int SaturdayTipText3;
		public static int SaturdayTipText4;
		public static int TalkingData_APPID;
		public static int Tapjoy_sdkkey;
		public static int app_name;
		public static int com_crashlytics_android_build_id;
		public static int consent_title;
		public static int daily_reward;
		public static int default_notification_channel_id;
		public static int default_notification_channel_name;
		public static int default_web_client_id;
		public static int dlg_cancel;
		public static int dlg_exit_title;
		public static int dlg_iab_not_support;
		public static int dlg_iab_notice;
		public static int dlg_iab_ok;
		public static int dlg_ok;
		public static int facebook_app_id;
		public static int facebook_client_token;
		public static int fb_login_protocol_scheme;
		public static int firebase_database_url;
		public static int gcm_defaultSenderId;
		public static int google_api_key;
		public static int google_app_id;
		public static int google_crash_reporting_api_key;
		public static int google_storage_bucket;
		public static int ic_color_notification_small;
		public static int notification_play_button;
		public static int privacy_policy;
		public static int project_id;
		public static int shortcut_created;
		public static int tip_waiting;
		public static int wakeUpText1;
		public static int wakeUpText2;
		public static int wakeUpText3;
		public static int wakeUpText4;
		public static int wakeUpText5;
		public static int wakeUpText_evening_1;
		public static int wakeUpText_evening_10;
		public static int wakeUpText_evening_11;
		public static int wakeUpText_evening_12;
		public static int wakeUpText_evening_13;
		public static int wakeUpText_evening_14;
		public static int wakeUpText_evening_15;
		public static int wakeUpText_evening_16;
		public static int wakeUpText_evening_17;
		public static int wakeUpText_evening_18;
		public static int wakeUpText_evening_19;
		public static int wakeUpText_evening_2;
		public static int wakeUpText_evening_20;
		public static int wakeUpText_evening_3;
		public static int wakeUpText_evening_4;
		public static int wakeUpText_evening_5;
		public static int wakeUpText_evening_6;
		public static int wakeUpText_evening_7;
		public static int wakeUpText_evening_8;
		public static int wakeUpText_evening_9;
		public static int wakeUpText_noon_1;
		public static int wakeUpText_noon_10;
		public static int wakeUpText_noon_11;
		public static int wakeUpText_noon_12;
		public static int wakeUpText_noon_13;
		public static int wakeUpText_noon_14;
		public static int wakeUpText_noon_15;
		public static int wakeUpText_noon_16;
		public static int wakeUpText_noon_17;
		public static int wakeUpText_noon_18;
		public static int wakeUpText_noon_19;
		public static int wakeUpText_noon_2;
		public static int wakeUpText_noon_20;
		public static int wakeUpText_noon_3;
		public static int wakeUpText_noon_4;
		public static int wakeUpText_noon_5;
		public static int wakeUpText_noon_6;
		public static int wakeUpText_noon_7;
		public static int wakeUpText_noon_8;
		public static int wakeUpText_noon_9;
		public static int wakeUpText_weekend_1;
		public static int wakeUpText_weekend_10;
		public static int wakeUpText_weekend_11;
		public static int wakeUpText_weekend_12;
		public static int wakeUpText_weekend_13;
		public static int wakeUpText_weekend_14;
		public static int wakeUpText_weekend_15;
		public static int wakeUpText_weekend_16;
		public static int wakeUpText_weekend_17;
		public static int wakeUpText_weekend_18;
		public static int wakeUpText_weekend_19;
		public static int wakeUpText_weekend_2;
		public static int wakeUpText_weekend_20;
		public static int wakeUpText_weekend_3;
		public static int wakeUpText_weekend_4;
		public static int wakeUpText_weekend_5;
		public static int wakeUpText_weekend_6;
		public static int wakeUpText_weekend_7;
		public static int wakeUpText_weekend_8;
		public static int wakeUpText_weekend_9;

		static {
			com.welvotra.android.bpdaily.R.string.NotifyWeak1 = 0x7F12000C;
			com.welvotra.android.bpdaily.R.string.NotifyWeak2 = 0x7F120017;
			com.welvotra.android.bpdaily.R.string.NotifyWeak3 = 0x7F120019;
			com.welvotra.android.bpdaily.R.string.NotifyWeak4 = 0x7F12001A;
			com.welvotra.android.bpdaily.R.string.NotifyWeak5 = 0x7F12001B;
			com.welvotra.android.bpdaily.R.string.NotifyWeak6 = 0x7F12001C;
			com.welvotra.android.bpdaily.R.string.NotifyWeak7 = 0x7F12001D;
			com.welvotra.android.bpdaily.R.string.NotifyWeak8 = 0x7F12001E;
			com.welvotra.android.bpdaily.R.string.NotifyWeak9 = 0x7F12001F;
			com.welvotra.android.bpdaily.R.string.NotifyWeak10 = 0x7F12000D;
			com.welvotra.android.bpdaily.R.string.NotifyWeak11 = 0x7F12000E;
			com.welvotra.android.bpdaily.R.string.NotifyWeak12 = 0x7F12000F;
			com.welvotra.android.bpdaily.R.string.NotifyWeak13 = 0x7F120010;
			com.welvotra.android.bpdaily.R.string.NotifyWeak14 = 0x7F120011;
			com.welvotra.android.bpdaily.R.string.NotifyWeak15 = 0x7F120012;
			com.welvotra.android.bpdaily.R.string.NotifyWeak16 = 0x7F120013;
			com.welvotra.android.bpdaily.R.string.NotifyWeak17 = 0x7F120014;
			com.welvotra.android.bpdaily.R.string.NotifyWeak18 = 0x7F120015;
			com.welvotra.android.bpdaily.R.string.NotifyWeak19 = 0x7F120016;
			com.welvotra.android.bpdaily.R.string.NotifyWeak20 = 0x7F120018;
			com.welvotra.android.bpdaily.R.string.wakeUpText1 = 0x7F12028C;
			com.welvotra.android.bpdaily.R.string.wakeUpText2 = 0x7F12028D;
			com.welvotra.android.bpdaily.R.string.wakeUpText3 = 0x7F12028E;
			com.welvotra.android.bpdaily.R.string.wakeUpText4 = 0x7F12028F;
			com.welvotra.android.bpdaily.R.string.wakeUpText5 = 0x7F120290;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_1 = 0x7F120291;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_10 = 0x7F120292;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_11 = 0x7F120293;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_12 = 0x7F120294;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_13 = 0x7F120295;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_14 = 0x7F120296;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_15 = 0x7F120297;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_16 = 0x7F120298;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_17 = 0x7F120299;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_18 = 0x7F12029A;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_19 = 0x7F12029B;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_2 = 0x7F12029C;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_20 = 0x7F12029D;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_3 = 0x7F12029E;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_4 = 0x7F12029F;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_5 = 0x7F1202A0;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_6 = 0x7F1202A1;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_7 = 0x7F1202A2;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_8 = 0x7F1202A3;
			com.welvotra.android.bpdaily.R.string.wakeUpText_evening_9 = 0x7F1202A4;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_1 = 0x7F1202A5;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_10 = 0x7F1202A6;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_11 = 0x7F1202A7;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_12 = 0x7F1202A8;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_13 = 0x7F1202A9;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_14 = 0x7F1202AA;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_15 = 0x7F1202AB;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_16 = 0x7F1202AC;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_17 = 0x7F1202AD;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_18 = 0x7F1202AE;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_19 = 0x7F1202AF;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_2 = 0x7F1202B0;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_20 = 0x7F1202B1;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_3 = 0x7F1202B2;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_4 = 0x7F1202B3;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_5 = 0x7F1202B4;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_6 = 0x7F1202B5;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_7 = 0x7F1202B6;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_8 = 0x7F1202B7;
			com.welvotra.android.bpdaily.R.string.wakeUpText_noon_9 = 0x7F1202B8;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_1 = 0x7F1202B9;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_10 = 0x7F1202BA;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_11 = 0x7F1202BB;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_12 = 0x7F1202BC;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_13 = 0x7F1202BD;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_14 = 0x7F1202BE;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_15 = 0x7F1202BF;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_16 = 0x7F1202C0;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_17 = 0x7F1202C1;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_18 = 0x7F1202C2;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_19 = 0x7F1202C3;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_2 = 0x7F1202C4;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_20 = 0x7F1202C5;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_3 = 0x7F1202C6;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_4 = 0x7F1202C7;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_5 = 0x7F1202C8;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_6 = 0x7F1202C9;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_7 = 0x7F1202CA;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_8 = 0x7F1202CB;
			com.welvotra.android.bpdaily.R.string.wakeUpText_weekend_9 = 0x7F1202CC;
			com.welvotra.android.bpdaily.R.string.tip_waiting = 0x7F1201F0;
			com.welvotra.android.bpdaily.R.string.DailyGoalsText = 0x7F120007;
			com.welvotra.android.bpdaily.R.string.DailyBonusReadyText = 0x7F120006;
			com.welvotra.android.bpdaily.R.string.ADMOB_APP_ID = 0x7F120000;
			com.welvotra.android.bpdaily.R.string.SaturdayTipText1 = 0x7F120020;
			com.welvotra.android.bpdaily.R.string.SaturdayTipText2 = 0x7F120021;
			com.welvotra.android.bpdaily.R.string.SaturdayTipText3 = 0x7F120022;
			com.welvotra.android.bpdaily.R.string.SaturdayTipText4 = 0x7F120023;
			com.welvotra.android.bpdaily.R.string.INMOBI_ACCOUNT_ID = 0x7F12000A;
			com.welvotra.android.bpdaily.R.string.MOPUB_AD_UNIT_ID = 0x7F12000B;
			com.welvotra.android.bpdaily.R.string.TalkingData_APPID = 0x7F120024;
			com.welvotra.android.bpdaily.R.string.Tapjoy_sdkkey = 0x7F120025;
			com.welvotra.android.bpdaily.R.string.AppLovin_SDK_KEY = 0x7F120002;
			com.welvotra.android.bpdaily.R.string.ChartBoost_APPID = 0x7F120003;
			com.welvotra.android.bpdaily.R.string.ChartBoost_AppSignature = 0x7F120004;
			com.welvotra.android.bpdaily.R.string.Adjust_App_Token = 0x7F120001;
			com.welvotra.android.bpdaily.R.string.MeltenoTrack_App_ID = 0x7F120008;
			com.welvotra.android.bpdaily.R.string.FLURRY_ID = 0x7F120009;
			com.welvotra.android.bpdaily.R.string.app_name = 0x7F12007C;
			com.welvotra.android.bpdaily.R.string.shortcut_created = 0x7F1201D3;
			com.welvotra.android.bpdaily.R.string.dlg_exit_title = 0x7F1200EC;
			com.welvotra.android.bpdaily.R.string.dlg_ok = 0x7F1200F0;
			com.welvotra.android.bpdaily.R.string.dlg_cancel = 0x7F1200EB;
			com.welvotra.android.bpdaily.R.string.dlg_iab_notice = 0x7F1200EE;
			com.welvotra.android.bpdaily.R.string.dlg_iab_not_support = 0x7F1200ED;
			com.welvotra.android.bpdaily.R.string.dlg_iab_ok = 0x7F1200EF;
			com.welvotra.android.bpdaily.R.string.ic_color_notification_small = 0x7F120158;
			com.welvotra.android.bpdaily.R.string.daily_reward = 0x7F1200E3;
			com.welvotra.android.bpdaily.R.string.default_notification_channel_id = 0x7F1200E5;
			com.welvotra.android.bpdaily.R.string.default_notification_channel_name = 0x7F1200E6;
			com.welvotra.android.bpdaily.R.string.facebook_app_id = 0x7F120143;
			com.welvotra.android.bpdaily.R.string.facebook_client_token = 0x7F120144;
			com.welvotra.android.bpdaily.R.string.fb_login_protocol_scheme = 0x7F120148;
			com.welvotra.android.bpdaily.R.string.notification_play_button = 0x7F1201AC;
			com.welvotra.android.bpdaily.R.string.gcm_defaultSenderId = 0x7F12014C;
			com.welvotra.android.bpdaily.R.string.google_api_key = 0x7F12014D;
			com.welvotra.android.bpdaily.R.string.google_app_id = 0x7F12014E;
			com.welvotra.android.bpdaily.R.string.project_id = 0x7F1201C7;
			com.welvotra.android.bpdaily.R.string.default_web_client_id = 0x7F1200E8;
			com.welvotra.android.bpdaily.R.string.firebase_database_url = 0x7F12014B;
			com.welvotra.android.bpdaily.R.string.google_storage_bucket = 0x7F120150;
			com.welvotra.android.bpdaily.R.string.com_crashlytics_android_build_id = 0x7F1200AC;
			com.welvotra.android.bpdaily.R.string.google_crash_reporting_api_key = 0x7F12014F;
			com.welvotra.android.bpdaily.R.string.consent_title = 0x7F1200DC;
			com.welvotra.android.bpdaily.R.string.privacy_policy = 0x7F1201C6;
		}

		private string() {}
	}

	public static final class style {
		public static int BaseUnityTheme = 0x7F1300FA;
		public static int UnityThemeSelector = 0x7F13026A;
		public static int UnityThemeSelector_Translucent = 0x7F13026B;
		public static int spread_dialog = 0x7F13036E;

		private style() {}
	}

	public static final class xml {
		public static int network_security_config = 0x7F150004;
		public static int provider_paths = 0x7F150005;
		public static int remote_config_defaults = 0x7F150006;

		private xml() {}
	}
}
