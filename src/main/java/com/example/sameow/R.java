package com.example.sameow;

public final class R {
	private R() {}
	public static final class color {
		private color() {}
		public static int black=2131034145;
		public static int brand_color=2131034146;
		public static int purple_200=2131035044;
		public static int purple_500=2131035045;
		public static int purple_700=2131035046;
		public static int teal_200=2131035059;
		public static int teal_700=2131035060;
		public static int white=2131035063;
	}

	public static final class drawable {
		private drawable() {}
		public static int ic_launcher_foreground=2131165330;
		public static int ic_wifi_off=2131165340;
		public static int logo=2131165341;
	}

	public static final class id {
		private id() {}
		public static int btnRetry=2131230825;
		public static int imgError=2131230952;
		public static int layoutError=2131230965;
		public static int swipeRefresh=2131231168;
		public static int txtErrorMessage=2131231221;
		public static int txtErrorTitle=2131231222;
		public static int webView=2131231240;
	}

	public static final class layout {
		private layout() {}
		public static int activity_main=2131427356;
	}

	public static final class mipmap {
		private mipmap() {}
		public static int ic_launcher=2131558400;
		public static int ic_launcher_round=2131558401;
	}

	public static final class string {
		private string() {}
		public static int app_name=2131689500;
		public static int website_url=2131689645;
	}

	public static final class style {
		private style() {}
		public static int Theme_ZeoChat=2131755704;
	}

	public static final class xml {
		private xml() {}
		public static int backup_rules=2131886080;
		public static int data_extraction_rules=2131886081;
	}

}
