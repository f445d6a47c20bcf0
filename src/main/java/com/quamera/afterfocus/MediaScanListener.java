/*
 * Feeds one saved file to the media scanner: once connected, it asks for a scan of the file's path
 * and disconnects only when that same path completes. The file object is cast to File, so it must
 * be one.
 */
package com.quamera.afterfocus;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
	final ShareSaveTask task;
	final Object file;
	MediaScanListener(ShareSaveTask task, Object file) {
		this.task = task;
		this.file = file;
	}

	@Override
	public void onMediaScannerConnected() {
		task.scanner.scanFile(((File) file).getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (path.equals(((File) file).getAbsolutePath())) {
			task.scanner.disconnect();
		}
	}
	
}
