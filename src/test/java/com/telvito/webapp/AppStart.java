package com.telvito.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.lo.chengyugame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/*
 * Starts the app on Robolectric as Android would (the launcher's intent), hands each URL of the system
 * property "page" (space-separated) to the web view's client as a link in the page would, and prints the
 * log and what the web view loaded. Not a test: run it with -Dtest=AppStart (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		// The device's id, which a device has and Robolectric leaves unset.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity_WebView activity = Robolectric.buildActivity(Activity_WebView.class, launch).setup().get();
		WebView view = activity.findViewById(R.id.webview);
		System.out.println("Loaded: " + shadowOf(view).getLastLoadedUrl());
		for (String url : System.getProperty("page", "").split(" "))
		{
			if (url.length() == 0)
				continue;
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
			Idle();
			System.out.println("Loaded: " + shadowOf(view).getLastLoadedUrl());
		}
		Idle();
	}

	// What other threads send the main looper (server answers) arrives within a few seconds.
	private static void Idle() throws InterruptedException
	{
		for (int i = 0; i < 30; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}
