/*
 * Dialog handler for the no button: saves the project with false, where EffectApplyYesListener
 * passes true.
 */
package com.quamera.afterfocus;

import android.content.DialogInterface;

class EffectApplyNoListener implements DialogInterface.OnClickListener {
	final EffectActivity activity; 
	EffectApplyNoListener(EffectActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveProject(false);
	}
}
