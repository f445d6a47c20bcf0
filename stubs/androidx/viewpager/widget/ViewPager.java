// Stand-in for androidx ViewPager: a frame showing the adapter's current page only (no swiping),
// telling its listeners when another page is selected.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {
	private final ArrayList<OnPageChangeListener> m_listeners = new ArrayList<OnPageChangeListener>();
	private PagerAdapter m_adapter;
	private int m_current;
	private Object m_page;
	private int m_pagePos;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		m_listeners.add(listener);
	}

	public void setAdapter(PagerAdapter adapter) {
		m_adapter = adapter;
		adapter.m_pager = this;
		m_current = 0;
		show(0);
	}

	public int getCurrentItem() {
		return m_current;
	}

	/**
	 * smoothScroll is ignored here; androidx animates the move when it is true.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (m_adapter == null)
			return;
		item = Math.max(0, Math.min(item, m_adapter.getCount() - 1));
		if (item != m_current || m_page == null)
			show(item);
	}

	void dataChanged() {
		if (m_page != null && m_adapter.getItemPosition(m_page) == PagerAdapter.POSITION_UNCHANGED)
			return;
		show(Math.max(0, Math.min(m_current, m_adapter.getCount() - 1)));
	}

	private void show(int item) {
		if (m_page != null)
			m_adapter.destroyItem(this, m_pagePos, m_page);
		m_page = null;
		boolean changed = item != m_current;
		m_current = item;
		if (item < m_adapter.getCount()) {
			// Only this page exists here; androidx also instantiates neighbours within its
			// offscreen limit, one by default.
			m_page = m_adapter.instantiateItem(this, item);
			m_pagePos = item;
		}
		if (changed)
			for (OnPageChangeListener listener : m_listeners)
				listener.onPageSelected(item);
	}

	/** Told the selected page. */
	public interface OnPageChangeListener {
		void onPageSelected(int position);
	}

	/** A page listener that does nothing, to extend. */
	public static class SimpleOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
		}
	}
}
