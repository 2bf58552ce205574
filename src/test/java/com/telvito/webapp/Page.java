/*
 * Starts Activity_WebView under Robolectric and offers a few probes for tests. Click hands a link
 * to the web view's client, as a tap in the page would, and then runs the main looper so posted
 * answers arrive; Loaded reads the last url the web view loaded. Logged and Await search the
 * captured log and wait for work coming from other threads.
 */
package com.telvito.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lo.chengyugame.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Activity_WebView started as Android starts it, with the page's links handed to its web view client.
class Page {
	final ActivityController<Activity_WebView> controller;
	final Activity_WebView activity;
	final WebView view;

	Page(Intent intent)
	{
		// setup takes the activity through create, start and resume; a null intent gives a plain
		// start.
		controller = Robolectric.buildActivity(Activity_WebView.class, intent).setup();
		activity = controller.get();
		view = activity.findViewById(R.id.webview);
	}

	String Loaded()
	{
		return shadowOf(view).getLastLoadedUrl();
	}

	String Click(String url)
	{
		// The client's return value is dropped; only what the web view loaded afterwards counts.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		shadowOf(Looper.getMainLooper()).idle();
		return Loaded();
	}

	static boolean Logged(String tag, String msg)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(msg))
				return true;
		return false;
	}

	// Runs the main looper until done holds (what other threads send it arrives there), for 5 s at most.
	static boolean Await(BooleanSupplier done) throws InterruptedException
	{
		// 100 rounds of 50 ms make the 5 s limit.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}
}
