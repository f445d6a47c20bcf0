/*
 * Runs the border refinement off the UI thread and returns the result to whoever started the
 * activity. The refined selection and the refine mask go back as native pointer values, and then
 * the activity finishes.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quamera.opencv.Mat;
import com.quamera.ui.ProgressTask;

class BorderRefinerTask extends ProgressTask {
    final BorderRefinerActivity activity;

    BorderRefinerTask(BorderRefinerActivity a, Context context, int msg) {
        super(context, msg);
        activity = a;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return activity.refiner.refine();
    }

    @Override
    protected void onPostExecute(Object result) {
        Mat refinedSelection = (Mat) result;
        super.onPostExecute(refinedSelection);

        Intent intent = new Intent();
        // Only the pointer values are placed in the extras, not the Mat data, so the receiver
        // depends on those native objects still existing.
        intent.putExtra("refined_selection_ptr", refinedSelection.nativePtr);
        intent.putExtra("refine_mask_ptr", activity.refiner.getRefineMask().nativePtr);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
