/*
 * Turns touches on the cut tool's image view into brush strokes for the native selector, with an
 * optional magnifier. Each event's screen point is mapped into bitmap coordinates through the
 * inverse of the view's current matrix. A down event sets brush color, size and mode and starts a
 * stroke, a move extends it into workBitmap, and an up ends it. A cancel only redraws and hides
 * the magnifier, without ending the stroke through Selector_mouseUp.
 */
package com.quamera.afterfocus;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.quamera.afterfocus.ui.LupeView;
import com.quamera.stickit.cif.SelectorIF;
import com.quamera.ui.TouchListener;

class CutTouchListener implements TouchListener {
	final CutToolController tool;
	CutTouchListener(CutToolController tool) {
		this.tool = tool;
	}
	@Override
	public void onTouch(View view, MotionEvent event) {
		// The matrix is read again on every event, so zooming or panning between events still maps
		// touches to the right bitmap pixel.
		tool.imageView.copyMatrixTo(tool.displayMatrix);
		tool.displayMatrix.invert(tool.inverseMatrix);
		float []eventPoint = new float[] { event.getX(), event.getY() };
		tool.inverseMatrix.mapPoints(eventPoint);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			SelectorIF.Selector_setBrushColor(tool.selectorPtr, tool.paintValue);
			// The screen brush size is divided by the zoom scale so the stroke keeps its width on
			// screen; at scale 4 a brush of 40 becomes 10 bitmap pixels, and any result below 1,
			// such as 0 at high zoom, is raised to 1.
			int brushSize = (int) (tool.brushSize / tool.imageView.getScale());
			if (brushSize < 1) {
				brushSize = 1;
			}
			SelectorIF.Selector_setBrushSize(tool.selectorPtr, brushSize);
			// Mode 1 paints foreground and 0 paints the other selection side, following the
			// fgPaint flag.
			SelectorIF.Selector_setMode(tool.selectorPtr, tool.fgPaint ? 1 : 0);
			SelectorIF.Selector_mouseDown(
					tool.selectorPtr,
					(int) eventPoint[0],
					(int) eventPoint[1]);
			float scale = tool.imageView.getScale();
			// show lupe
			if (tool.lupeVisible && scale > 1.0f) {
				// Points outside the source bitmap sample black, so getPixel is never called with
				// out-of-range coordinates.
				int pixel =  0 <= eventPoint[0] && 0 <= eventPoint[1] && eventPoint[0] < tool.sourceBitmap.getWidth() && eventPoint[1] < tool.sourceBitmap.getHeight() ? tool.sourceBitmap.getPixel((int) eventPoint[0], (int) eventPoint[1]) : Color.BLACK;
				LupeView.update(tool.lupeView, (int) event.getX(), (int) event.getY(), eventPoint[0], eventPoint[1], pixel);
				tool.lupeView.setVisibility(View.VISIBLE);
				tool.lupeView.setLupeZoomLevel(scale * 2.5f);
				tool.lupeView.setLupeCenterRadius(tool.brushSize);
				
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// Only a real up event ends the stroke; when Selector_mouseUp returns false, a long
			// toast shows the line-cannot-cross message.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!SelectorIF.Selector_mouseUp(
						tool.selectorPtr,
						tool.workBitmap,
						(int) eventPoint[0],
						(int) eventPoint[1])) {
					Toast.makeText(tool.activity.getApplicationContext(), R.string.line_cannot_cross,Toast.LENGTH_LONG).show();
				}
			}
			
			tool.imageView.invalidate();
			if (tool.lupeVisible) {
				tool.lupeView.setVisibility(View.GONE);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// Each move extends the stroke and redraws; the magnifier follows the finger only when
			// it is enabled, with the same black fallback outside the bitmap.
			SelectorIF.Selector_mouseMove(tool.selectorPtr,
					tool.workBitmap,
					(int) eventPoint[0],
					(int) eventPoint[1]);
			tool.imageView.invalidate();
			if (tool.lupeVisible) {
				int pixel = 0 <= eventPoint[0] && 0 <= eventPoint[1] && eventPoint[0] < tool.sourceBitmap.getWidth() && eventPoint[1] < tool.sourceBitmap.getHeight() ? tool.sourceBitmap.getPixel((int) eventPoint[0], (int) eventPoint[1]) : Color.BLACK;
				LupeView.update(tool.lupeView, (int) event.getX(), (int) event.getY(), eventPoint[0], eventPoint[1], pixel);
			}			
			break;
		}
		}
	}

}
