/*
 * Signs in to Twitter with OAuth, uploads an image to Twitpic and tweets a message with the
 * image's link. login trades a username and password for the token pair held in m_token and
 * m_tokenSecret; getLoginKey packs that pair into one string, and loginFromKey unpacks it and
 * checks it against verify_credentials. One of the two logins must set the pair before
 * uploadImageToTwitpic or tweet, which sign their requests with it. Every request runs on the
 * calling thread and returns only once the reply has arrived.
 */
package com.quamera.share;

import com.quamera.share.WebShare.ActionResult;
import com.quamera.util.HttpUploader;
import com.quamera.util.HttpUploader.FormField;
import com.quamera.util.HttpUploader.FormFieldType;
import com.quamera.util.HttpUtil;
import com.quamera.util.OAuth;
import com.quamera.util.OAuth.HttpForm;
import com.quamera.util.XmlUtil;

import org.w3c.dom.Document;

public class TwitterShare {
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public static final String TWITPIC_API_KEY = "YOUR_TWITPIC_API_KEY";
	
	private static final String ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";
	private static final String VERIFY_CREDENTIALS_URL = "https://api.twitter.com/1/account/verify_credentials.json";
	private static final String UPDATE_STATUS_URL = "https://api.twitter.com/1/statuses/update.json";
	private static final String TWITPIC_UPLOAD_URL = "http://api.twitpic.com/2/upload.xml";
	
	private String m_token;
	private String m_tokenSecret;
	
	/**
	 * xAuth: the id and password are exchanged for an access token.
	 */
	public ActionResult login(String id, String passwd) {
		HttpForm form = new HttpForm();
		form.add("x_auth_mode", "client_auth");
		form.add("x_auth_password", _oauthEncode(passwd));
		form.add("x_auth_username", _oauthEncode(id));
		
		StringBuilder outString = new StringBuilder();
		int code = OAuth.submitToWeb(ACCESS_TOKEN_URL, "POST", form, 
				TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET, null, null, null, null, outString);
		// A code of -1 from submitToWeb is reported as a connection failure, before the body is
		// parsed.
		if (code == -1) {
			return ActionResult.CannotConnectServer;
		}
		HttpForm ret = HttpForm.createFromQueryString(outString.toString());
		// Even a 2xx reply counts as a failed login unless its query-string body holds both
		// oauth_token and oauth_token_secret.
		if (code < 200 || code >= 300 || ret.getValue("oauth_token") == null || ret.getValue("oauth_token_secret") == null) {
			return ActionResult.LoginFailed;
		}
		m_token = HttpUtil.urlDecode(ret.getValue("oauth_token"), false);
		m_tokenSecret = HttpUtil.urlDecode(ret.getValue("oauth_token_secret"), false);
		return ActionResult.Success;
	}
	
	public String getLoginKey() {
		// Both parts are percent-encoded, so a ';' inside either cannot split the key wrongly;
		// token "a" and secret "b" give "a;b".
		return HttpUtil.urlEncode(m_token, false) + ";" + HttpUtil.urlEncode(m_tokenSecret, false);
	}
	
	public ActionResult loginFromKey(String key) {
		if (key == null)
			return ActionResult.LoginFailed;
		
		String tokens[] = key.split(";");
		// String.split drops trailing empty strings, so "a;" gives one token and fails here, as
		// does a key with two separators.
		if (tokens.length != 2)
			return ActionResult.LoginFailed;
		
		// The pair is stored before it is verified, so it stays set even when the check below
		// fails.
		m_token = HttpUtil.urlDecode(tokens[0], false);
		m_tokenSecret = HttpUtil.urlDecode(tokens[1], false);
		
		StringBuilder outString = new StringBuilder();
		int code = OAuth.submitToWeb(VERIFY_CREDENTIALS_URL, "GET", null, 
				TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET, m_token, m_tokenSecret, null, null, outString);
		if (code == -1) {
			return ActionResult.CannotConnectServer;
		}
		return (200 <= code && code < 300) ? ActionResult.Success : ActionResult.LoginFailed;
	}
	
	/**
	 * Twitpic checks the user through OAuth Echo: a signed verify_credentials request that it makes
	 * itself. Returns the image's URL, or null.
	 */
	public String uploadImageToTwitpic(String filePath, String message) {
		// The OAuth parameters are signed for the verify_credentials GET that Twitpic will make,
		// not for the upload URL.
		HttpForm echo = OAuth.buildSignedOAuthParameters(null, VERIFY_CREDENTIALS_URL, "GET", null, 
				TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET, m_token, m_tokenSecret, null, null);
		
		HttpUploader uploader = new HttpUploader("AfterFocus", "--TwitpicUploaderK3x9--");
		uploader.addHeader("X-Auth-Service-Provider", VERIFY_CREDENTIALS_URL);
		uploader.addHeader("X-Verify-Credentials-Authorization", "OAuth " + echo.buildHeaderString());
		
		FormField[] fields = new FormField[] {
			new FormField(FormFieldType.Data, "key", TWITPIC_API_KEY),
			new FormField(FormFieldType.Data, "message", message),
			new FormField(FormFieldType.File, "media", filePath, filePath)
		};
		
		StringBuilder outString = new StringBuilder();
		if (uploader.uploadMultipart(TWITPIC_UPLOAD_URL, fields, null, null, outString)) {
			int code = uploader.getResponseCode();
			Document doc = XmlUtil.loadXML(outString.toString());
			// The link is read from /image/url only when the status is 2xx and the reply parses as
			// XML; every other case falls through to null.
			if (200 <= code && code < 300 && doc != null) {
				return XmlUtil.getTextContent(XmlUtil.selectSingleNode(doc, "/image/url"));
			}
		}
		return null;
	}
	
	public boolean tweet(String message, String imageUrl) {
		HttpForm form = new HttpForm();
		// The message and link are joined by one space and encoded before signing, since the
		// signature covers the value as sent.
		form.add("status", _oauthEncode(message + " " + imageUrl));
		
		StringBuilder outString = new StringBuilder();
		int code = OAuth.submitToWeb(UPDATE_STATUS_URL, "POST", form, 
				TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET, m_token, m_tokenSecret, null, null, outString);
		// Any non-2xx code, including -1 for no connection, gives false.
		return 200 <= code && code < 300;
	}
	
	/**
	 * Form values go into the signature as sent, so they are percent-encoded as OAuth wants
	 * ('*' too, which URLEncoder leaves).
	 */
	private static String _oauthEncode(String s) {
		// The '*' replacement turns "a*b" into "a%2Ab".
		return HttpUtil.urlEncode(s, true).replace("*", "%2A");
	}
}
