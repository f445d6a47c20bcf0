/*
 * Runs image segmentation off the UI thread behind a modal progress dialog that cannot be
 * cancelled, then opens the cut tool in manual mode. The image path and the segmentation input and
 * options are read from the AppData singleton. The result goes back into AppData as a Mat before
 * the cut tool is started.
 */
package com.quamera.afterfocus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.quamera.afterfocus.data.AppData;
import com.quamera.opencv.Mat;
import com.quamera.stickit.cif.AutoStickerCreator;
import com.quamera.stickit.cif.SegmentationMode;

class AnalyzeImageTask extends AsyncTask<Void, Void, Void> {

    final TitleActivity activity;

    AnalyzeImageTask(TitleActivity activity) {
        this.activity = activity;
    }

    private ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
        final TitleActivity activity = this.activity;
        progressDialog = ProgressDialog.show(activity,
                activity.getResources().getString(R.string.analyzing),
                activity.getResources().getString(R.string.analyzing_msg), true, false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        final String path = AppData.getInstance().getImagePath();

        // The native call returns a long handle; it is wrapped as a Mat and published through
        // AppData, where the next screen can read it.
        long segmentationPtr = AutoStickerCreator.create(
                SegmentationMode.SOFTMAX_NO_CRF, activity,
                path, "file:///android_asset/Model/frozen_inference_graph.pb", 513,
                AppData.getInstance().getSegmentationInput(), AppData.getInstance().getSegmentationOptions());

        Mat img = new Mat(segmentationPtr);
        AppData.getInstance().setSegmentationResult(img);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs on the UI thread after doInBackground has stored the result, so the dialog is
        // dismissed and the cut tool starts only once the segmentation is available.
        progressDialog.dismiss();

        Intent intent = new Intent(activity, CutToolActivity.class);
        intent.putExtra("mode", "manual");
        activity.startActivity(intent);
    }
}
