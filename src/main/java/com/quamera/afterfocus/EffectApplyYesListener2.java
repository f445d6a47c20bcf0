package com.quamera.afterfocus;

import android.content.DialogInterface;

/**
 * Behaves like EffectApplyYesListener: saveProject(true) for any button.
 */
class EffectApplyYesListener2 implements DialogInterface.OnClickListener {
	final EffectActivity activity; 
	EffectApplyYesListener2(EffectActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveProject(true);
	}
}
