/*
 * Exports the current image to a new JPEG in the background and reports the result. The
 * constructor fixes the output size and bitmap format; start() either runs the task at once or
 * first asks for confirmation on older platforms with large outputs. onPreExecute shows a progress
 * dialog, doInBackground writes the file while onProgress posts percent updates to the UI thread,
 * and onPostExecute shows any error or, when saving, a success toast and a media scan.
 */
package com.quamera.afterfocus;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quamera.afterfocus.cif.ProgressCallback;
import com.quamera.ui.DialogButton;
import com.quamera.ui.DialogHelper;
import com.quamera.util.AppInit;

import java.io.File;

class ShareSaveTask extends AsyncTask<Void, Object, Object> implements ProgressCallback {
	final ShareHelper helper;
	/**
	 * Created in onPreExecute and updated through ProgressUpdateRunnable; dismissed in
	 * onPostExecute.
	 */
	ProgressDialog progressDialog;
	/**
	 * Set only in onPostExecute for ForSave; MediaScanListener scans with it and disconnects it.
	 */
	MediaScannerConnection scanner;
	private ExportMode mode;
	private int exportWidth;

	private int exportHeight;
	private Bitmap.Config bitmapConfig;
	
	/**
	 * Set by exportImage from saveToFile; onPostExecute treats any non-empty value as an error and
	 * stops there.
	 */
	protected String errorMessage;
	
	public ShareSaveTask(ShareHelper helper, ExportMode mode) {
		this.helper = helper;
    	this.mode = mode;
		// Store slot 3 holds the longest allowed side; 0 means no stored limit, and every value is
		// then capped at 1024.
		int maxSide = helper.store.getInt(3);
		if (maxSide == 0) {
			maxSide = 10000;
		}
		if (maxSide > 1024) maxSide = 1024;
		// The longer side gets maxSide and the other keeps the aspect ratio with integer division.
		// Example: 3000x2000 with maxSide 1024 gives 1024x682.
		if (helper.appData.getWidth() > helper.appData.getHeight()) {
			this.exportWidth = maxSide;
			this.exportHeight = this.exportWidth * helper.appData.getHeight() / helper.appData.getWidth(); 
		} else
		{
			this.exportHeight = maxSide;
			this.exportWidth = this.exportHeight * helper.appData.getWidth() / helper.appData.getHeight(); 
		}
		if (helper.appData.getWidth() < this.exportWidth || helper.appData.getHeight() < this.exportHeight)
		{
			// Original is smaller than the target size; keep its size.
			this.exportWidth = helper.appData.getWidth();
			this.exportHeight = helper.appData.getHeight();
		}
		// Below SDK 24 the export uses RGB_565, two bytes per pixel instead of four, and drops
		// alpha.
		this.bitmapConfig = (AppInit.sdkVersion < 24) ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
	}
	
	public void start() {
		// Below SDK 24 a side of 1024 or more, or below SDK 32 a side of 1600 or more, asks the
		// user first; SmallMemoryCallback executes the task only on yes. Example: 3000x2000 gives
		// 1024x682, which on SDK 23 asks first.
		if ((AppInit.sdkVersion < 24 && (exportWidth >= 1024 || exportHeight >= 1024)) || (AppInit.sdkVersion < 32 && (exportWidth >= 1600 || exportHeight >= 1600))) {
			DialogHelper.show(helper.activity, -1, R.string.small_memory_warning, DialogButton.YesNo, new SmallMemoryCallback(this));
		}
		else {
			execute();
		}
	}

	/** 
	 * Writes the image to a new JPEG file and records any error message.
	 * @return the target file
	 */
	protected Object exportImage() {
    	// The file is created before saving and returned even when saving fails, so callers must
    	// also check errorMessage.
    	File file = this.helper.store.createFile(null, ".jpg");
		errorMessage = this.helper.saveToFile(this.exportWidth, this.exportHeight, this.bitmapConfig, file, this);
		return file;
	}
	@Override
	protected Object doInBackground(Void... params) {
		// Runs on a background thread; the returned file reaches onPostExecute as result.
		return exportImage();
	}

	@Override
	protected void onPostExecute(Object result) {
		progressDialog.dismiss();
		// The dialog is dismissed before the error check, so it closes on both the error and the
		// success path.
		if (errorMessage.length() > 0) {
			// Error.
			Toast.makeText(helper.activity,errorMessage,Toast.LENGTH_LONG).show();
			return;
		}
		// ForShare and ForExport show nothing here; ShareTask adds its sharing after this method
		// returns.
		if (mode == ExportMode.ForSave) {
			// Just message.
    		Toast.makeText(this.helper.activity, this.helper.activity.getResources().getString(R.string.saving_success),Toast.LENGTH_LONG).show();
    		this.scanner = new MediaScannerConnection(this.helper.activity, new MediaScanListener(this, result));
    		this.scanner.connect();
    	}
	}
    
    @Override
	protected void onPreExecute() {
		this.progressDialog = new ProgressDialog(this.helper.activity);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setTitle(this.helper.activity.getResources().getString(R.string.preparing));
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();
	}
    
    @Override
	public void onProgress(int percent) {
		// The dialog may only be touched on the UI thread, so each progress update is posted there
		// instead of applied directly.
		this.helper.activity.runOnUiThread(new ProgressUpdateRunnable(this, percent));
	}
	
}
