/*
 * Frameless help dialog for zoom and pan, shown on demand or automatically while preference 12 is
 * still true. A forced show hides the 'do not show again' box. The close button only dismisses the
 * dialog, and HelpDismissListener then clears the preference if the box is checked.
 */
package com.quamera.afterfocus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quamera.afterfocus.data.Prefs;

class ZoomPanHelpDialog extends Dialog {

    private boolean showDoNotShowAgain = true;

    public ZoomPanHelpDialog(Context context, boolean showDoNotShowAgain) {
        super(context, R.style.frameless_dialog);
        this.showDoNotShowAgain = showDoNotShowAgain;
    }

    public static void showIfNeeded(Context context, boolean force) {
        if (force || Prefs.getInstance(context).getBooleanValue(12)) {
            // Passing !force means automatic shows offer the opt-out box and forced shows hide it.
            Dialog dialog = new ZoomPanHelpDialog(context, !force);
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zoom_pan_help);

        if (!showDoNotShowAgain) {
            findViewById(R.id.do_not_show_again).setVisibility(View.GONE);
        }
        setOnDismissListener(new HelpDismissListener(this));

        findViewById(R.id.close_popup).setOnClickListener(
                new CloseHelpClickListener(this));
    }
}
