// Stand-in for androidx PagerAdapter: the page source of the stand-in ViewPager;
// notifyDataSetChanged() makes the pager rebuild its page.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
	public static final int POSITION_UNCHANGED = -1;
	public static final int POSITION_NONE = -2;

	ViewPager m_pager;

	/** Number of pages. */
	public abstract int getCount();

	/** Makes the page at position, adds its view to container and returns its key. */
	public abstract Object instantiateItem(ViewGroup container, int position);

	/** Removes the page made for position. */
	public abstract void destroyItem(ViewGroup container, int position, Object object);

	/** Whether view is the page of the key object. */
	public abstract boolean isViewFromObject(View view, Object object);

	/** The key's position after a change: POSITION_UNCHANGED, or POSITION_NONE when gone. */
	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}

	public void notifyDataSetChanged() {
		if (m_pager != null)
			m_pager.dataChanged();
	}
}
