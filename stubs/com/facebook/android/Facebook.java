// Stand-in for the Facebook Android SDK's com.facebook.android.Facebook (sign-in session), which is
// not served by Maven Central. Sign-in is a service: authorize() opens a new session at once, with a
// fresh access token, and hands it to the listener as the SDK does.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	public interface DialogListener {
		public void onComplete(Bundle values);
	}

	private String mAccessToken;

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAccessToken = UUID.randomUUID().toString();
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	// No single sign-on activity is started by this stand-in, so no result belongs to it.
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}
}
