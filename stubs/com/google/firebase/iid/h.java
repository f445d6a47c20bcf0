// Stand-in for Firebase's pending topic-operation queue (obfuscated name h), kept in memory.
package com.google.firebase.iid;

import java.util.LinkedList;

public class h {
	private final LinkedList<String> m_ops = new LinkedList<String>();

	/** The next pending operation ("S!topic" / "U!topic" style), or null. */
	public synchronized String a() {
		return m_ops.peek();
	}

	/** Removes a finished operation. */
	public synchronized void a(String op) {
		m_ops.remove(op);
	}
}
