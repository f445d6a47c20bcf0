// Stand-in for Firebase's instance-id registration helper (obfuscated name g): a request for one
// subtype (a(Context, Bundle); b() resets it) and the token store (c(), d()). No server is asked:
// FirebaseInstanceId makes the app's token locally and keeps it in the store.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class g {
	private static final Store s_store = new Store();
	private final String m_subtype;

	private g(String subtype) {
		m_subtype = subtype;
	}

	/** The request for the subtype named by the extras' one value (none: the app's own, ""). */
	public static g a(Context context, Bundle extras) {
		String subtype = "";
		if (extras != null)
			for (String key : extras.keySet())
				subtype = String.valueOf(extras.get(key));
		return new g(subtype);
	}

	/** The token store. */
	public static Store c() {
		return s_store;
	}

	/** The store as reply handler. */
	public static Store d() {
		return s_store;
	}

	/** Resets this request's subtype: its token goes. */
	public void b() {
		s_store.c(m_subtype);
	}

	public static class Store {
		/** Tokens by subtype. */
		final Map<String, String> tokens = new HashMap<String, String>();

		/** Whether no token is kept. */
		public synchronized boolean a() {
			return tokens.isEmpty();
		}

		/** Drops every token. */
		public synchronized void b() {
			tokens.clear();
		}

		/** Drops the token of a subtype. */
		public synchronized void c(String subtype) {
			tokens.remove(subtype);
		}

		/** Takes a server reply: no request goes out, so no reply is waited for; it is dropped. */
		public void b(Intent reply) {
		}
	}
}
