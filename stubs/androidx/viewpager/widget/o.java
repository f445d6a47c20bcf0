// Stand-in for androidx ViewPager's page listener (obfuscated name o): told the selected page.
package androidx.viewpager.widget;

public interface o {
	/** onPageSelected */
	void b(int position);
}
