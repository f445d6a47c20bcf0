/*
 * Base class for a screen held by an Activity rather than being one: setContentView inflates a
 * layout without a parent and findViewById searches only that view, so it must be called first.
 * The lifecycle, context menu, back and saved-state hooks do nothing or return false until a
 * subclass overrides them.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

public class Tab
{
	protected View m_contentView;
	protected Activity m_activity;
	
	public Tab(Activity activity) {
		m_activity = activity;
	}
	public void setContentView(int resId) {
		m_contentView = m_activity.getLayoutInflater().inflate(resId, null);
	}
	public View findViewById(int id) {
		return m_contentView.findViewById(id);
	}
	public void onCreate() {}
	public void onAnimationFinished() {}
	public void onDestroy() {}
	public void onActivityResultFromParent(int requestCode, int resultCode, Intent data) {}
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {}
	public boolean onContextItemSelected(MenuItem menuItem) { return false; }
	public boolean onBackPressed() { return false; }
	public boolean saveData(Bundle bundle) { return false; }
	public void loadData(Bundle bundle) {}
}
