package com.quamera.util;

import android.content.Context;

/**
 * Process-wide set-up for a screen that can be the first one a process runs (the title screen does
 * the same itself). AppData is left as it is: it may hold the image the screen works on.
 */
public class AppInit
{
	public static void initialize(Context ctx)
	{
		D.setDipToPx(ctx.getResources().getDisplayMetrics().density);
	}
}
