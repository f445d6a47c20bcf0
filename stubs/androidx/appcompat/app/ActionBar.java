// Stand-in for androidx's support ActionBar (the obfuscated method names are the callers'): each
// call goes to the platform action bar.
package androidx.appcompat.app;

public class ActionBar {
	private final android.app.ActionBar m_bar;

	ActionBar(android.app.ActionBar bar) {
		m_bar = bar;
	}

	/** setDisplayShowHomeEnabled */
	public void c(boolean show) {
		m_bar.setDisplayShowHomeEnabled(show);
	}

	/** setDisplayShowTitleEnabled */
	public void d(boolean show) {
		m_bar.setDisplayShowTitleEnabled(show);
	}

	/** setDisplayHomeAsUpEnabled: the up arrow, reported as android.R.id.home */
	public void e(boolean up) {
		m_bar.setDisplayHomeAsUpEnabled(up);
	}
}
