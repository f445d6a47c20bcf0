// Stand-in for the web services the share classes call (Facebook Graph, Twitter, Twitpic, Flickr,
// Picasa): one small HTTP server on port 80 and one HTTPS server on port 443 of this machine, for
// tests and tries. The services' host names reach it through the JVM's hosts file setting
// (-Djdk.net.hosts.file); HTTPS serves the certificate of the JVM's key store setting
// (javax.net.ssl.keyStore), which the trust store setting trusts. Each request goes to the
// service of its Host header; the services keep what they are sent.
package com.quamera.share.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class StandInServer {
	public static FacebookGraph facebook;
	public static Twitter twitter;
	public static Twitpic twitpic;
	public static Flickr flickr;
	public static Picasa picasa;

	private static HttpServer s_http, s_https;

	/** A service answers the requests sent to its host names. */
	public interface Service {
		public Reply serve(Request r) throws Exception;
	}

	public static class Reply {
		public final int code;
		public final String type, body;

		public Reply(int code, String type, String body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/** One part of a multipart body: its header lines and its content. */
	public static class Part {
		public final String headers;
		public final byte[] data;

		Part(String headers, byte[] data) {
			this.headers = headers;
			this.data = data;
		}

		public String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	public static class Request {
		public final String method, host, path, contentType;
		public final HttpExchange exchange;
		public final byte[] body;

		Request(HttpExchange ex) throws Exception {
			exchange = ex;
			method = ex.getRequestMethod();
			host = header("Host").replaceFirst(":\\d+$", "");
			path = ex.getRequestURI().getPath();
			contentType = header("Content-Type");
			body = ex.getRequestBody().readAllBytes();
		}

		public String header(String name) {
			String v = exchange.getRequestHeaders().getFirst(name);
			return v == null ? "" : v;
		}

		/** The query's parameters and, for a form body, the body's; values decoded. */
		public Map<String, String> params() {
			Map<String, String> m = new HashMap<String, String>();
			String q = exchange.getRequestURI().getRawQuery();
			String form = contentType.startsWith("application/x-www-form-urlencoded") ? new String(body, StandardCharsets.UTF_8) : "";
			for (String pair : ((q == null ? "" : q) + "&" + form).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			return m;
		}

		/** The parts of a multipart body, in order; null if the body is not one. */
		public List<Part> parts() {
			int b = contentType.indexOf("boundary=");
			if (!contentType.startsWith("multipart/") || b < 0)
				return null;
			String delim = "--" + contentType.substring(b + 9).replaceAll("^\"|\"$", "");
			String s = new String(body, StandardCharsets.ISO_8859_1);
			List<Part> parts = new ArrayList<Part>();
			int i = s.indexOf(delim);
			while (i >= 0 && s.startsWith("\r\n", i + delim.length())) {
				int start = i + delim.length() + 2, end = s.indexOf("\r\n\r\n", start);
				i = s.indexOf("\r\n" + delim, end);
				if (end < 0 || i < 0)
					return null;
				parts.add(new Part(s.substring(start, end), s.substring(end + 4, i).getBytes(StandardCharsets.ISO_8859_1)));
				i += 2;
			}
			return i >= 0 && s.startsWith("--", i + delim.length()) ? parts : null;
		}

		/** The form-data parts by name. */
		public Map<String, Part> fields() {
			List<Part> parts = parts();
			if (parts == null || !contentType.startsWith("multipart/form-data"))
				return null;
			Map<String, Part> m = new HashMap<String, Part>();
			for (Part p : parts)
				m.put(p.headers.replaceFirst("(?s).*Content-Disposition: form-data; name=\"([^\"]*)\".*", "$1"), p);
			return m;
		}
	}

	/**
	 * Starts the two servers once and gives every service a fresh state (no uploads, no sessions).
	 */
	public static synchronized void start() throws Exception {
		facebook = new FacebookGraph();
		twitter = new Twitter();
		twitpic = new Twitpic(twitter);
		flickr = new Flickr();
		picasa = new Picasa();
		if (s_http != null)
			return;
		s_http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		s_https = https;
		s_http.createContext("/", ex -> handle(ex, false));
		s_https.createContext("/", ex -> handle(ex, true));
		s_http.start();
		s_https.start();
	}

	private static Service service(String host, boolean secure) {
		if (secure) {
			return host.equals("graph.facebook.com") ? facebook : host.equals("api.twitter.com") ? twitter
					: host.equals("www.google.com") || host.equals("picasaweb.google.com") ? picasa : null;
		}
		return host.equals("api.twitpic.com") ? twitpic : host.equals("api.flickr.com") || host.equals("flickr.com") ? flickr : null;
	}

	private static void handle(HttpExchange ex, boolean secure) {
		Reply reply;
		try {
			Request r = new Request(ex);
			Service s = service(r.host, secure);
			reply = s == null ? null : s.serve(r);
		}
		catch (Exception e) {
			reply = new Reply(500, "text/plain", e.toString());
		}
		if (reply == null)
			reply = new Reply(404, "text/plain", "Not found");
		try {
			byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.code, out.length);
			ex.getResponseBody().write(out);
		}
		catch (Exception e) {
		}
		ex.close();
	}
}
