/*
 * Rounds the raw orientation-sensor angle to the nearest quarter turn and stores it on the camera
 * activity.
 */
package com.quamera.afterfocus;

import android.content.Context;
import android.view.OrientationEventListener;

class DeviceRotationListener extends OrientationEventListener {

    final TwoShotCameraActivity activity;

    DeviceRotationListener(TwoShotCameraActivity activity, Context context, int sensorDelay) {
        super(context, sensorDelay);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        int newOrientation;
        // Example: 30 and 330 give 0, 100 gives 90, 200 gives 180 and 300 gives 270.
        // OrientationEventListener reports -1 when the device lies flat, which lands in this first
        // branch as 0.
        if ((orientation < 45) || (315 <= orientation)) {
            newOrientation = 0;
        } else if (45 <= orientation && orientation < 135) {
            newOrientation = 90;
        } else if (135 <= orientation && orientation < 225) {
            newOrientation = 180;
        } else {
            newOrientation = 270;
        }

        activity.orientation = newOrientation;
    }
}
