// Stand-in for androidx PagerAdapter: the page source of the stand-in ViewPager (obfuscated method
// names as callers use them); refresh() makes the pager rebuild its page.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
	ViewPager m_pager;

	/** Number of pages. */
	public abstract int a();

	/** Makes the page at position, adds its view to container and returns its key. */
	public abstract Object a(ViewGroup container, int position);

	/** Removes the page made for position. */
	public abstract void a(ViewGroup container, int position, Object object);

	/** Whether view is the page of the key object. */
	public abstract boolean a(View view, Object object);

	/** The key's position after a change: -1 unchanged, -2 gone. */
	public int a(Object object) {
		return -1;
	}

	public void refresh() {
		if (m_pager != null)
			m_pager.dataChanged();
	}
}
