// Stand-in for androidx AppCompatActivity: a plain Activity whose support action bar wraps the
// platform action bar.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		return bar == null ? null : new ActionBar(bar);
	}

	public void supportInvalidateOptionsMenu() {
		invalidateOptionsMenu();
	}
}
