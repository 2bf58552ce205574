package com.telvito.webapp;

import android.content.Context;

import com.telvito.app_package.R_App;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zrd.common.ZrdCommon;

public class YSWeChat {
	/**
	 * Creates the WeChat API for this context and registers the app id with it, logging whether
	 * registration succeeded.
	 */
	public static void regToWx(Context ct)
	{
		IWXAPI api = WXAPIFactory.createWXAPI(ct, R_App.ad_account_info.WeChatAppID, true);
		boolean ret = api.registerApp(R_App.ad_account_info.WeChatAppID);
		ZrdCommon.ZrdLog.Log("regToWx=" + ret);
	}
}
