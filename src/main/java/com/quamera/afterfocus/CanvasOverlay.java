package com.quamera.afterfocus;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Drawn over a CanvasView's image; it sees touches first and returns true for those it consumes.
 */
public interface CanvasOverlay
{
	void draw(Canvas canvas);
	boolean handleTouch(MotionEvent event);
}
