// Stand-in for Twitpic's upload API (POST http://api.twitpic.com/2/upload.xml, multipart form:
// key, message, media) with OAuth Echo: the X-Verify-Credentials-Authorization header must be a
// valid signed Twitter verify_credentials request (X-Auth-Service-Provider), which it checks with
// the Twitter stand-in. It keeps the last photo and message and answers with the image's address.
package com.quamera.share.server;

import com.quamera.share.TwitterShare;
import com.quamera.share.server.StandInServer.Part;
import com.quamera.share.server.StandInServer.Reply;
import com.quamera.share.server.StandInServer.Request;

import java.util.HashMap;
import java.util.Map;

public class Twitpic implements StandInServer.Service {
	private static final String PROVIDER = "https://api.twitter.com/1/account/verify_credentials.json";
	public volatile byte[] photo;
	public volatile String caption, user, url;
	private final Twitter m_twitter;
	private int m_lastId;

	Twitpic(Twitter twitter) {
		m_twitter = twitter;
	}

	public synchronized Reply serve(Request r) throws Exception {
		Map<String, Part> f = r.fields();
		if (!r.method.equals("POST") || !r.path.equals("/2/upload.xml") || f == null)
			return null;
		if (f.get("key") == null || !f.get("key").text().equals(TwitterShare.TWITPIC_API_KEY))
			return error(401, "Invalid API key");
		String who = !r.header("X-Auth-Service-Provider").equals(PROVIDER) ? null
				: m_twitter.verify("GET", PROVIDER, r.header("X-Verify-Credentials-Authorization"), new HashMap<String, String>(), true);
		if (who == null)
			return error(401, "Could not authenticate you (header rejected by twitter)");
		if (f.get("media") == null || f.get("media").data.length == 0 || f.get("message") == null)
			return error(400, "No media or message");
		photo = f.get("media").data;
		caption = f.get("message").text();
		user = who;
		url = "http://twitpic.com/" + Integer.toString(++m_lastId, 36);
		return new Reply(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><image><id>" + m_lastId + "</id><text>" + caption.replace("&", "&amp;").replace("<", "&lt;")
				+ "</text><url>" + url + "</url></image>");
	}

	private static Reply error(int code, String msg) {
		return new Reply(code, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><errors><error><code>" + code + "</code><message>" + msg + "</message></error></errors>");
	}
}
