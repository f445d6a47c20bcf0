/*
 * On yes, clears the native selection in workBitmap and invalidates the image view so the cleared
 * state is drawn; other answers do nothing.
 */
package com.quamera.afterfocus;

import com.quamera.stickit.cif.SelectorIF;
import com.quamera.ui.MessageBox;

class ToolClearCallback implements MessageBox.MessageBoxListener {
	final CutToolController tool;
	ToolClearCallback(CutToolController tool) {
		this.tool = tool;
	}

	@Override
	public void onMessageBoxClosed(int result) {
		if (result == MessageBox.MB_YES) {
			SelectorIF.Selector_clear(tool.selectorPtr, tool.workBitmap);
			tool.imageView.invalidate();
		}				
	}

}
