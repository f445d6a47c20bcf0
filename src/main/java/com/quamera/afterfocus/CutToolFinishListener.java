/*
 * Dialog button handler that finishes the cut tool activity for every button, since whichButton is
 * never checked.
 */
package com.quamera.afterfocus;

import android.content.DialogInterface;

class CutToolFinishListener implements DialogInterface.OnClickListener {
	final CutToolActivity activity;
	CutToolFinishListener(CutToolActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
        activity.finish();
    }
}
