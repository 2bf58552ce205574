// Stand-in for the Tencent Weibo SDK's OAuth 1.0 credentials: the values an OAuth 1.0 exchange carries.
package com.tencent.weibo.oauthv1;

public class OAuthV1 {
	private String oauthCallback;
	private String oauthConsumerKey;
	/**
	 * This stub gives no getter for the callback or the consumer secret, unlike the SDK class,
	 * which exposes both for request signing.
	 */
	private String oauthConsumerSecret;
	private String oauthToken;
	private String oauthTokenSecret;
	private String oauthVerifier;

	public OAuthV1(String oauthCallback)
	{
		this.oauthCallback = oauthCallback;
	}

	public String getOauthConsumerKey() { return oauthConsumerKey; }
	public void setOauthConsumerKey(String key) { oauthConsumerKey = key; }
	public void setOauthConsumerSecret(String secret) { oauthConsumerSecret = secret; }
	public String getOauthToken() { return oauthToken; }
	public void setOauthToken(String token) { oauthToken = token; }
	public String getOauthTokenSecret() { return oauthTokenSecret; }
	public void setOauthTokenSecret(String secret) { oauthTokenSecret = secret; }
	public String getOauthVerifier() { return oauthVerifier; }
	public void setOauthVerifier(String verifier) { oauthVerifier = verifier; }
}
