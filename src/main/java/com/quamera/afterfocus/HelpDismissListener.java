/*
 * However the zoom/pan help dialog closes, a checked 'do not show again' box turns preference 12
 * off, so showIfNeeded stops showing the dialog unless forced.
 */
package com.quamera.afterfocus;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.quamera.afterfocus.data.Prefs;

class HelpDismissListener implements DialogInterface.OnDismissListener {

    final ZoomPanHelpDialog dialog;

    HelpDismissListener(ZoomPanHelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        CheckBox cb = (CheckBox) this.dialog.findViewById(R.id.do_not_show_again);
        if (cb.isChecked()) {
            Prefs settings = Prefs.getInstance(this.dialog.getContext());
            settings.setBooleanValue(12, false);
        }
    }
}
