/*
 * On yes, leaves the cut tool with RESULT_CANCELED, so the caller sees a canceled result; any
 * other answer keeps the tool open.
 */
package com.quamera.afterfocus;

import android.app.Activity;

import com.quamera.ui.MessageBox;

class ToolExitCallback implements MessageBox.MessageBoxListener {
	final CutToolController tool;
	ToolExitCallback(CutToolController tool) {
		this.tool = tool;
	}
	@Override
	public void onMessageBoxClosed(int result) {
		if (result == MessageBox.MB_YES) {
			// Exit.
			tool.activity.setResult(Activity.RESULT_CANCELED);
			tool.activity.finish();
		}		
	}
}
