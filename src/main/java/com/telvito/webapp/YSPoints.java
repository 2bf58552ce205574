/*
 * Adds an install's score to a running total kept under Total in the Points preferences, then
 * hands the new total to the page as g_callApp.onPoints on the handler's thread.
 */
package com.telvito.webapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zrd.common.ZrdCommon;

// 积分:总数记在SharedPreferences中
public class YSPoints {
	public static void Add(Context ct, Handler handler, String score, String type, String pkg)
	{
		int add = 0;
		try
		{
			// A score that is not a number counts as 0, yet the total is still saved and reported.
			add = Integer.parseInt(score.trim());
		}
		catch (NumberFormatException e)
		{
			ZrdCommon.ZrdLog.Log("YSPoints bad score=" + score);
		}
		SharedPreferences rec = ct.getSharedPreferences("Points", Context.MODE_PRIVATE);
		final int total = rec.getInt("Total", 0) + add;
		// commit writes synchronously, so the total is saved before the page hears about it.
		rec.edit().putInt("Total", total).commit();
		ZrdCommon.ZrdLog.Log("YSPoints.Add " + add + " type=" + type + " pkg=" + pkg + " total=" + total);
		handler.post(new Runnable() {
			public void run()
			{
				Activity_WebView.RunWebViewCmd("g_callApp.onPoints(" + total + ")");
			}
		});
	}
}
