package com.quamera.afterfocus;

import com.quamera.ui.ConfirmCallback;

/**
 * Button 0 deletes the selected cutout; tool.activity must be a CutToolActivity.
 */
class CutConfirmCallback implements ConfirmCallback {
	final CutToolController tool;
	CutConfirmCallback(CutToolController tool) {
		this.tool = tool;
	}
	@Override
	public void onConfirm(int result) {
		if (result == 0) {
			((CutToolActivity)tool.activity).deleteSelectedCutout();
		}		
	}
}
