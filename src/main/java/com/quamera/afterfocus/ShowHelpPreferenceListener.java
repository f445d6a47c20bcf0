/*
 * Clicking the preference opens a yes/no prompt about showing help again, answered by
 * ShowHelpCallback; returning true reports the click as handled.
 */
package com.quamera.afterfocus;

import android.preference.Preference;

import com.quamera.ui.DialogButton;
import com.quamera.ui.DialogHelper;

class ShowHelpPreferenceListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;
	ShowHelpPreferenceListener(SettingsActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		DialogHelper.show(this.activity, -1, R.string.show_help_again, DialogButton.YesNo, new ShowHelpCallback(this));
		return true;
	}
}
