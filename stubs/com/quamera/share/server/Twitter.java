// Stand-in for the Twitter API the share code calls: xAuth login (POST
// https://api.twitter.com/oauth/access_token, x_auth_mode=client_auth, x_auth_username,
// x_auth_password), GET /1/account/verify_credentials.json and POST /1/statuses/update.json
// (status). Every request must carry an OAuth 1.0 HMAC-SHA1 Authorization header signed with the
// app's consumer key and secret (and the access token's secret). It keeps its accounts, the tokens
// it handed out and the tweets.
package com.quamera.share.server;

import com.quamera.share.TwitterShare;
import com.quamera.share.server.StandInServer.Reply;
import com.quamera.share.server.StandInServer.Request;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Twitter implements StandInServer.Service {
	public final Map<String, String> accounts = new HashMap<String, String>();	// user -> password
	public final List<String> tweets = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String[]> m_tokens = new HashMap<String, String[]>();	// token -> user, secret

	public synchronized Reply serve(Request r) throws Exception {
		Map<String, String> p = r.params();
		String url = "https://" + r.host + r.path;
		if (r.method.equals("POST") && r.path.equals("/oauth/access_token")) {
			String user = p.get("x_auth_username"), pw = p.get("x_auth_password");
			if (!"client_auth".equals(p.get("x_auth_mode")) || verify(r.method, url, r.header("Authorization"), p, false) == null)
				return new Reply(401, "text/plain", "Failed to validate oauth signature and token");
			if (user == null || pw == null || !pw.equals(accounts.get(user)))
				return new Reply(401, "text/plain", "Invalid user name or password");
			String[] t = newToken(user);
			return new Reply(200, "text/plain", "oauth_token=" + t[0] + "&oauth_token_secret=" + t[1] + "&screen_name=" + user);
		}
		String user = verify(r.method, url, r.header("Authorization"), p, true);
		if (r.method.equals("GET") && r.path.equals("/1/account/verify_credentials.json"))
			return user == null ? new Reply(401, "application/json", "{\"error\":\"Could not authenticate you.\"}")
					: new Reply(200, "application/json", "{\"screen_name\":\"" + user + "\"}");
		if (r.method.equals("POST") && r.path.equals("/1/statuses/update.json")) {
			if (user == null)
				return new Reply(401, "application/json", "{\"error\":\"Could not authenticate you.\"}");
			if (p.get("status") == null || p.get("status").length() > 140)
				return new Reply(403, "application/json", "{\"error\":\"Status is over 140 characters.\"}");
			tweets.add(p.get("status"));
			return new Reply(200, "application/json", "{\"id\":" + tweets.size() + ",\"text\":\"\"}");
		}
		return null;
	}

	/** Hands out an access token and its secret for the user. */
	public synchronized String[] newToken(String user) {
		String[] t = { UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", "") };
		m_tokens.put(t[0], new String[] { user, t[1] });
		return t;
	}

	/**
	 * Checks an OAuth Authorization header for a request to url with the given parameters. Returns
	 * the token's user ("" when no token is needed), or null when the signature or token is wrong.
	 */
	public synchronized String verify(String method, String url, String authorization, Map<String, String> params, boolean needToken) throws Exception {
		if (!authorization.startsWith("OAuth "))
			return null;
		Map<String, String> all = new HashMap<String, String>(params), oauth = new HashMap<String, String>();
		for (String item : authorization.substring(6).split(",")) {
			String[] kv = item.trim().split("=", 2);
			if (kv.length == 2)
				oauth.put(kv[0], URLDecoder.decode(kv[1].replaceAll("^\"|\"$", ""), StandardCharsets.UTF_8));
		}
		String signature = oauth.remove("oauth_signature"), token = oauth.get("oauth_token");
		String[] tokenInfo = token == null ? null : m_tokens.get(token);
		if (!TwitterShare.TWITTER_CONSUMER_KEY.equals(oauth.get("oauth_consumer_key")) || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))
				|| signature == null || (needToken || token != null) && tokenInfo == null)
			return null;
		all.putAll(oauth);
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> e : all.entrySet())
			pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
		Collections.sort(pairs);
		String base = method + "&" + encode(url) + "&" + encode(String.join("&", pairs));
		Mac mac = Mac.getInstance("HmacSHA1");
		String key = encode(TwitterShare.TWITTER_CONSUMER_SECRET) + "&" + (tokenInfo == null ? "" : encode(tokenInfo[1]));
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
		return !expected.equals(signature) ? null : tokenInfo == null ? "" : tokenInfo[0];
	}

	/** Percent-encoding as OAuth 1.0 (RFC 5849) defines it. */
	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
