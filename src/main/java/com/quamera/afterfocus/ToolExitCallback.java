package com.quamera.afterfocus;

import android.app.Activity;

import com.quamera.ui.ConfirmCallback;

/**
 * Button 0 leaves the cut tool, reporting RESULT_CANCELED to the caller; other buttons do nothing.
 */
class ToolExitCallback implements ConfirmCallback {
	final CutToolController tool;
	ToolExitCallback(CutToolController tool) {
		this.tool = tool;
	}
	@Override
	public void onConfirm(int result) {
		if (result == 0) {
			// Exit.
			tool.activity.setResult(Activity.RESULT_CANCELED);
			tool.activity.finish();
		}		
	}
}
