// Stand-in for the Tencent Weibo SDK's friends API: the accounts that each access token follows are
// kept in memory.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAPI {
	/**
	 * Follows are kept only in this process's memory, keyed by access token, unlike the SDK, which
	 * sends them to the Weibo service.
	 */
	private static final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();

	public FriendsAPI(String apiVersion)
	{
	}

	public String add(OAuthV1 oauth, String format, String name, String fopenids) throws JSONException
	{
		if (!OAuthV1Client.isAccessToken(oauth))
			return TAPI.Answer(3, 1, "check sign error", null);
		Followed(oauth).add(name);
		return TAPI.Answer(0, 0, "ok", null);
	}

	public String check(OAuthV1 oauth, String format, String names, String fopenids, String flag) throws JSONException
	{
		if (!OAuthV1Client.isAccessToken(oauth))
			return TAPI.Answer(3, 1, "check sign error", null);
		JSONObject data = new JSONObject();
		for (String name : names.split(","))
			data.put(name, Followed(oauth).contains(name));
		return TAPI.Answer(0, 0, "ok", data);
	}

	private static Set<String> Followed(OAuthV1 oauth)
	{
		if (!follows.containsKey(oauth.getOauthToken()))
			follows.put(oauth.getOauthToken(), new HashSet<String>());
		return follows.get(oauth.getOauthToken());
	}
}
