/*
 * Its single test method starts the app, feeds it links and prints the results, for following the
 * page's commands by hand.
 */
package com.telvito.webapp;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		// Sends Robolectric's log to standard output so the app's ZRD lines appear among the
		// printed urls.
		ShadowLog.stream = System.out;
		// The device's id, which a device has and Robolectric leaves unset.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// The same main-action launcher intent the home screen sends, so the activity sees a
		// normal start.
		Page page = new Page(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		System.out.println("Loaded: " + page.Loaded());
		// Without the property, or where spaces are doubled, the split yields empty pieces, which
		// are skipped.
		for (String url : System.getProperty("page", "").split(" "))
		{
			if (url.length() == 0)
				continue;
			page.Click(url);
			// Gives the server's answer time to arrive.
			Page.Await(() -> false);
			System.out.println("Loaded: " + page.Loaded());
		}
	}
}
