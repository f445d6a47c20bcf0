/*
 * Answers the low-memory warning from ShareSaveTask.start: only yes, value 0, executes the export
 * task.
 */
package com.quamera.afterfocus;

import com.quamera.ui.ConfirmCallback;

class SmallMemoryCallback implements ConfirmCallback {
	final ShareSaveTask task;
	SmallMemoryCallback(ShareSaveTask task) {
		this.task = task;
	}
	@Override
	public void onConfirm(int which) {
		if (which == 0) { // yes
			task.execute();
		}
	}
}
