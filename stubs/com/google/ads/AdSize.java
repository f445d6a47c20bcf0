// Stand-in for the Google AdMob SDK's AdSize: the banner size the stand-in AdView is made with
// (it shows no ad, so it needs no measures).
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
