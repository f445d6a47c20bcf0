/*
 * On a yes answer returns to the title screen; FLAG_ACTIVITY_CLEAR_TOP brings an existing title
 * activity forward and finishes the activities above it. Other answers do nothing.
 */
package com.quamera.afterfocus;

import android.content.Intent;

import com.quamera.ui.MessageBox;

class EffectExitCallback implements MessageBox.MessageBoxListener {
	final EffectActivity activity; 
	EffectExitCallback(EffectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessageBoxClosed(int result) {
		if (result == MessageBox.MB_YES) { // Title
			Intent intent = new Intent(activity.getApplicationContext(), TitleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);				
		}
	}
}
