/*
 * Confirmation handler for the show-help-again prompt: only answer 0, yes, saves the app settings
 * fetched for the owner's settings activity; other answers change nothing.
 */
package com.quamera.afterfocus;

import com.quamera.afterfocus.data.AppSettings;
import com.quamera.ui.ConfirmCallback;

class ShowHelpCallback implements ConfirmCallback {

	final ShowHelpPreferenceListener owner;
	
	ShowHelpCallback(ShowHelpPreferenceListener showHelpPreferenceListener) {
		owner = showHelpPreferenceListener;
	}

	@Override
	public void onConfirm(int which) {
		if (which == 0) { // yes
        	AppSettings.get(owner.activity).save();
        	
        }
	}
}
