/*
 * Account constants for the sharing code; YSWeChat.regToWx passes WeChatAppID both when creating
 * the WeChat API and when registering with it.
 */
package com.telvito.app_package;

public class R_App {
	// The app's accounts. The real ones are not known here: these are placeholders.
	public static class ad_account_info {
		public static final String TencentWeiboAppKey = "tencent-weibo-app-key";
		public static final String TencentWeiboAppSecret = "tencent-weibo-app-secret";
		public static final String TencentWeiboAppUserName = "chengyugame";
		public static final String WeChatAppID = "wx0000000000000000";
	}
}
