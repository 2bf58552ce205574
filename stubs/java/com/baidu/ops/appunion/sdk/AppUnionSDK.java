// Stand-in for the Baidu AppUnion SDK (ad and recommendation-wall service), which is not to be had here.
// It shows no ads and no app list: it only logs what it is asked.
package com.baidu.ops.appunion.sdk;

import android.content.Context;
import android.util.Log;

public class AppUnionSDK {
	private static AppUnionSDK instance;

	public static AppUnionSDK getInstance(Context context)
	{
		if (instance == null)
			instance = new AppUnionSDK();
		return instance;
	}

	public void initSdk()
	{
		Log.i("AppUnionSDK", "initSdk");
	}

	public void quitSdk()
	{
		Log.i("AppUnionSDK", "quitSdk");
	}

	public void showAppList()
	{
		Log.i("AppUnionSDK", "showAppList");
	}

	public void showInterstitialAd(Context context)
	{
		Log.i("AppUnionSDK", "showInterstitialAd");
	}
}
