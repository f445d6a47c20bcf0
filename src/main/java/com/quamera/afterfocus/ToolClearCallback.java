package com.quamera.afterfocus;

import com.quamera.stickit.cif.SelectorIF;
import com.quamera.ui.ConfirmCallback;

class ToolClearCallback implements ConfirmCallback {
	final CutToolController tool;
	ToolClearCallback(CutToolController tool) {
		this.tool = tool;
	}

	@Override
	public void onConfirm(int result) {
		// Button 0 clears the selection in workBitmap; invalidate redraws it.
		if (result == 0) {
			SelectorIF.Selector_clear(tool.selectorPtr, tool.workBitmap);
			tool.imageView.invalidate();
		}				
	}

}
