/*
 * Checks the web view screen: the bundled page loads at start, and the ad bar's height follows the
 * display size. InitFinished adds the bar's image, places a banner at the bottom of the content
 * view and shows it again within a minute after it is hidden. Back reaches the page only after
 * InitFinished, and volume keys change the music stream by one step. Web links load, mail links do
 * not, downloads open a viewer and alerts wait for OK.
 */
package com.telvito.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.ops.appunion.sdk.banner.BaiduBanner;
import com.lo.chengyugame.R;
import com.telvito.ad.Advert;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	static final String PAGE = "file:///android_asset/release/code/html/indexAndroid.html";

	@Test
	public void startLoadsThePageAndSizesTheAdBarByTheDisplay()
	{
		Page page = new Page(null);
		assertEquals(PAGE, page.Loaded());
		// 75 px on the default display; a larger display gives 100.
		assertEquals(75, page.activity.findViewById(R.id.Advert).getLayoutParams().height);

		// The new qualifiers apply to activities created afterwards, so a second page is built.
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
		assertEquals(100, new Page(null).activity.findViewById(R.id.Advert).getLayoutParams().height);
	}

	@Test
	public void initFinishedStartsTheBannerAndAnswersTheRunParam() throws Exception
	{
		// The banner of an activity of an earlier test would stand in for this one's.
		Field banner = Advert.class.getDeclaredField("mBaiduBanner_Image");
		banner.setAccessible(true);
		// Clearing the static field lets this activity create its own banner.
		banner.set(null, null);
		Page page = new Page(null);
		assertEquals("javascript:g_callApp.onInit(\"none\");g_callApp.onReturn();", page.Click("callapp://InitFinished"));

		RelativeLayout adBar = page.activity.findViewById(R.id.Advert);
		assertTrue(adBar.getChildAt(0) instanceof ImageView);
		BaiduBanner ad = (BaiduBanner) banner.get(null);
		// The banner sits in the window's content frame, not in the ad bar.
		assertEquals(page.activity.getWindow().getDecorView().findViewById(android.R.id.content), ad.getParent());
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);

		ad.setVisibility(View.GONE);
		// Within 60 s of simulated time the hidden banner is shown again.
		shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	@Test
	public void backGoesToThePageOnlyAfterInitFinishedAndVolumeKeysChangeTheMusic()
	{
		// Reset because an earlier test in the same JVM may have left it at 1.
		YSHtml.m_initFinished = 0;
		Page page = new Page(null);
		// Before InitFinished the key is consumed and the page is left as it was.
		assertTrue(page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(PAGE, page.Loaded());
		page.Click("callapp://InitFinished");
		page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:g_callApp.goBack();g_callApp.onReturn();", page.Loaded());

		AudioManager audio = (AudioManager) page.activity.getSystemService(Context.AUDIO_SERVICE);
		// Starts from a known volume, so each key press shows as one step.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		page.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		page.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void linksLoadButMailDoesNotDownloadsOpenAViewerAlertsShowADialog()
	{
		Page page = new Page(null);
		assertEquals("http://example.com/next.html", page.Click("http://example.com/next.html"));
		// A mailto link is not loaded: the last loaded url stays the earlier page.
		assertEquals("http://example.com/next.html", page.Click("mailto:someone@example.com"));

		// A download hands its url to a viewer through an ACTION_VIEW intent.
		shadowOf(page.view).getDownloadListener().onDownloadStart("http://example.com/game.apk", "", "", "application/vnd.android.package-archive", 100);
		Intent viewer = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(Uri.parse("http://example.com/game.apk"), viewer.getData());

		final boolean[] confirmed = { false };
		// Records when the alert is confirmed.
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r)
			{
				confirmed[0] = true;
			}
		});
		// Returning true tells the web view the app shows the alert itself.
		assertTrue(shadowOf(page.view).getWebChromeClient().onJsAlert(page.view, PAGE, "Well done", result));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Well done", shadowOf(alert).getMessage());
		// The result stays open until the dialog's button is pressed.
		assertFalse(confirmed[0]);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0]);
	}
}
