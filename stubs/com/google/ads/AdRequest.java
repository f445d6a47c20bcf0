// Stand-in for the Google AdMob SDK's AdRequest: no ads are served, so test devices change nothing.
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode { NO_FILL }

	public AdRequest addTestDevice(String device) {
		return this;
	}
}
