// Stand-in for the Tencent Weibo SDK's posting API. Nothing is sent: a post with an access token that
// OAuthV1Client issued and some text is logged and answered as the service answers, in JSON.
package com.tencent.weibo.api;

import android.util.Log;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TAPI {
	private static long lastId = 0;

	public TAPI(String apiVersion)
	{
	}

	public String add(OAuthV1 oauth, String format, String content, String clientip) throws JSONException
	{
		return addPic(oauth, format, content, clientip, null);
	}

	public String addPic(OAuthV1 oauth, String format, String content, String clientip, String picpath) throws JSONException
	{
		if (!OAuthV1Client.isAccessToken(oauth))
			return Answer(3, 1, "check sign error", null);
		if (content == null || content.length() == 0 || (picpath != null && !new File(picpath).isFile()))
			return Answer(1, 4, "param error", null);
		Log.i("TAPI", "add content=" + content + (picpath == null ? "" : " pic=" + picpath));
		return Answer(0, 0, "ok", new JSONObject().put("id", Long.toString(++lastId)));
	}

	public void shutdownConnection()
	{
	}

	static String Answer(int ret, int errcode, String msg, JSONObject data) throws JSONException
	{
		return new JSONObject().put("ret", ret).put("errcode", errcode).put("msg", msg).put("data", data).toString();
	}
}
