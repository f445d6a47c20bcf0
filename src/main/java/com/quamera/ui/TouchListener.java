package com.quamera.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives the touches a view passes on to its user (see ScrollImageView).
 */
public interface TouchListener
{
	public void onTouch(View view, MotionEvent event);
}
