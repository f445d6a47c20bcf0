// Stand-in for androidx's support ActionBar: each call goes to the platform action bar.
package androidx.appcompat.app;

public class ActionBar {
	private final android.app.ActionBar m_bar;

	ActionBar(android.app.ActionBar bar) {
		m_bar = bar;
	}

	public void setDisplayShowHomeEnabled(boolean show) {
		m_bar.setDisplayShowHomeEnabled(show);
	}

	public void setDisplayShowTitleEnabled(boolean show) {
		m_bar.setDisplayShowTitleEnabled(show);
	}

	/** The up arrow, reported as android.R.id.home. */
	public void setDisplayHomeAsUpEnabled(boolean up) {
		m_bar.setDisplayHomeAsUpEnabled(up);
	}
}
