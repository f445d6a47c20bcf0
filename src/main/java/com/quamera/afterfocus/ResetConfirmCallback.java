/*
 * On yes, switches the cut tool activity to smart mode and then clears the native selection drawn
 * into workBitmap; any other answer does nothing.
 */
package com.quamera.afterfocus;

import com.quamera.stickit.cif.SelectorIF;
import com.quamera.ui.MessageBox;

class ResetConfirmCallback implements MessageBox.MessageBoxListener {
	final CutToolController tool;
	ResetConfirmCallback(CutToolController tool) {
		this.tool = tool;
	}

	@Override
	public void onMessageBoxClosed(int result) {
		if (result == MessageBox.MB_YES) {
			((CutToolActivity)(tool.activity)).switchToSmart();
			SelectorIF.Selector_clear(tool.selectorPtr, tool.workBitmap);
		}				
	}
}
