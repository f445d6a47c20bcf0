// Stand-in for Firebase's FirebaseInstanceId: no server; the app's token is a random id made here
// on the first fetch and kept in g's store, and topic subscriptions are kept in memory.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId s_instance = new FirebaseInstanceId();
	private static final h s_pending = new h();
	private final Set<String> m_topics = new HashSet<String>();

	public static FirebaseInstanceId a() {
		return s_instance;
	}

	/** The pending topic operations. */
	public static h e() {
		return s_pending;
	}

	/** The stored token, or null. */
	public String c() {
		g.Store store = g.c();
		synchronized (store) {
			return store.tokens.get("");
		}
	}

	/** Fetches the token, making one when none is stored. */
	public String d() throws IOException {
		g.Store store = g.c();
		synchronized (store) {
			String token = store.tokens.get("");
			if (token == null) {
				token = UUID.randomUUID().toString();
				store.tokens.put("", token);
			}
			return token;
		}
	}

	/** Subscribes to a topic. */
	public synchronized void a(String topic) throws IOException {
		m_topics.add(topic);
	}

	/** Unsubscribes from a topic. */
	public synchronized void b(String topic) throws IOException {
		m_topics.remove(topic);
	}
}
