/*
 * Shows a bare indeterminate progress spinner in a dialog styled by R.style.spinner_dialog.
 */
package com.quamera.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quamera.afterfocus.R;

public class SpinnerDialog extends Dialog 
{
	public SpinnerDialog(Context context) 
	{
		super(context, R.style.spinner_dialog);
	}
	
	public static SpinnerDialog show(Context context)
	{
		// The spinner is sized to its own content, and the returned dialog must be dismissed by
		// the caller.
		SpinnerDialog dialog = new SpinnerDialog(context);
        dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        return dialog;
	}
}
