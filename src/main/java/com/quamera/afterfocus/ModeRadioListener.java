/*
 * Stores the chosen analysis mode in settings slot 9 as the string manual or smart; every checked
 * id other than the manual button means smart.
 */
package com.quamera.afterfocus;

import android.widget.RadioGroup;

class ModeRadioListener implements RadioGroup.OnCheckedChangeListener {
	final SettingsActivity activity; 
	ModeRadioListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 activity.settings.put(9, checkedId == R.id.manual ? "manual" : "smart");
	}
}
