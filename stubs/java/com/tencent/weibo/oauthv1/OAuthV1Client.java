// Stand-in for the Tencent Weibo SDK's OAuth 1.0 client. The Weibo service is not to be had here: this
// issues the tokens itself and keeps them in memory, so that TAPI and FriendsAPI accept only its access tokens.
package com.tencent.weibo.oauthv1;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class OAuthV1Client {
	private static final Set<String> requestTokens = new HashSet<String>();
	private static final Map<String, String> accessTokens = new HashMap<String, String>();

	public static OAuthV1 requestToken(OAuthV1 oauth) throws Exception
	{
		if (oauth.getOauthConsumerKey() == null || oauth.getOauthConsumerKey().length() == 0)
			throw new Exception("request token refused: no consumer key");
		oauth.setOauthToken(UUID.randomUUID().toString());
		oauth.setOauthTokenSecret(UUID.randomUUID().toString());
		requestTokens.add(oauth.getOauthToken());
		return oauth;
	}

	// The authorize page gives the user a six-digit verifier for the request token.
	public static OAuthV1 accessToken(OAuthV1 oauth) throws Exception
	{
		String verifier = oauth.getOauthVerifier();
		if (verifier == null || !verifier.matches("[0-9]{6}") || !requestTokens.remove(oauth.getOauthToken()))
			throw new Exception("access token refused");
		oauth.setOauthToken(UUID.randomUUID().toString());
		oauth.setOauthTokenSecret(UUID.randomUUID().toString());
		accessTokens.put(oauth.getOauthToken(), oauth.getOauthTokenSecret());
		return oauth;
	}

	public static boolean isAccessToken(OAuthV1 oauth)
	{
		String secret = accessTokens.get(oauth.getOauthToken());
		return secret != null && secret.equals(oauth.getOauthTokenSecret());
	}
}
