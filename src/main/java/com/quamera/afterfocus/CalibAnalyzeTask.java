package com.quamera.afterfocus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Runs the calibrator's analysis off the UI thread, then opens the cut tool in manual mode.
 */
class CalibAnalyzeTask extends AsyncTask<Void, Object, Object> {
	
	
	final CalibActivity calibActivity;
	private ProgressDialog progressDialog;
	CalibAnalyzeTask(CalibActivity activity) {
		calibActivity = activity;
	}
	@Override
	protected Object doInBackground(Void... args) {
		calibActivity.calibrator.detectDepthGC(25, 1);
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
