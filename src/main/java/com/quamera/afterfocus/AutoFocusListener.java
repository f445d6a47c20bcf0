/*
 * Takes the photo as soon as autofocus finishes, whether or not focusing succeeded, by calling
 * capturePhoto on the camera activity.
 */
package com.quamera.afterfocus;

import android.hardware.Camera;

class AutoFocusListener implements Camera.AutoFocusCallback {

    final TwoShotCameraActivity activity;

    AutoFocusListener(TwoShotCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        activity.capturePhoto();
    }
}
