/*
 * Tests the Weibo share that a page starts with a callapp WeiboShare link, running against the
 * in-memory Tencent Weibo stubs. Share clicks the link and returns the newest dialog, and Verify
 * feeds the authorize callback to that dialog's web view. Each test then checks the javascript the
 * page is told to load, the post that TAPI logged, the token file, and, through Follows, which
 * accounts the stored token follows. Each authorization gets a fresh access token, and follows are
 * kept per token, so one test's follows never show up under another token.
 */
package com.telvito.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.lo.chengyugame.R;
import com.telvito.app_package.R_App;
import com.tencent.weibo.api.FriendsAPI;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
	/**
	 * The answer expected after a successful post. The tests below expect onWeibo(1) for a refused
	 * post and onWeibo(2) for a failed access token.
	 */
	static final String SENT = "javascript:g_callApp.onWeibo(0);g_callApp.onReturn();";

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own app and
	 * page fields.
	 */
	Page page = new Page(null);

	Dialog Share(String query)
	{
		page.Click("callapp://WeiboShare?" + query);
		// This returns the newest dialog shown so far, which can be an older one if the click
		// opened none.
		return ShadowDialog.getLatestDialog();
	}

	// The user's part: the authorize page calls back with the verifier.
	void Verify(Dialog dialog, String verifier)
	{
		WebView auth = dialog.findViewById(R.id.wvAuth);
		// The callback address goes straight to the client's onPageStarted, so no page is loaded.
		// The verifier rides in the v parameter.
		shadowOf(auth).getWebViewClient().onPageStarted(auth, "http://callback.example/?checkType=verifycode&v=" + verifier, null);
		// This runs the work posted to the main looper, so its results exist before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean Follows(String name) throws Exception
	{
		String answer = new FriendsAPI("1.0").check(YSTencentWeibo.ReadTencentWeiboToken(app), "json", name, "", "1");
		// If the stored token is not an issued access token, the stub puts null data, which
		// org.json drops, so getJSONObject throws here.
		return new JSONObject(answer).getJSONObject("data").getBoolean(name);
	}

	@Test
	public void withoutATokenTheShareAuthorizesKeepsTheTokenFollowsTheAppAndPosts() throws Exception
	{
		PClass.WriteTextFile(app, "token.txt", "{\"Other\":\"kept\"}");
		Dialog dialog = Share("msg=Hello");
		assertTrue(dialog.isShowing());
		WebView auth = dialog.findViewById(R.id.wvAuth);
		String authorize = shadowOf(auth).getLastLoadedUrl();
		// A trailing "=null" would mean the authorize page was loaded without a request token.
		assertTrue(authorize.startsWith("https://open.t.qq.com/cgi-bin/authorize?oauth_token=") && !authorize.endsWith("=null"));

		// The verifier is six digits, which the stub client's accessToken accepts.
		Verify(dialog, "123456");
		assertEquals(SENT, page.Loaded());
		assertTrue(Page.Logged("TAPI", "add content=Hello"));
		JSONObject token = new JSONObject(PClass.ReadTextFile(app, "token.txt"));
		assertEquals("kept", token.getString("Other"));
		assertEquals(token.getString("TencentWeibo_oauth_Token"), YSTencentWeibo.ReadTencentWeiboToken(app).getOauthToken());
		assertTrue(Follows(R_App.ad_account_info.TencentWeiboAppUserName));
	}

	@Test
	public void aFriendIsFollowedOnAuthorizationThenATokenPostsDirectlyAndARefusalAnswers1() throws Exception
	{
		Verify(Share("msg=First&friend=someone"), "654321");
		assertTrue(Follows("someone"));
		// Only the friend is followed here, not the app account.
		assertFalse(Follows(R_App.ad_account_info.TencentWeiboAppUserName));

		File pic = new File(app.getFilesDir(), "pic.png");
		// This creates an empty file, because TAPI refuses a picture path that is not a file.
		new FileOutputStream(pic).close();
		page.Click("javascript:void(0)");
		Dialog before = ShadowDialog.getLatestDialog();
		// The stored token lets the share post directly, so no new dialog opens and the latest
		// dialog is still the earlier one.
		assertSame(before, Share("msg=" + android.net.Uri.encode("With picture") + "&pic=" + pic.getPath()));
		assertEquals(SENT, page.Loaded());
		assertTrue(Page.Logged("TAPI", "add content=With picture pic=" + pic.getPath()));

		// The stub client never issued "t"/"s", so TAPI answers ret 3, and the page should get
		// onWeibo(1).
		PClass.WriteTextFile(app, "token.txt", "{\"TencentWeibo_oauth_Token\":\"t\",\"TencentWeibo_oauth_Secret\":\"s\"}");
		Share("msg=Refused");
		assertEquals("javascript:g_callApp.onWeibo(1);g_callApp.onReturn();", page.Loaded());
	}

	@Test
	public void aFailedAccessTokenAnswers2AndTheCloseMarkClosesTheDialog()
	{
		Dialog dialog = Share("msg=Hello");
		// The verifier is not six digits, so accessToken throws and the page should get
		// onWeibo(2).
		Verify(dialog, "abcdef");
		assertEquals("javascript:g_callApp.onWeibo(2);g_callApp.onReturn();", page.Loaded());
		dialog.findViewById(R.id.ivClose).performClick();
		assertFalse(dialog.isShowing());
	}
}
