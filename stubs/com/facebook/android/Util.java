// Stand-in for com.facebook.android.Util of the Facebook Android SDK (not served by Maven Central):
// the cookie clearing that the login web views use.
package com.facebook.android;

import android.content.Context;
import android.webkit.CookieManager;

public class Util {
	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
