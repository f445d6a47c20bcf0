package com.quamera.afterfocus;

import android.widget.RadioGroup;

class ModeRadioListener implements RadioGroup.OnCheckedChangeListener {
	final SettingsActivity settings; 
	ModeRadioListener(SettingsActivity s) {
		this.settings = s;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 // Stores "manual" for the manual radio button and "smart" for any other choice.
		 settings.settings.put(9, checkedId == R.id.manual ? "manual" : "smart");
	}
}
