/*
 * Click handler that finishes the settings activity, whichever view was clicked.
 */
package com.quamera.afterfocus;

import android.view.View;

class SettingsCloseListener implements View.OnClickListener {
	final SettingsActivity activity;
	SettingsCloseListener(SettingsActivity a) {
		activity = a;
	}
	@Override
	public void onClick(View view) {
		activity.finish();
	}

}
