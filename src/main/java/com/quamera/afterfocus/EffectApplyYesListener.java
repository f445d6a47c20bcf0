/*
 * Dialog handler for the yes button: saves the project passing true, the counterpart of
 * EffectApplyNoListener's false.
 */
package com.quamera.afterfocus;

import android.content.DialogInterface;

class EffectApplyYesListener implements DialogInterface.OnClickListener {
	final EffectActivity activity; 
	EffectApplyYesListener(EffectActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveProject(true);
	}
}
