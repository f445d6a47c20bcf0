/*
 * Runs the activity's effect preparation on a background thread behind a modal spinner dialog,
 * then renders the preview on the UI thread.
 */
package com.quamera.afterfocus;

import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quamera.ui.CustomDialog;

class EffectProgressTask extends AsyncTask<Void, Object, Object> {
	final EffectActivity activity; // parent
	private CustomDialog dialog;
	EffectProgressTask(EffectActivity effectActivity) {
		this.activity = effectActivity;
	}
	@Override
	protected Object doInBackground(Void... params) {
		activity.prepareEffects();
        return null;
	} 
	@Override
	protected void onPostExecute(Object result) {
		// renderPreview runs only after prepareEffects has returned, so it sees the prepared
		// effects; the dialog opened in onPreExecute is closed here.
		activity.renderPreview();
		dialog.dismiss();
	}
	@Override
	protected void onPreExecute() {
		
		final EffectActivity ctx = activity;
		CustomDialog dialog = new CustomDialog(ctx);
		dialog.addContentView(new ProgressBar(ctx), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
		this.dialog = dialog;
		// Not cancelable, so the user cannot dismiss the spinner before the work ends.
		this.dialog.setCancelable(false);
    }
}
