/*
 * Dismisses the zoom/pan help dialog when its close button is tapped, which also fires the
 * dialog's dismiss listener.
 */
package com.quamera.afterfocus;

import android.view.View;

class CloseHelpClickListener implements View.OnClickListener {

    final ZoomPanHelpDialog dialog;

    CloseHelpClickListener(ZoomPanHelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
