/*
 * Posted to the UI thread by ShareSaveTask.onProgress; switches the dialog from an indeterminate
 * preparing state to a saving bar and sets its percent.
 */
package com.quamera.afterfocus;

class ProgressUpdateRunnable implements Runnable {

	final ShareSaveTask task; 
	final int progress; 
	ProgressUpdateRunnable(ShareSaveTask task, int progress) {
		this.task = task;
		this.progress = progress;
	}

	@Override
	public void run() {
		task.progressDialog.setTitle(task.helper.activity.getResources().getString(R.string.saving));
		task.progressDialog.setIndeterminate(false);
		task.progressDialog.setProgress(progress);
	}
	}
