/*
 * Posts a status, with a picture when one exists, to Tencent Weibo and follows an account, using
 * OAuth 1.0 credentials kept as JSON in token.txt. Send and AddFriend reread the saved token on
 * each call; when Send finds none it calls Auth, which gets a request token, shows the authorize
 * page in a dialog WebView, takes the verifier from a redirect URL, exchanges it for an access
 * token, saves it and then runs the pending follow and post. Results reach the caller through the
 * Handler: 0 for a successful post, 1 for a failed post, 2 for a failed authorization. The static
 * oauth field is shared between Auth and its page callback.
 */
package com.telvito.webapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lo.chengyugame.R;
import com.telvito.app_package.R_App;
import com.tencent.weibo.api.FriendsAPI;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.zrd.common.ZrdCommon;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YSTencentWeibo
{
	/**
	 * Holds the OAuth object during authorization; Auth replaces it at each step and the page
	 * callback reads and reassigns it, so a second Auth call while a dialog is open replaces the
	 * object the first dialog's callback works on.
	 */
	private static OAuthV1 oauth;

	private static String oauthCallback = "null";
	private static String AppKey = R_App.ad_account_info.TencentWeiboAppKey;
	private static String AppSecret = R_App.ad_account_info.TencentWeiboAppSecret;

	public static String AppUserName = R_App.ad_account_info.TencentWeiboAppUserName;
	/**
	 * The account followed after authorization; SetAppFriend sets it and falls back to AppUserName
	 * on null or empty input.
	 */
	public static String FriendUserName = AppUserName;

	public static void SetAppFriend(String userName) 
	{ 
		if ((userName != null) && (userName.length() > 0)) FriendUserName = userName; 
		else FriendUserName = AppUserName; 
	}
	
	/**
	 * Merges the token into the existing JSON so other keys in token.txt are kept; when the file
	 * text does not parse, it starts from an empty object and the file ends up holding only the
	 * two token keys. Returns the result of WriteTextFile, or false on a JSON error.
	 */
	private static boolean WriteTencentWeiboToken(Context context, OAuthV1 oauth) 
	{		
		String strTokenText = PClass.ReadTextFile(context, "token.txt");

		JSONObject json;
		try 
		{ 
			json = (JSONObject) new JSONTokener(strTokenText).nextValue(); 
		} 
		catch (JSONException e) 
		{
			ZrdCommon.ZrdLog.Log("tencent WriteToken Err log=", e.getMessage());
			json = new JSONObject(); 
		} 		
		
		try 
		{
			json.put("TencentWeibo_oauth_Token", oauth.getOauthToken());
			json.put("TencentWeibo_oauth_Secret", oauth.getOauthTokenSecret());
			return PClass.WriteTextFile(context, "token.txt", json.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			ZrdCommon.ZrdLog.Log("tencent write token err!"+ e.getMessage());
			return false;
		}
	}

	/**
	 * Builds an OAuth object with the app key and secret and fills in the saved token and secret;
	 * returns null when the text does not parse or lacks either key, which Send and AddFriend
	 * treat as not authorized.
	 */
	public static OAuthV1 ReadTencentWeiboToken(Context context) 
	{
		String strTokenText = PClass.ReadTextFile(context, "token.txt");

		OAuthV1 oauth = new OAuthV1(oauthCallback);
		oauth.setOauthConsumerKey(AppKey);
		oauth.setOauthConsumerSecret(AppSecret);

		try 
		{			
			JSONObject json = (JSONObject) new JSONTokener(strTokenText).nextValue(); 
			String strToken = json.getString("TencentWeibo_oauth_Token");
			String strSecret = json.getString("TencentWeibo_oauth_Secret");
			// 设置Token和Secret，准备进行微博的发送和读取。
			oauth.setOauthToken(strToken);
			oauth.setOauthTokenSecret(strSecret);
			return oauth;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			oauth = null;
			ZrdCommon.ZrdLog.Log("Twitter read token=null");
			return oauth;
		}
	}

	
	public static void Send(final Context context, String sendMsg, String sendPicPath, final Handler handler)
	{
		// Without a saved token, Auth runs with AppUserName as the friend name, so after login
		// both the follow and this post happen; the handler hears nothing until then.
		OAuthV1 oauth = ReadTencentWeiboToken(context);
		if (oauth == null) 
			Auth(context, sendMsg, sendPicPath, AppUserName, handler);
		else
		{
			int errcode = -1, ret = -1;
			String msg = "";
			TAPI tAPI = new TAPI("1.0");
			try 
			{
				String response;
				// The picture is attached only when sendPicPath names an existing file; otherwise
				// a text-only post is sent.
				File f = new File(sendPicPath);
				if(f.exists())
					response = tAPI.addPic(oauth, "json", sendMsg, "127.0.0.1", sendPicPath);
				else
					response = tAPI.add(oauth, "json", sendMsg, "127.0.0.1");

				// Success needs both ret and errcode to be 0; a parse failure or missing key lands
				// in the catch, which sets both to -1 so the post is reported as failed.
				JSONObject obj = new JSONObject(response);
				ret = obj.getInt("ret"); 
				msg	= obj.getString("msg");
				errcode = obj.getInt("errcode");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ZrdCommon.ZrdLog.Log("tencent send error!"+ e.getMessage());
				msg = "";
				errcode = -1;
				ret = -1;
			}
			finally
			{
				// The connection is closed whether the request returned or threw.
				tAPI.shutdownConnection();
			}

			if (ret == 0 && errcode == 0)
			{
				handler.sendEmptyMessage(0);
			}
			else 
			{
				ZrdCommon.ZrdLog.Log("tencent send error!errcode="+ Integer.toString(errcode)+";msg=" +msg );
				handler.sendEmptyMessage(1);
			}			
		}
	}	

	public static boolean AddFriend(final Context context, String userName)
	{
		OAuthV1 oauth = ReadTencentWeiboToken(context);
		if (oauth == null)
		{
			ZrdCommon.ZrdLog.Log("tencent addfriend err!No OAuth");
			return false;			
		}

		// Returns true without a request when the user is already followed; a missing token
		// returns false above without starting authorization.
		if (CheckFriend(oauth, userName)) 
		{
			ZrdCommon.ZrdLog.Log("tencent addfriend suc!Is friend");
			return true;
		}
		
		
		
		FriendsAPI friendAPI = new FriendsAPI("1.0");
		int errcode = -1, ret = -1;
		String msg = "";
		try 
		{
			String response = friendAPI.add(oauth, "json", userName,"");
			JSONObject obj = new JSONObject(response);
			ret = obj.getInt("ret"); 
			errcode = obj.getInt("errcode");
			msg = obj.getString("msg");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ZrdCommon.ZrdLog.Log("tencent addfriend error!="+ e.getMessage());
			msg = "";
			errcode = -1;
			ret = -1;
		}

		if (ret == 0 && errcode == 0)
		{
			ZrdCommon.ZrdLog.Log("tencent addfriend suc!");
			return true;
		}
		else 
		{
			ZrdCommon.ZrdLog.Log("tencent addfriend error!errcode="+ Integer.toString(errcode)+";msg="+msg);
			return false;
		}
	}
	
	private static boolean CheckFriend(OAuthV1 oauth, String userName)
	{
		FriendsAPI friendAPI = new FriendsAPI("1.0");
		try 
		{
			// The reply's data object is keyed by the queried name; any nonzero ret, missing key
			// or exception gives false, so AddFriend then tries to add.
			String response = friendAPI.check(oauth, "json", userName,"","1");
			JSONObject obj = new JSONObject(response);
			int ret = obj.getInt("ret"); 
			if (ret == 0)
			{
				JSONObject data = obj.getJSONObject("data");
				boolean userExist =  data.getBoolean(userName);
				return userExist;
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return false;
	}

	static void Auth(final Context context, final String sendMsg, final String sendPicPath, final String friendName, final Handler handler)
	{
		// 创建OAuth认证类，并预置Key值。
		oauth = new OAuthV1(oauthCallback);
		oauth.setOauthConsumerKey(AppKey);
		oauth.setOauthConsumerSecret(AppSecret);

		// 第一阶段，取出未授权的TOKEN
		String authorizeURL = "";
		try
		{
			// A failure here is reported as a failed authorization, and no dialog opens.
			oauth = OAuthV1Client.requestToken(oauth);
		}
		catch	(Exception e)
		{
			e.printStackTrace();
			ZrdCommon.ZrdLog.Log("tencent auth err!"+ e.getMessage());
			handler.sendEmptyMessage(2);
			return;
		}

		// The context must be an Activity, since the dialog layout is inflated through it.
		Activity curContext = (Activity)context; 
		LayoutInflater factory = curContext.getLayoutInflater();		
		View view = factory.inflate(R.layout.twitter_auth, (ViewGroup) curContext.findViewById (R.id.layoutAuthDialog));

		final Dialog dialog = new Dialog(context); 
		dialog.setContentView(view);
		dialog.setTitle("Tencent Weibo Authorize");

		final WebView wvAuth     = (WebView) view.findViewById(R.id.wvAuth);
		final WebSettings webSettings = wvAuth.getSettings();  
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setSupportZoom(true);
		
		authorizeURL ="https://open.t.qq.com/cgi-bin/authorize";
	    // The request token from the first stage goes into the authorize URL so the page approves
	    // that request.
	    authorizeURL = authorizeURL+"?oauth_token="+oauth.getOauthToken();
		wvAuth.requestFocus();

		wvAuth.loadUrl(authorizeURL);
		ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);

		ivClose.setOnClickListener( new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
		
		
		wvAuth.setWebViewClient(new WebViewClient() 
		{	   
			// 授权完成后回调地址中带有验证码，在页面开始加载时截取
			@Override   
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{	   
				if (url.indexOf("checkType=verifycode") != -1)
				{
					// 验证码是"v="后面的6个字符
					int i = url.indexOf("checkType=verifycode&v=") + 23; 
					// The offset 23 is the length of "checkType=verifycode&v=", so i points at the
					// code's first character; for "...checkType=verifycode&v=123456" the substring
					// is "123456".
					String verificationCode = url.substring(i, i + 6);

					// Step2:通过Token和验证码获得Access Token
					oauth.setOauthVerifier(verificationCode);
					try 
					{
						oauth = OAuthV1Client.accessToken(oauth);
						// The token is saved before the follow and post because AddFriend and Send
						// reread it from token.txt; Send then finds it and posts instead of
						// calling Auth again.
						WriteTencentWeiboToken(context, oauth);

						// friendName only decides whether a follow happens; the account followed
						// is FriendUserName.
						if (friendName != null && friendName.length() > 0) 
							AddFriend(context, FriendUserName);
						
						if (sendMsg != null && sendMsg.length() > 0) 
							Send(context, sendMsg, sendPicPath, handler);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ZrdCommon.ZrdLog.Log("OAuth err!"+ e.getMessage());
						handler.sendEmptyMessage(2);
					}
				}
				super.onPageStarted(view, url, favicon);
			}	   
		});	   
	}
}
