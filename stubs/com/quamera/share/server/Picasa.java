// Stand-in for Google's ClientLogin (POST https://www.google.com/accounts/ClientLogin, form:
// accountType, Email, Passwd, service, source), the Picasa Web Albums user feed (GET
// https://picasaweb.google.com/data/feed/api/user/default) and photo upload (POST
// https://picasaweb.google.com/data/feed/api/user/default/albumid/<album>, multipart/related: an Atom
// entry, then the JPEG); both with "Authorization: GoogleLogin auth=<token>", GData-Version 2. It keeps its
// accounts and issued tokens and the last photo with its entry's title and summary.
package com.quamera.share.server;

import com.quamera.share.server.StandInServer.Part;
import com.quamera.share.server.StandInServer.Reply;
import com.quamera.share.server.StandInServer.Request;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class Picasa implements StandInServer.Service {
	public final Map<String, String> accounts = new HashMap<String, String>();	// e-mail -> password
	public volatile byte[] photo;
	public volatile String title, summary;
	private final Map<String, String> m_tokens = new HashMap<String, String>();	// token -> e-mail
	private int m_lastId;

	public synchronized Reply serve(Request r) {
		if (r.host.equals("www.google.com") && r.path.equals("/accounts/ClientLogin") && r.method.equals("POST")) {
			Map<String, String> p = r.params();
			String email = p.get("Email"), pw = p.get("Passwd");
			if (!"lh2".equals(p.get("service")) || p.get("accountType") == null || p.get("source") == null)
				return new Reply(403, "text/plain", "Error=BadAuthentication\n");
			if (email == null || pw == null || !pw.equals(accounts.get(email)))
				return new Reply(403, "text/plain", "Error=BadAuthentication\n");
			String token = UUID.randomUUID().toString().replace("-", "");
			m_tokens.put(token, email);
			// SID and LSID are slices of the Auth token in this stub; the real ClientLogin issues
			// three separate values.
			return new Reply(200, "text/plain", "SID=" + token.substring(0, 8) + "\nLSID=" + token.substring(8, 16) + "\nAuth=" + token + "\n");
		}
		boolean feed = r.path.equals("/data/feed/api/user/default") && r.method.equals("GET");
		if (!r.host.equals("picasaweb.google.com") || !feed && (!r.path.startsWith("/data/feed/api/user/default/albumid/") || !r.method.equals("POST")))
			return null;
		String auth = r.header("Authorization");
		if (!auth.startsWith("GoogleLogin auth=") || !m_tokens.containsKey(auth.substring(17)))
			return new Reply(401, "text/html", "<HTML><BODY>Token invalid</BODY></HTML>");
		if (feed)
			return new Reply(200, "application/atom+xml", "<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom'><title>" + m_tokens.get(auth.substring(17)) + "</title></feed>");
		List<Part> parts = r.parts();
		Document entry = null;
		try {
			entry = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(parts.get(0).data));
		}
		catch (Exception e) {
		}
		if (!r.contentType.startsWith("multipart/related") || !r.header("GData-Version").equals("2") || entry == null
				|| parts.size() != 2 || !parts.get(0).headers.contains("application/atom+xml") || !parts.get(1).headers.contains("image/jpeg") || parts.get(1).data.length == 0)
			return new Reply(400, "text/plain", "Invalid request");
		photo = parts.get(1).data;
		title = entry.getElementsByTagName("title").item(0).getTextContent();
		summary = entry.getElementsByTagName("summary").item(0).getTextContent();
		String url = "http://picasaweb.google.com/data/media/api/user/" + m_tokens.get(auth.substring(17)) + "/photoid/" + ++m_lastId;
		// Only an id and a content link come back here; the real service replies with a full photo
		// entry.
		return new Reply(201, "application/atom+xml", "<?xml version='1.0' encoding='UTF-8'?><entry xmlns='http://www.w3.org/2005/Atom'><id>" + m_lastId
				+ "</id><content type='image/jpeg' src='" + url + "'/></entry>");
	}
}
