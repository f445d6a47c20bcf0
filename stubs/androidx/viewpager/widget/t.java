// Stand-in for androidx ViewPager's empty page listener base (obfuscated name t).
package androidx.viewpager.widget;

public class t implements o {
	@Override
	public void b(int position) {
	}
}
