// Stand-in for the Flickr API the share code calls: REST (GET http://api.flickr.com/services/rest/
// with flickr.auth.getFrob, flickr.auth.getToken, flickr.auth.checkToken), the web sign-in page
// (http://flickr.com/services/auth/?api_key..&frob..&perms..&api_sig.., whose visit stands for the
// signed-in user granting the frob) and the photo upload (POST http://api.flickr.com/services/upload/,
// multipart form, photo not signed). Calls must carry the app's api_key and its api_sig (MD5 of the
// secret and the sorted name/value pairs). It keeps its frobs and tokens and the last photo with
// its title, description and hidden value.
package com.quamera.share.server;

import com.quamera.share.FlickrAPICaller;
import com.quamera.share.server.StandInServer.Part;
import com.quamera.share.server.StandInServer.Reply;
import com.quamera.share.server.StandInServer.Request;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class Flickr implements StandInServer.Service {
	public static final String NSID = "10000001@N00", USER = "standin";
	public volatile byte[] photo;
	public volatile String title, description, hidden;
	private int m_lastId;
	private final Set<String> m_frobs = new HashSet<String>(), m_granted = new HashSet<String>(), m_tokens = new HashSet<String>();

	public synchronized Reply serve(Request r) throws Exception {
		boolean upload = r.host.equals("api.flickr.com") && r.path.equals("/services/upload/") && r.method.equals("POST");
		Map<String, String> p = new TreeMap<String, String>();
		Map<String, Part> f = upload ? r.fields() : null;
		if (upload && f == null)
			return fail(100, "Not a multipart upload");
		if (upload) {
			for (Map.Entry<String, Part> e : f.entrySet())
				p.put(e.getKey(), e.getValue().text());
		}
		else if (r.method.equals("GET"))
			p.putAll(r.params());
		String sig = p.remove("api_sig");
		p.remove("photo");
		if (!FlickrAPICaller.FLICKR_API_KEY.equals(p.get("api_key")))
			return fail(100, "Invalid API Key");
		if (sig == null || !sig.equals(sign(p)))
			return fail(96, "Invalid signature");
		String method = p.get("method");
		if (upload) {
			if (!m_tokens.contains(p.get("auth_token")))
				return fail(98, "Invalid auth token");
			if (f.get("photo") == null || f.get("photo").data.length == 0)
				return fail(2, "No photo specified");
			photo = f.get("photo").data;
			title = p.get("title");
			description = p.get("description");
			hidden = p.get("hidden");
			return ok("<photoid>" + ++m_lastId + "</photoid>");
		}
		if (r.host.equals("flickr.com") && r.path.equals("/services/auth/")) {
			if (!m_frobs.contains(p.get("frob")) || !"write".equals(p.get("perms")))
				return new Reply(400, "text/html", "<html><body>Invalid frob or permissions</body></html>");
			m_granted.add(p.get("frob"));
			return new Reply(200, "text/html", "<html><head><title>Flickr</title></head><body>" + USER + " has granted write access.</body></html>");
		}
		if (!r.host.equals("api.flickr.com") || !r.path.equals("/services/rest/"))
			return null;
		if ("flickr.auth.getFrob".equals(method)) {
			String frob = UUID.randomUUID().toString().replace("-", "");
			m_frobs.add(frob);
			return ok("<frob>" + frob + "</frob>");
		}
		if ("flickr.auth.getToken".equals(method)) {
			if (!m_granted.remove(p.get("frob")))
				return fail(108, "Invalid frob");
			m_frobs.remove(p.get("frob"));
			String token = UUID.randomUUID().toString().replace("-", "");
			m_tokens.add(token);
			return ok(auth(token));
		}
		if ("flickr.auth.checkToken".equals(method))
			return m_tokens.contains(p.get("auth_token")) ? ok(auth(p.get("auth_token"))) : fail(98, "Invalid auth token");
		return fail(112, "Method not found");
	}

	/** Registers a token as the sign-in of an earlier run would have left it. */
	public synchronized void addToken(String token) {
		m_tokens.add(token);
	}

	private static String auth(String token) {
		return "<auth><token>" + token + "</token><perms>write</perms><user nsid=\"" + NSID + "\" username=\"" + USER + "\" fullname=\"\"/></auth>";
	}

	private static String sign(Map<String, String> sorted) throws Exception {
		StringBuilder s = new StringBuilder(FlickrAPICaller.PUBLIC_SECRET);
		for (Map.Entry<String, String> e : sorted.entrySet())
			s.append(e.getKey()).append(e.getValue());
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8))));
	}

	private static Reply ok(String content) {
		return new Reply(200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\" ?><rsp stat=\"ok\">" + content + "</rsp>");
	}

	private static Reply fail(int code, String msg) {
		return new Reply(200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\" ?><rsp stat=\"fail\"><err code=\"" + code + "\" msg=\"" + msg + "\"/></rsp>");
	}
}
