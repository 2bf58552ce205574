/*
 * Hosts the app's HTML front end in a WebView and bridges it to native code. onCreate records the
 * launch parameter and registers sharing and ad services. It then picks the start page: the
 * bundled asset page, or an http page on a per-channel host when both the package and the channel
 * id are recognised. After configuring the WebView it routes every navigation through
 * YSHtml.UrlLoad, clears the WebView cache directory, loads the page and reports a changed bundle
 * version. The static m_ct and m_WebView let other code reach this activity's context and inject
 * JavaScript through RunWebViewCmd after onCreate has run.
 */
package com.telvito.webapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CacheManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lo.chengyugame.R;
import com.telvito.ad.ADScore;
import com.telvito.ad.Advert;
import com.zrd.common.ZrdCommon;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_WebView extends Activity {
	/**
	 * Set to this activity in onCreate; GetWebViewContext returns null until then.
	 */
	static Context m_ct = null;
	/**
	 * Hands every download URL to an ACTION_VIEW intent, so another app handles the file instead
	 * of the WebView.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);

			startActivity(i);
		}
	}

	final String f_urlBase = "file:///android_asset/";
	String m_url;
	/**
	 * Static so the static RunWebViewCmd can reach it; it stays null until onCreate finds the
	 * view.
	 */
	static WebView m_WebView = null;
	JSONObject m_jsonMap;
	ProgressDialog m_proDialog;
	
	@Override
	protected void onDestroy() 
	{
		ADScore.Destroy(this);
		super.onDestroy();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		Log.i("ZRD", "###:onLowMemory");
	}
	
	//删除路径下的所有文件
	public void DeletePath(File fn)
	{
		// A null or missing path does nothing. Recursion deletes only files, so every subdirectory
		// in the tree is emptied but kept, along with the top directory.
		if (fn != null && fn.exists())
		{
			if (fn.isDirectory())
			{
				File [] fList = fn.listFiles();
				for (File f:fList)
				{
					if (f.isFile())
						f.delete();
					else
						DeletePath(f);
				}
				//不删除最终的目录
			}
		}
	}
	
	public static Context GetWebViewContext()
	{
		return m_ct;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ZrdCommon.ZrdLog.SetLevel(1);
		Intent runIntent = getIntent();
		if (runIntent != null){
			// Defaults to "none", so YSHtml.m_runParam is never null when an intent is present.
			String runParam = runIntent.getStringExtra("RunParam");
			if (runParam == null){
				runParam = "none";
			}
			ZrdCommon.ZrdLog.Log("RunParam=" + runParam);
			YSHtml.m_runParam = runParam;
		}else{
			ZrdCommon.ZrdLog.Log("RunIntent is null");
		}
		
		super.onCreate(savedInstanceState);
		//test code:
		YSTest.CheckWebContext(this);
		
		ZrdCommon.ZrdLog.SetLevel(1);
		ZrdCommon.ZrdLog.Log("**************Start1**********************");
		setContentView(R.layout.webview);

		//微信分享
		YSWeChat.regToWx(this);
		
		ADScore.GoogleCheck(this);			//google服务检查,在activity中使用
		
		
		//指定固定 webview初始化的context
		m_ct = this;

		// Default start page from the APK assets; it is kept unless both the package and channel
		// checks below match.
		m_url = "file:///android_asset/release/code/html/indexAndroid.html";
		/////////////////////////////////////
		//根据bundle & channelID来得到最后的appFolder的值
		//////////////////////////////////////
		final String cstr_bid_chengyustudy = "com.telvito.chengyu";
		final String cstr_bid_geographygame = "com.telvito.geography";
		final String cstr_bid_chengyugame = "com.lo.chengyugame";
		final String cstr_bid_childrenstudy = "com.telvito.childrenstudy";
		final String cstr_bid_primaryenglish = "com.telvito.primaryenglish";
		final String cstr_bid_englishsong = "com.telvito.englishsong";
		final String cstr_bid_yueyusong = "com.telvito.yueyusong";
		final String cstr_bid_englishenjoy = "com.telvito.englishenjoy";
		final String cstr_bid_fashion = "com.telvito.fashion";
		final String cstr_bid_yueyustudy = "com.zrd.yueyu";
		final String cstr_cid_102 = "102";
		final String cstr_cid_101 = "101";
		final String cstr_cid_108 = "108";
		
		String appFolderBase = "";
		String ip = "";
		String bid = m_ct.getPackageName();
		String cid = m_ct.getString(R.string.app_CHANEL_ID);
		ZrdCommon.ZrdLog.Log( "bid=" + bid + ";cid=" + cid );
		// Counts matches: one for a recognised package and one for a recognised channel id. Only a
		// total of 2 switches the start page to http.
		int tagDebug = 0;
			
		if (bid.equals(cstr_bid_chengyustudy) || bid.equals(cstr_bid_geographygame) ||
				bid.equals(cstr_bid_chengyugame) || bid.equals(cstr_bid_childrenstudy) ||
				bid.equals(cstr_bid_primaryenglish) || bid.equals(cstr_bid_englishsong) ||
				bid.equals(cstr_bid_yueyusong) || bid.equals(cstr_bid_englishenjoy) ||
				bid.equals(cstr_bid_fashion) || bid.equals(cstr_bid_yueyustudy))
		{
			ZrdCommon.ZrdLog.Log( "tagDebug=1" );
			tagDebug++;
			// The final fallback covers com.telvito.primaryenglish, since the enclosing if
			// guarantees that one of the ten packages matched. For example, com.lo.chengyugame
			// maps to "ChengYuGame".
			appFolderBase = bid.equals(cstr_bid_chengyustudy) ? "ChengYuStudy" :
					bid.equals(cstr_bid_geographygame) ? "Geography" : 
					bid.equals(cstr_bid_chengyugame) ? "ChengYuGame" : 
					bid.equals(cstr_bid_childrenstudy) ? "ChildrenStudy" : 
					bid.equals(cstr_bid_yueyustudy) ? "YueYuStudy" :
					bid.equals(cstr_bid_englishsong) ? "EnglishSong" : 
					bid.equals(cstr_bid_yueyusong) ? "YSSong" : 
					bid.equals(cstr_bid_englishenjoy) ? "EnglishEnjoy" : 
					bid.equals(cstr_bid_fashion) ? "Fashion" : "PrimaryEnglish";
		}
		else
		{
			ZrdCommon.ZrdLog.Log( "tagDebug 101" );
		}
		// The channel id from resources selects the host; any other id leaves ip empty and
		// tagDebug unchanged.
		if (cid.equals(cstr_cid_102))
		{
			ZrdCommon.ZrdLog.Log( "tagDebug=2" );
			tagDebug++;
			ip = "192.168.2.55";
		}
		else if (cid.equals(cstr_cid_101))
		{
			ZrdCommon.ZrdLog.Log( "tagDebug=2" );
			tagDebug++;
			ip = "192.168.2.180";
		}
		else if (cid.equals(cstr_cid_108))
		{
			ZrdCommon.ZrdLog.Log( "tagDebug=2" );
			tagDebug++;
			ip = "192.168.2.182";
		}
		else
		{
			ZrdCommon.ZrdLog.Log( "tagDebug 108" );
		}
		if (tagDebug >= 2)
		{
			m_url = "http://~ip/~path/".replace("~ip", ip).replace("~path", appFolderBase) + "release/code/html/indexAndroid.html";
		}
		///////////////////////////////////////////////////
		
		YSHtml.SetWorkPath(m_ct.getPackageName());
		
		//广告条的高度
		Advert.SetAdvertLayoutHeight(m_ct, R.id.Advert);
		YSHtml.AppDecodeFile(m_ct, "release/res/jsmap");

		m_WebView = (WebView) findViewById(R.id.webview);
		
		m_WebView.requestFocusFromTouch();
		WebSettings webSettings = m_WebView.getSettings();
		// 1024 * 1024 * 8 = 8388608 bytes of application cache.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCachePath);
		ZrdCommon.ZrdLog.Log("AppCachePath:" + appCachePath);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		
		/*
		 * allow file access:
		 */
		webSettings.setAllowFileAccess(true);
		
		/*
		 * enabled geolocation
		 */
		webSettings.setGeolocationEnabled(true);
		
		webSettings.setSavePassword(false);
		
		/*
		 * enabled local storage
		 */
		webSettings.setDomStorageEnabled(true);
		
		//added Database
		webSettings.setDatabaseEnabled(true);
		
		//set cache never
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		/*
		 * set path
		 */
		webSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		
		/*
		 * priority
		 */
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		/*
		 * turn off scroll bars
		 */
		m_WebView.setVerticalScrollBarEnabled(false);
		m_WebView.setHorizontalScrollBarEnabled(false);
		
		m_WebView.setDownloadListener(new MyWebViewDownLoadListener());
		
		    m_WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		m_WebView.setWebViewClient(new WebViewClient() {

			// Always returns true, so the WebView never navigates by itself. Non-mailto URLs go to
			// YSHtml.UrlLoad, and mailto links are swallowed with no action.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ZrdCommon.ZrdLog.Log("UrlLoading url=" + url);
				
				//发送页面url
				YSHtml.SendLog(m_ct, "shouldOverrideUrlLoading", url);

				/**
				 * 非邮件链接调用自己的处理
				 */
				if (!url.startsWith("mailto:"))
				{
					YSHtml.UrlLoad(m_ct, view, url);
				}
				return true;
			}

			/* onPageStarted */
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			/* onPageFinished */
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				ZrdCommon.ZrdLog.Log("###onPageFinished" + url);
				//发送页面url
				YSHtml.SendLog(m_ct, "onPageFinished", url);

				
				// After every page load, clears the files under the parent of the cache base
				// directory; subdirectories remain, as DeletePath keeps them.
				File dir = CacheManager.getCacheFileBaseDir();
				if (dir != null && dir.exists())
				{
					ZrdCommon.ZrdLog.Log(String.format("###[%s]", dir.getAbsolutePath()));
					File dir2 = new File(dir.getParent());
					ZrdCommon.ZrdLog.Log(String.format("###[%s]", dir2.getAbsolutePath()));
					DeletePath(dir2);
				}
			}
		});

		m_WebView.setWebChromeClient(new WebChromeClient() {
			/*这个函数可以显示console内容*/
			public void onConsoleMessage(String message, int lineNumber, String srcID)
			{
				super.onConsoleMessage(message, lineNumber, srcID);
				
				// Logs console output as "source[line]:message".
				Log.i("ZRD", String.format("%s[%d]:%s", srcID, lineNumber, message));
			}
			/*这个函数可以警告框功能*/
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// The dialog cannot be cancelled, so the page's alert only completes through OK
				// calling result.confirm. Returning true tells the WebView this handler owns the
				// alert.
				AlertDialog.Builder builder = new AlertDialog.Builder(m_ct);
			    builder.setTitle("Alert");
			    builder.setMessage(message);
			    builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			        result.confirm();
			      }
			    });
			    builder.setCancelable(false);
			    builder.create();
			    builder.show();
			    return true;
			}
		});

		// Exposed to page scripts under the name "android", so the page can call
		// android.ShowLog(msg).
		m_WebView.addJavascriptInterface(new Object() {
			public void ShowLog(String m) {
				ZrdCommon.ZrdLog.Log("********************************");
				ZrdCommon.ZrdLog.Log("Javascript Log=" + m);
			}

		}, "android");
		/*********长按控制管理*********/
		m_WebView.setOnLongClickListener(new View.OnLongClickListener() {
			// Returning true consumes the long press, so the WebView's default long-press handling
			// never runs; only the hit-test type is logged.
			public boolean onLongClick(View v) {
				WebView wv = (WebView) v;

				ZrdCommon.ZrdLog.Log(String.format("hitTestResult[%d]", wv.getHitTestResult().getType()));
				return true;
			}
		});

		// Same cache cleanup as onPageFinished, plus an attempt to remove the directory itself.
		// File.delete fails on a non-empty directory, so leftover subdirectories produce "delete
		// no ok".
		try {
			//删除缓存目录
			File dir = CacheManager.getCacheFileBaseDir();
			if (dir != null && dir.exists())
			{
				ZrdCommon.ZrdLog.Log(String.format("###[%s]", dir.getAbsolutePath()));
				File dir2 = new File(dir.getParent());
				ZrdCommon.ZrdLog.Log(String.format("###[%s]", dir2.getAbsolutePath()));
				DeletePath(dir2);
				dir2.delete();
				if (!dir2.exists())
				{
					ZrdCommon.ZrdLog.Log("###delete ok");
				}
				else
				{
					ZrdCommon.ZrdLog.Log("###delete no ok");
				}
			}
			ZrdCommon.ZrdLog.Log(String.format("LoadUrl:[%s]", m_url));
			// The load, the log and the version report share one try, so an exception here skips
			// the remaining steps and is only printed.
			m_WebView.loadUrl(m_url);

			YSHtml.SendLog(m_ct, "loadUrl", m_url);
			SendActiveNewVersion();

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ZrdCommon.ZrdLog.Log("###:onPause");
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		ZrdCommon.ZrdLog.Log("###:onRestart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ZrdCommon.ZrdLog.Log("###:onResume");
		
		// Runs on every resume, including the first one right after onCreate's
		// YSTest.CheckWebContext.
		YSTest.ClearWebContext();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ZrdCommon.ZrdLog.Log("###:onStart");
	}
	@Override
	protected void onStop() {
		super.onStop();
		YSTest.onWebViewStop(m_ct);
	}
	
	/**
	 * Reports the bundle version once per change. The last reported version lives in the "AppInfo"
	 * preferences and is compared with the current one from YSHtml.AppSystemInfoJSon. On a first
	 * run preVer is "", so any non-empty version gets reported.
	 */
	public void SendActiveNewVersion()
	{
		SharedPreferences rec = this.getSharedPreferences(
				"AppInfo", Context.MODE_PRIVATE);
		String preVer = rec .
				getString("bundleVer", "");
		JSONObject json = YSHtml.AppSystemInfoJSon(m_ct);
		try {			
			// A missing key in the system-info JSON throws here and skips the report entirely.
			String curVer = json.getString("bundleVer");
			ZrdCommon.ZrdLog.Log("pre ver = " + preVer);
			ZrdCommon.ZrdLog.Log("cur ver = " + curVer);
			
			if (!preVer.equals(curVer))
			{
				String url = "http://applog.example/web_uploadinfo.php?Platform="+json.getString("platform")
						+"&BundleId="+json.getString("bundleId") +"&BundleVer="
						+ curVer +"&ChannelId="+json.getString("channelId")+"&DevId="+json.getString("devId");	
				// Created without a Looper, so it binds to the calling thread's looper, the main
				// thread here. It expects msg.obj to be a Bundle holding "RetCode".
				Handler myHandler = new Handler() {  
	                 public void handleMessage(Message msg) {   
	                      super.handleMessage(msg);
	                      Bundle b = (Bundle)msg.obj;  
	                      int retCode = b.getInt("RetCode");
	                      ZrdCommon.ZrdLog.Log("RetCode = " + retCode);
	                      // The new version is stored only when RetCode is 1, so a failed report
	                      // is sent again on the next launch.
	                      if (retCode == 1)
	                      {
							  SharedPreferences.Editor se = rec.edit();
							  se.putString("bundleVer", curVer);
							  se.commit();
							  
	                      } 
	                 }   
	            };  
				YSHtml.GetDataByUrl_Run(m_ct, url, null, myHandler);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 执行javascript命令
	 */
	public static void RunWebViewCmd(String cmd)
	{
		if (m_WebView != null)
		{
			// For example, cmd "foo(1)" becomes "javascript:foo(1);g_callApp.onReturn();", so the
			// page is notified after every command. The call is a no-op before onCreate sets
			// m_WebView.
			String cmdstr = String.format("javascript:%s;g_callApp.onReturn();", cmd);
			ZrdCommon.ZrdLog.Log("**RunWebViewCmd=" + cmd);
			m_WebView.loadUrl(cmdstr);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys adjust the music stream directly and show the system volume UI.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			setVolumeControlStream(
					AudioManager.STREAM_MUSIC);
			mAudioManager.adjustStreamVolume(
					AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			setVolumeControlStream(
					AudioManager.STREAM_MUSIC);
			mAudioManager.adjustStreamVolume(
					AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
		}

		// Only the first press of back counts, not auto-repeats. It is forwarded to the page only
		// once YSHtml.GetInitFinished returns 1. Because onKeyDown returns true for every key,
		// back never finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			int isFin = YSHtml
					.GetInitFinished();
			if (isFin == 1) {
				YSHtml.CallHtmlGoBack(m_WebView);
			}
		}

		return true;
	}
}
