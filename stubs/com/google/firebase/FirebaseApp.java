// Stand-in for Firebase's FirebaseApp: holds the application context; the instance-id service
// stand-in sets it up when it is created.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp s_instance;
	private final Context m_context;

	private FirebaseApp(Context context) {
		m_context = context;
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (s_instance == null)
			s_instance = new FirebaseApp(context.getApplicationContext());
		return s_instance;
	}

	public static synchronized FirebaseApp getInstance() {
		if (s_instance == null)
			throw new IllegalStateException("FirebaseApp is not initialized");
		return s_instance;
	}

	public Context getApplicationContext() {
		return m_context;
	}
}
