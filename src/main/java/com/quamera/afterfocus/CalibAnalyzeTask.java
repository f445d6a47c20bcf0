package com.quamera.afterfocus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.quamera.afterfocus.data.AppData;
import com.quamera.opencv.Mat;
import com.quamera.opencv.OpenCV;

/**
 * Runs the depth analysis off the UI thread, then opens the cut tool in manual mode with the
 * nearer part of the depth map (split by Otsu's threshold) as its starting selection.
 */
class CalibAnalyzeTask extends AsyncTask<Void, Object, Object> {
	
	
	final CalibActivity calibActivity;
	private ProgressDialog progressDialog;
	CalibAnalyzeTask(CalibActivity activity) {
		calibActivity = activity;
	}
	@Override
	protected Object doInBackground(Void... args) {
		AppData data = calibActivity.appData;
		data.detectDepthGC(25, 1);
		Mat selection = new Mat();
		OpenCV.resize(data.getDepthMap().nativePtr, selection.nativePtr, data.getWidth(), data.getHeight(), 0, 0, 1);
		OpenCV.threshold(selection, selection, 0, 255, 8);
		data.smartMode = false;
		data.setSelection(selection);
		return null;
		
	}
	@Override
	protected void onPreExecute() {
		// The spinner is indeterminate and cannot be cancelled, so the user waits for the analysis
		// to finish.
		progressDialog = ProgressDialog.show(calibActivity, 
				calibActivity.getResources().getString(R.string.analyzing),
				calibActivity.getResources().getString(R.string.analyzing_msg), true, false);
	}
	@Override
	protected void onPostExecute(Object result) {
		progressDialog.dismiss();
		Intent intent = new Intent(calibActivity, CutToolActivity.class);
		intent.putExtra("mode", "manual");
		calibActivity.startActivity(intent);
	}  

}
