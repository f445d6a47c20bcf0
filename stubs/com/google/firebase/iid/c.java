// Stand-in for Firebase's instance-id service base (obfuscated name c): a Service that, for each
// start, takes the queued intent (a()) and hands it to b(Intent) on a worker thread; b() marks a
// start done and stops the service when none is left.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.FirebaseApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class c extends Service {
	private final ExecutorService m_worker = Executors.newSingleThreadExecutor();
	private int m_lastStartId;
	private int m_running;

	/** The next queued intent to handle, or null. */
	protected abstract Intent a();

	/** Handles one queued intent (on the worker thread). */
	public abstract void b(Intent intent);

	@Override
	public void onCreate() {
		super.onCreate();
		FirebaseApp.initializeApp(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (this) {
			m_lastStartId = startId;
			m_running++;
		}
		return a(intent);
	}

	/** Handles a start: returns onStartCommand's result. */
	protected int a(Intent intent) {
		final Intent queued = a();
		if (queued == null) {
			b();
			return START_NOT_STICKY;
		}
		m_worker.execute(new Runnable() {
			public void run() {
				b(queued);
				b();
			}
		});
		return START_REDELIVER_INTENT;
	}

	/** One start is done. */
	protected final void b() {
		synchronized (this) {
			if (--m_running == 0)
				stopSelfResult(m_lastStartId);
		}
	}

	@Override
	public void onDestroy() {
		m_worker.shutdown();
		super.onDestroy();
	}
}
