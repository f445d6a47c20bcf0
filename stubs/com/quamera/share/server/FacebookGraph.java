// Stand-in for the Facebook Graph API's photo upload (POST https://graph.facebook.com/me/photos,
// multipart form: access_token, message, source). It wants an access token and a photo, and keeps
// the last photo with its caption and the token it came with.
package com.quamera.share.server;

import com.quamera.share.server.StandInServer.Part;
import com.quamera.share.server.StandInServer.Reply;
import com.quamera.share.server.StandInServer.Request;

import java.util.Map;

public class FacebookGraph implements StandInServer.Service {
	public volatile byte[] photo;
	public volatile String caption, accessToken;
	private int m_lastId;

	public synchronized Reply serve(Request r) {
		Map<String, Part> f = r.fields();
		if (!r.method.equals("POST") || !r.path.equals("/me/photos") || f == null)
			return null;
		if (f.get("access_token") == null || f.get("access_token").data.length == 0)
			return new Reply(400, "application/json", "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used\"}}");
		if (f.get("source") == null || f.get("source").data.length == 0)
			return new Reply(400, "application/json", "{\"error\":{\"type\":\"OAuthException\",\"message\":\"Requires upload file\"}}");
		accessToken = f.get("access_token").text();
		caption = f.get("message") == null ? null : f.get("message").text();
		photo = f.get("source").data;
		m_lastId++;
		return new Reply(200, "application/json", "{\"id\":\"" + m_lastId + "\"}");
	}
}
