// Stand-in for Firebase's connectivity receiver (obfuscated name a): once the network is back it
// unregisters itself and sends the delayed sync broadcast.
package com.google.firebase.iid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class a extends BroadcastReceiver {
	private final FirebaseInstanceIdService m_service;
	private final int m_delay;

	a(FirebaseInstanceIdService service, int delay) {
		m_service = service;
		m_delay = delay;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (FirebaseInstanceIdService.isNetworkConnected(context)) {
			m_service.getApplicationContext().unregisterReceiver(this);
			context.sendBroadcast(FirebaseInstanceIdService.createSyncIntent(m_delay));
		}
	}
}
