package com.telvito.webapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.webkit.WebView;

import com.lo.chengyugame.R;
import com.telvito.ad.ADScore;
import com.telvito.ad.Advert;
import com.zrd.common.ZrdCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class YSHtml {
	/**
	 * Handed to the page as a quoted JavaScript string when it reports InitFinished.
	 */
	public static String m_runParam = "none";
	//每次安装积分的点数
	public static String m_scorePerInstall = "0";
	/**
	 * Written under the sys.ant.ys folder of external storage each time MoreApp carries a score.
	 */
	public static final String File_ScorePerInstall = "ScorePerInstall.dat";
	/**
	 * Stays 0 until the page sends InitFinished; package-visible so a test can reset it between
	 * runs in one JVM.
	 */
	static int m_initFinished = 0;
	/**
	 * Incremented before each notification and used as both its id and the PendingIntent request
	 * code, so each notification keeps its own RunParam instead of FLAG_UPDATE_CURRENT overwriting
	 * an earlier one.
	 */
	private static int m_notifyId = 0;

	public static void SetWorkPath(String pkg)
	{
		File dir = new File(Environment.getExternalStorageDirectory(), pkg);
		dir.mkdirs();
		ZrdCommon.ZrdLog.Log("WorkPath=" + dir.getPath());
	}

	// 加密的资源文件:此版本没有解密,只记录
	public static void AppDecodeFile(Context ct, String path)
	{
		ZrdCommon.ZrdLog.Log("AppDecodeFile(no decoder):" + path);
	}

	public static void SendLog(Context ct, String tag, String url)
	{
		ZrdCommon.ZrdLog.Log(tag + ":", url);
	}

	/*
	 * 页面的命令 callapp://Name?key=value,其他的url在webview中打开
	 */
	public static void UrlLoad(final Context ct, WebView view, String url)
	{
		if (!url.startsWith("callapp://"))
		{
			view.loadUrl(url);
			return;
		}
		Uri uri = Uri.parse(url);
		String cmd = uri.getHost();
		if (cmd.equals("InitFinished"))
		{
			// The flag is set and the ad code started before the page is told, so the page's
			// onInit handler already finds them ready.
			m_initFinished = 1;
			ADScore.Init(ct);
			Advert.AdvertInit(ct, R.id.Advert);
			Activity_WebView.RunWebViewCmd("g_callApp.onInit(" + JSONObject.quote(m_runParam) + ")");
		}
		else if (cmd.equals("MoreApp"))
		{
			// When YSTest.onMoreApp returns true it has handled the command, and the score is
			// neither stored nor the wall shown.
			if (YSTest.onMoreApp(ct))
				return;
			String score = uri.getQueryParameter("score");
			// Without a score parameter the value stored earlier is kept.
			if (score != null)
			{
				m_scorePerInstall = score;
				TextFile_Write("sys.ant.ys", File_ScorePerInstall, score);
			}
			ADScore.ShowScore(ct);
		}
		else if (cmd.equals("ShowInterstitial"))
		{
			ADScore.ShowInterstitial(ct);
		}
		else if (cmd.equals("PlayVideo"))
		{
			Intent i = new Intent(ct, Activity_VideoView.class);
			// Without a url parameter the video screen opens with no VideoUrl extra.
			String videoUrl = uri.getQueryParameter("url");
			if (videoUrl != null)
				i.putExtra("VideoUrl", videoUrl);
			ct.startActivity(i);
		}
		else if (cmd.equals("WeiboShare"))
		{
			String pic = uri.getQueryParameter("pic");
			YSTencentWeibo.SetAppFriend(uri.getQueryParameter("friend"));
			// The Handler is created on the calling thread, and the result code in msg.what
			// reaches the page as g_callApp.onWeibo(code).
			YSTencentWeibo.Send(ct, uri.getQueryParameter("msg"), pic == null ? "" : pic, new Handler() {
				public void handleMessage(Message msg)
				{
					Activity_WebView.RunWebViewCmd("g_callApp.onWeibo(" + msg.what + ")");
				}
			});
		}
		else if (cmd.equals("CloudVar"))
		{
			final String name = uri.getQueryParameter("name");
			CloudVar.GetAppVarFromCloudHandle(ct, new Handler() {
				public void handleMessage(Message msg)
				{
					// An unknown name is reported with "" as its value, because that is the
					// default passed to GetVar.
					Activity_WebView.RunWebViewCmd("g_callApp.onCloudVar(" + JSONObject.quote(name) + ","
							+ JSONObject.quote(CloudVar.GetVar(name, "")) + ")");
				}
			});
		}
		else
		{
			ZrdCommon.ZrdLog.Log("Unknown cmd=" + url);
		}
	}

	/**
	 * Fills the keys in order; on any exception the keys put so far are kept and the rest are
	 * missing, so the result is never null.
	 */
	public static JSONObject AppSystemInfoJSon(Context ct)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("platform", "ANDROID");
			json.put("bundleId", ct.getPackageName());
			json.put("bundleVer", ct.getPackageManager().getPackageInfo(ct.getPackageName(), 0).versionName);
			json.put("channelId", ct.getString(R.string.app_CHANEL_ID));
			json.put("devId", Settings.Secure.getString(ct.getContentResolver(), Settings.Secure.ANDROID_ID));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return json;
	}

	/*
	 * 线程中取url(+param)的内容,完成后发送Message:obj为Bundle,RetCode(1:有内容;0:失败),Data
	 */
	public static void GetDataByUrl_Run(Context ct, final String url, final String param, final Handler handler)
	{
		new Thread() {
			public void run()
			{
				// param is appended as is, so it must already carry its own ? or & separator.
				String data = PClass.GetStringFromHttp(param == null ? url : url + param);
				Bundle b = new Bundle();
				// An empty answer and a failed request both give RetCode 0.
				b.putInt("RetCode", data.length() > 0 ? 1 : 0);
				b.putString("Data", data);
				// The message carries what 0 and is handled on the Handler's own thread, not on
				// this worker thread.
				handler.sendMessage(handler.obtainMessage(0, b));
			}
		}.start();
	}

	public static int GetInitFinished()
	{
		return m_initFinished;
	}

	public static void CallHtmlGoBack(WebView view)
	{
		Activity_WebView.RunWebViewCmd("g_callApp.goBack()");
	}

	/**
	 * Returns null when the package is not installed.
	 */
	public static PackageInfo Pkg_Info(String pkg)
	{
		try
		{
			return GetAppContext().getPackageManager().getPackageInfo(pkg, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public static String Pkg_Label(PackageInfo info)
	{
		// info must be non-null and carry its applicationInfo.
		return info.applicationInfo.loadLabel(GetAppContext().getPackageManager()).toString();
	}

	// 通知,点击后打开Activity_WebView,附带RunParam
	public static void Notify(String ticker, String title, String text, String runParam)
	{
		Context ct = GetAppContext();
		Intent i = new Intent(ct, Activity_WebView.class);
		i.putExtra("RunParam", runParam);
		m_notifyId++;
		PendingIntent pi = PendingIntent.getActivity(ct, m_notifyId, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// Auto-cancel removes the notification once it is tapped.
		Notification n = new Notification.Builder(ct).setTicker(ticker).setContentTitle(title)
				.setContentText(text).setSmallIcon(R.drawable.icon).setContentIntent(pi).setAutoCancel(true).build();
		((NotificationManager) ct.getSystemService(Context.NOTIFICATION_SERVICE)).notify(m_notifyId, n);
	}

	// SD卡上 dir/name 的内容,没有时返回""
	public static String TextFile_Read(String dir, String name)
	{
		try
		{
			// Any IOException, including a missing folder or file, gives "".
			return PClass.ReadStream(new FileInputStream(new File(Environment.getExternalStorageDirectory(), dir + "/" + name)));
		}
		catch (IOException e)
		{
			return "";
		}
	}

	public static boolean TextFile_Write(String dir, String name, String text)
	{
		File d = new File(Environment.getExternalStorageDirectory(), dir);
		// The folder is created first, so the first write succeeds; an existing file is
		// overwritten.
		d.mkdirs();
		try
		{
			PClass.WriteStream(new FileOutputStream(new File(d, name)), text);
			return true;
		}
		catch (IOException e)
		{
			ZrdCommon.ZrdLog.Log("TextFile_Write err=", e.getMessage());
			return false;
		}
	}

	// 是否显示banner广告
	public static boolean GetBanner()
	{
		return true;
	}

	public static Context GetAppContext()
	{
		// Null until CrashApplication.onCreate has run.
		return CrashApplication.getInstance();
	}
}
