/*
 * Handles the answer to a confirmation box: only a yes answer deletes the selected cutout through
 * the tool's CutToolActivity.
 */
package com.quamera.afterfocus;

import com.quamera.ui.MessageBox;

class CutConfirmCallback implements MessageBox.MessageBoxListener {
	final CutToolController tool;
	CutConfirmCallback(CutToolController tool) {
		this.tool = tool;
	}
	@Override
	public void onMessageBoxClosed(int result) {
		if (result == MessageBox.MB_YES) {
			((CutToolActivity)tool.activity).deleteSelectedCutout();
		}		
	}
}
