/*
 * Exercises the offer wall: InitFinished starts the ad SDK, and MoreApp?score=10 opens the wall
 * and stores 10 points per install. Installs are simulated by placing a package in the package
 * manager and calling each receiver registered for the action. An install timed well after the
 * wall opened earns 10 points once, with a notification whose tap reopens the page with the run
 * param AddPoints; repeats, updates and installs timed too early or too late earn nothing.
 */
package com.telvito.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
	/**
	 * The url the web view shows after the page is told of a total of 10: the command wrapped in
	 * javascript: and followed by g_callApp.onReturn().
	 */
	static final String POINTS_10 = "javascript:g_callApp.onPoints(10);g_callApp.onReturn();";

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * When the wall was last opened; installs are timed relative to it.
	 */
	long wallTime;

	// The page starts the ad SDK, then opens the wall paying 10 points an install.
	Page OpenWall()
	{
		Page page = new Page(null);
		page.Click("callapp://InitFinished");
		OpenWall(page);
		return page;
	}

	void OpenWall(Page page)
	{
		// Taken before the click, so an offset counts from no later than the opening.
		wallTime = System.currentTimeMillis();
		page.Click("callapp://MoreApp?score=10");
	}

	// As the device does: the package is installed, then PACKAGE_ADDED (or PACKAGE_REMOVED) is broadcast.
	void Broadcast(String action, String pkg, long installedAfterWall)
	{
		if (action.equals(Intent.ACTION_PACKAGE_ADDED))
		{
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			// firstInstallTime is placed relative to the opening: 10000 puts it 10 s after.
			info.firstInstallTime = wallTime + installedAfterWall;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			info.applicationInfo.nonLocalizedLabel = "Game " + pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		// Robolectric registers the manifest's receivers without their data scheme, so no broadcast with a
		// package reaches them: the test hands it to each registered for the action.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
			if (receiver.intentFilter.hasAction(action))
				receiver.broadcastReceiver.onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
		// Runs what the receivers posted, such as the onPoints call to the page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<Notification> Notifications()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void anInstallFromTheWallEarnsItsPointsOnce()
	{
		Page page = OpenWall();
		assertTrue(Page.Logged("AppUnionSDK", "showAppList"));
		assertEquals("10", YSHtml.TextFile_Read("sys.ant.ys", YSHtml.File_ScorePerInstall));

		Broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.once", 10000);
		assertEquals(POINTS_10, page.Loaded());
		assertEquals(10, app.getSharedPreferences("Points", Context.MODE_PRIVATE).getInt("Total", 0));
		assertEquals("[Game com.example.once]成功积分，点击查看！", shadowOf(Notifications().get(0)).getContentText());

		// Loading a neutral url makes a second onPoints show up as a change in Loaded.
		page.Click("javascript:void(0)");
		Broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.once", 20000);
		assertEquals("javascript:void(0)", page.Loaded());
		assertEquals("[Game com.example.once]曾经安装过，积分失败！", shadowOf(Notifications().get(1)).getContentText());
		// The second install of the same package leaves the total at 10 and only notifies the
		// failure.
		assertEquals(10, app.getSharedPreferences("Points", Context.MODE_PRIVATE).getInt("Total", 0));
	}

	@Test
	public void updatesAndInstallsOutsideTheWindowEarnNothing()
	{
		Page page = OpenWall();
		// A removal before the add makes the add an update of an installed app.
		Broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.update", 0);
		Broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.update", 10000);
		// An install 1 s after the opening earns nothing either, as the final asserts show.
		Broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.early", 1000);

		// Outside the window the wall is closed until it is opened again.
		OpenWall(page);
		Broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.late", 11 * 60000);
		// Even an install 10 s after reopening earns nothing once the late install has been seen.
		Broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.intime", 10000);
		assertEquals(0, app.getSharedPreferences("Points", Context.MODE_PRIVATE).getInt("Total", 0));
		assertEquals(0, Notifications().size());
		// No onPoints ever reached the page, so its last load is still the answer to InitFinished.
		assertTrue(page.Loaded().startsWith("javascript:g_callApp.onInit"));
	}

	@Test
	public void theNotificationOpensThePageWithItsRunParam() throws Exception
	{
		Page wall = OpenWall();
		Broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.tap", 10000);
		// Back from the wall: without a resume, a new start would take the wall's context for a stale one and exit.
		wall.controller.pause().resume();
		// Sends the notification's PendingIntent as a tap would; the started activity is then read
		// back.
		Notifications().get(0).contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_WebView.class.getName(), tap.getComponent().getClassName());

		Page page = new Page(tap);
		// The run param carried by the notification comes back to the page in onInit.
		assertEquals("javascript:g_callApp.onInit(\"AddPoints\");g_callApp.onReturn();", page.Click("callapp://InitFinished"));
	}

	@Test
	public void theInterstitialIsAskedFor()
	{
		new Page(null).Click("callapp://ShowInterstitial");
		// The request to the ad SDK is seen only in the log.
		assertTrue(Page.Logged("AppUnionSDK", "showInterstitialAd"));
	}
}
