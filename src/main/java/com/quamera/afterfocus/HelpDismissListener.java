package com.quamera.afterfocus;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.quamera.afterfocus.data.AppSettings;

class HelpDismissListener implements DialogInterface.OnDismissListener {

    final ZoomPanHelpDialog dialog;

    HelpDismissListener(ZoomPanHelpDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Runs on every dismiss, including the back key. A checked box clears key 12, which
     * showIfNeeded reads unless forced.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        CheckBox cb = (CheckBox) this.dialog.findViewById(R.id.do_not_show_again);
        if (cb.isChecked()) {
            AppSettings settings = AppSettings.getInstance(this.dialog.getContext());
            settings.setBoolean(12, false);
        }
    }
}
