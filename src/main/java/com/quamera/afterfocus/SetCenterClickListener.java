/*
 * Opens a dialog in which the user places the zoom blur center on the preview image, starting from
 * the stored center. OK passes the chosen point to a ZoomCenterConfirmListener.
 */
package com.quamera.afterfocus;

import android.view.View;

import com.quamera.afterfocus.ui.SetZoomBlurCenterView;

class SetCenterClickListener implements View.OnClickListener {
    EffectActivity activity;

    SetCenterClickListener(EffectActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        SetZoomBlurCenterView centerView = new SetZoomBlurCenterView(activity);
        centerView.setImage(activity.appData.getPreviewBitmap(), activity.appData.blurSettings.centerX, activity.appData.blurSettings.centerY);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.set_center);
        builder.setView(centerView);
        builder.setPositiveButton(android.R.string.ok, new ZoomCenterConfirmListener(this, centerView));
        // Cancel has no listener, so it only closes the dialog and this code does not touch the
        // stored center.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
