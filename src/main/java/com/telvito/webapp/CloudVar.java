/*
 * Caches app variables published by a cloud endpoint in static state. GetAppVarFromCloud builds a
 * query from a resource URL plus platform, package and AppID, fetches it with
 * PClass.GetStringFromHttp and parses the reply as JSON. After one success it never fetches again.
 * GetAppVarFromCloudHandle runs that fetch on a new thread and reports the outcome to a Handler.
 * GetVar reads keys, named in VarName, with a fallback default.
 */
package com.telvito.webapp;

import android.content.Context;
import android.os.Handler;

import com.lo.chengyugame.R;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 记载云指定的一些变量值
 */
public class CloudVar {
	/*=======================================
	 * variables
	 =======================================*/	
	private static String m_Platform = "ANDROID";
	private static String m_BundleID;
	private static String m_BundleVer;
	/**
	 * Becomes true only after a successful parse; from then on GetAppVarFromCloud returns
	 * immediately without a request.
	 */
	private static boolean m_State = false;
	/**
	 * Set while a fetch is in progress; a call arriving meanwhile returns the current m_State,
	 * false, instead of waiting.
	 */
	private static boolean m_IsRun = false;
	private static JSONObject m_jsonVar = null;

	/*=======================================
	 * funcs
	 =======================================*/
	public static void GetAppVarFromCloudHandle(final Context ct, final Handler h)
	{
		// Runs the blocking fetch off the caller's thread; the handler receives an empty message
		// whose what is 1 on success and 0 on failure.
		new Thread(){
			public void run()
			{
				if (GetAppVarFromCloud(ct))
				{
					h.sendEmptyMessage(1);
				}
				else
				{
					h.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	public static boolean GetAppVarFromCloud(Context ct)
	{
		if (m_State)
			return m_State;
		
		if (m_IsRun)
			return m_State;
		
		m_IsRun = true;
		
		m_BundleID = ct.getPackageName();
		m_BundleVer = ct.getString(R.string.AppID);
		String url = ct.getString(R.string.URLCloudVar);
		// Appended straight onto the resource URL, so that string must supply its own "?" or "&".
		// The result looks like "...Platform=ANDROID&BundleID=<package>&BundleVer=<AppID>".
		url += "Platform=" + m_Platform + "&BundleID=" + m_BundleID + "&BundleVer=" + m_BundleVer;
		String str = PClass.GetStringFromHttp(url);
		// An empty response counts as failure. Both flags are reset, so a later call retries the
		// request.
		if (str.length() > 0)
		{
			try
			{
				// A reply that is not a JSON object clears any earlier data and leaves m_State
				// false.
				m_jsonVar = new JSONObject(str);
				m_IsRun = false;
				m_State = true;
			}catch(JSONException e)
			{
				e.printStackTrace();
				m_jsonVar = null;
				m_IsRun = false;
				m_State = false;
			}
		}
		else
		{
			m_IsRun = false;
			m_State = false;
		}
		return m_State;
	}
	
	public static String GetVar(String varName, String defaultValue)
	{
		// The default is returned when nothing was loaded, the object is empty, or the key is
		// missing.
		if (m_jsonVar == null)
			return defaultValue;
		if (m_jsonVar.length() <= 0)
			return defaultValue;
		String ret = null;
		try
		{
			ret = m_jsonVar.getString(varName);
		}catch(JSONException e)
		{
			ret = defaultValue;
			e.printStackTrace();
		}
		return ret;
	}
	
	/*=======================================
	 * Name
	 =======================================*/	
	public static class VarName
	{
		//微博分享的msg
		public static String Weibo_Msg_Sina = "Weibo_Msg_Sina";
		public static String Weibo_Msg_Tencent = "Weibo_Msg_Tencent";
		public static String Weibo_Msg_Twitter = "Weibo_Msg_Twitter";
		
		//微博推荐的msg
		public static String Weibo_Recommend_Msg_Sina = "Weibo_Recommend_Msg_Sina";
		public static String Weibo_Recommend_Msg_Tencent = "Weibo_Recommend_Msg_Tencent";
		public static String Weibo_Recommend_Msg_Twitter = "Weibo_Recommend_Msg_Twitter";
		
		//Apk更新的文件名称，显示名称，版本名称，版本号，下载地址，不升级说明
		public static String Apk_Name = "Apk_Name";
		public static String Apk_FullName = "Apk_FullName";
		public static String Apk_VersionName = "Apk_VersionName";
		public static String Apk_VersionCode = "Apk_VersionCode";
		public static String Apk_DownloadURL = "Apk_DownloadURL";
		public static String Apk_Dialog_Title = "Apk_Dialog_Title";
		public static String Apk_Dialog_Msg = "Apk_Dialog_Msg";
		//声明升级的版本状态(1:不做升级处理；2：影响升级）
		public static String Apk_RunState = "Apk_RunState";
		
		//所有可以购买的物品说明列表.需返回Alipay_Product_Id, Alipay_Product_Name, Points, RMB, DisplayName
		public static String Product_List = "Product_List";
		//支付宝的充值列表
		//oauth_consumer_key, access_token, openid = "OPENID", Alipay_Product_Id , Alipay_Product_Name, RMB
		//返回账单Alipay_Product_Bill: 1->成功，0->失败
		public static String Points_Add_AlipayList = "Points_Add_AlipayList";
		
		//新浪直接微博推荐
		//oauth_consumer_key, access_token, openid = "OPENID", Points
		//返回账单Point_Add_Bill_WeiboRecommend: 1->成功，0->失败
		public static String Points_Add_WeiboRecommend = "Points_Add_WeiboRecommend";
		
		//新浪直接微博分享
		//oauth_consumer_key, access_token, openid = "OPENID", Points
		//返回账单Point_Add_Bill_WeiboShare: 1->成功，0->失败
		public static String Points_Add_WeiboShare = "Points_Add_WeiboShare";
		
		//去广告信息
		//返回一次去广告使用的点数
		public static String PromptDelAds_PerPlay = "PromptDelAds_PerPlay";
		//去广告的单位说是
		public static String PromptDelAds_Unit = "PromptDelAds_Unit";
		//去广告的说明
		//0->100
		public static String PromptDelAds_Prompt = "PromptDelAds_Prompt";
		
		//打开的网页（用于浏览器打开）		1.返回：URL列表{Key, URL}
		//2.{Key, URL}: URL需要转码; Key:URL的索引值，字符串
		//3.替换URL的参数有：USERID, SYSTEMNAME, DEVICEVERSION
		public static String OpenURL_List = "OpenURL_List";
		
		//弹出去购买业务的框的说明
		//1：正常弹出；0：不弹出
		public static String Prompt_BuyBusiness = "Prompt_BuyBusiness";
	}
}
