/*
 * A tab where the user paints foreground, middle, background or erase strokes over the image; a
 * native module rasterizes them into a lines buffer, runs watershedNative to segment from them,
 * and writes the segmentation into the depth map when leaving for the effect screen or manual
 * editing. m_nativePointer is created in onCreate and released in onDestroy, and every native call
 * needs it, so they are valid only in between. Strokes are also kept in a StrokeContainer so the
 * lines buffer can be rebuilt after undo, a rejected stroke or restored state. After each change
 * the segment image is refreshed and the native canvas is copied into m_canvasImg for display.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.StrokeContainer;
import com.quamera.afterfocus.ui.HelpPopup;
import com.quamera.afterfocus.ui.Toolbar;
import com.quamera.opencv.Mat;
import com.quamera.ui.MessageBox;
import com.quamera.util.ViewUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SmartEditTab extends Tab implements View.OnTouchListener, View.OnClickListener
{
	private Toolbar m_bottomToolbar;
	private CanvasView m_canvas;
	private StrokeContainer m_strokes;
	/**
	 * Value painted into the lines buffer: 255 foreground, 100 mid, 0 background, -1 erase; it
	 * also picks the brush size.
	 */
	private int m_brushColor;
	private boolean m_bPanZoom;
	/**
	 * Handle returned by initNative and passed to every native method.
	 */
	private long m_nativePointer;
	
	private StrokeContainer.Stroke m_curStroke;
	private Point m_ptPrev = new Point();
	/**
	 * Reused on each move event to hold the area of the canvas to refresh.
	 */
	private Rect  m_rcInvalid = new Rect();
	/**
	 * Holds the inverse of the canvas image matrix, used to map touch points from view to bitmap
	 * coordinates.
	 */
	private Matrix m_canvasMatrix = new Matrix();
	private Bitmap m_canvasImg;
	private boolean m_bShowPanZoomHelp = true;
	
	private AppData m_appData;
	
	public SmartEditTab(Activity activity)
	{
		super(activity);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		m_appData = AppData.getInstance();
		
		//Initialize variables
		m_strokes = new StrokeContainer();
		
		//Initialize views
		setContentView(R.layout.edit_smart);
		m_bottomToolbar = (Toolbar)findViewById(R.id.bottom_toolbar);
		m_bottomToolbar.setRadio(R.id.foreground, R.id.mid, R.id.background, R.id.erase, R.id.pan_zoom);
		m_bottomToolbar.selectButton(R.id.foreground);
		m_canvas = (CanvasView)findViewById(R.id.canvas);
		ViewUtil.setOnClickListenerToButton((ViewGroup)findViewById(R.id.root_view), this);
		
		//Turn off pan-zoom mode
		m_bPanZoom = false;
		//Set the touch-draw callback
		m_canvas.setOnTouchListener(this);
		
		//Initialize the native module
		Mat depthMap = m_appData.getDepthMap();
		int depthMapWidth = depthMap.cols();
		int depthMapHeight = depthMap.rows();
		// The lines buffer and canvas are 500 pixels wide with height from the original aspect
		// ratio, e.g. 4000x3000 gives 500x375, while the original image is scaled to depth-map
		// size for segmentation.
		int linesWidth = 500;
		int linesHeight = linesWidth * m_appData.getOrgHeight() / m_appData.getOrgWidth();
		ByteBuffer orgBuf = m_appData.createBufFromOrgImg(depthMapWidth, depthMapHeight, null);
		m_nativePointer = initNative(orgBuf, depthMapWidth, depthMapHeight, linesWidth, linesHeight);
		
		m_brushColor = 255;
		
		//Draw the current strokes and segment the image
		m_curStroke = null;
		// Same rebuild order as loadData and undo: redraw lines, then segment, or clear segments
		// when there are no strokes, since segmenting needs at least one stroke.
		drawAllStrokes();
		if(m_strokes.strokes.isEmpty()) {
			clearSegmentsBufferNative(m_nativePointer);
		}
		else {
			watershedNative(m_nativePointer);
		}
		
		//Initialize the canvas
		m_canvasImg = Bitmap.createBitmap(linesWidth, linesHeight, Bitmap.Config.ARGB_8888);
		m_canvas.setImageBitmap(m_canvasImg);
		invalidateSegmentImageNative(m_nativePointer);
		invalidateCanvas(null);
	}
	@Override
	public void onAnimationFinished()
	{
		HelpPopup.showHelpPopupIfNeeded(m_activity, HelpPopup.HELP_SMART, false);
	}

	@Override
	public void onDestroy()
	{
		disposeNative(m_nativePointer);
		m_canvasImg.recycle();
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		float x = event.getX(), y = event.getY();
		// Inverted on every touch so strokes land on the right bitmap pixels after pan or zoom.
		m_canvas.getImageMatrix().invert(m_canvasMatrix);
		float[] pts = new float[] { x, y };
		m_canvasMatrix.mapPoints(pts);
		x = pts[0];
		y = pts[1];
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_ptPrev.set((int)x, (int)y);
			m_curStroke = new StrokeContainer.Stroke();
			m_curStroke.color = m_brushColor;
			// Painting strokes use an 8-pixel brush and the erase value -1 uses a 30-pixel one.
			m_curStroke.brushSize = m_brushColor >= 0 ? 8 : 30;
			m_curStroke.pts.add(new Point((int)x, (int)y));
			break;
		case MotionEvent.ACTION_MOVE:
			Point pt = new Point((int)x, (int)y);
			drawStrokeSegmentNative(m_nativePointer, m_ptPrev.x, m_ptPrev.y, pt.x, pt.y,
					m_brushColor, m_curStroke.brushSize);
			// Refresh area is the segment's bounding box grown by 8 on each side, e.g. (10,20) to
			// (30,5) gives left 2, top -3, right 38, bottom 28.
			int l = m_ptPrev.x < pt.x ? m_ptPrev.x : pt.x;
			int t = m_ptPrev.y < pt.y ? m_ptPrev.y : pt.y;
			int w = m_ptPrev.x - pt.x; if(w < 0) w = -w;
			int h = m_ptPrev.y - pt.y; if(h < 0) h = -h;
			m_rcInvalid.set(l, t, l + w, t + h);
			m_rcInvalid.inset(-8, -8);
			invalidateCanvas(m_rcInvalid);
			m_curStroke.pts.add(pt);
			m_ptPrev.set((int)x, (int)y);
			break;
		case MotionEvent.ACTION_UP:
			m_strokes.strokes.add(m_curStroke);
			boolean bLineCrossed = false;
			// If segmentation fails, the newest stroke is removed and the lines redrawn, repeating
			// until it succeeds or no stroke is left; the message is shown once however many
			// strokes were dropped.
			while(!(watershedNative(m_nativePointer))) {
				bLineCrossed = true;
				if(!m_strokes.deleteLastStroke())
					break;
				drawAllStrokes();
			}
			if(bLineCrossed) {
				Toast toast = Toast.makeText(m_activity, R.string.line_cannot_cross, Toast.LENGTH_SHORT);
				toast.show();
			}
			invalidateSegmentImageNative(m_nativePointer);
			invalidateCanvas(null);
			break;
		}
		return true;
	}
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		//Check for the toolbar buttons
		if(	id == R.id.foreground || id == R.id.mid ||
			id == R.id.background || id == R.id.erase || id == R.id.pan_zoom)
		{
			m_bottomToolbar.selectButton(view.getId());
			switch(id) {
			case R.id.foreground:
				setPanAndZoom(false);
				m_brushColor = 255;
				break;
			case R.id.mid:
				setPanAndZoom(false);
				m_brushColor = 100;
				break;
			case R.id.background:
				setPanAndZoom(false);
				m_brushColor = 0;
				break;
			case R.id.pan_zoom:
				if(m_bShowPanZoomHelp) {
					Toast.makeText(m_activity, R.string.howto_pan_zoom, Toast.LENGTH_SHORT).show();
					m_bShowPanZoomHelp = false;//Show this hint only once
				}
				setPanAndZoom(true);
				break;
			case R.id.erase:
				setPanAndZoom(false);
				m_brushColor = -1;
				break;
			}
		}
		//Check for the title buttons
		else {
			switch(view.getId()) {
			case R.id.back:
				MessageBox.show(m_activity, -1, R.string.go_home, MessageBox.Option.YesNo, new MessageBox.MessageBoxListener() {
					public void onMessageBoxClosed(int result) {
						if (result == MessageBox.MB_YES)
							m_activity.finish();
					}
				});
				break;
			case R.id.next:
				// The segmentation is written into the shared depth map before EffectActivity
				// starts, so that screen sees the edit.
				applyToDepthMapNative(m_nativePointer, m_appData.getDepthMap().nativePtr);
				Intent i = new Intent(m_activity, EffectActivity.class);
				m_activity.startActivityForResult(i, EditActivity.EDIT_ACTIVITY);
				break;
			case R.id.undo:
				undo();
				break;
			case R.id.clear:
				MessageBox.show(m_activity, R.string.clear_screen, R.string.do_you_want_continue,
						MessageBox.Option.YesNo, new MessageBox.MessageBoxListener() {
					public void onMessageBoxClosed(int result) {
						if (result == MessageBox.MB_YES) {
							m_strokes.strokes.clear();
							clearLinesBufferNative(m_nativePointer);
							clearSegmentsBufferNative(m_nativePointer);
							invalidateSegmentImageNative(m_nativePointer);
							invalidateCanvas(null);
						}
					}
				});
				break;
			case R.id.manual:
				applyToDepthMapNative(m_nativePointer, m_appData.getDepthMap().nativePtr);
				((EditActivity)m_activity).selectTab(EditActivity.TabId.ManualEdit);
				break;
			case R.id.help:
				HelpPopup.showHelpPopupIfNeeded(m_activity, HelpPopup.HELP_SMART, true);
				break;
			}
		}
	}

	@Override
	public boolean onBackPressed()
	{
		// Back goes through the same confirmation as the back button and is always consumed.
		onClick(findViewById(R.id.back));
		return true;
	}

	@Override
	public boolean saveData(Bundle bundle)
	{
		// Only the strokes are saved; loadData rebuilds the native buffers from them.
		bundle.putParcelable("strokes", m_strokes);
		return true;
	}

	@Override
	public void loadData(Bundle bundle)
	{
		m_strokes = bundle.getParcelable("strokes");
		drawAllStrokes();
		if(m_strokes.strokes.isEmpty()) {
			clearSegmentsBufferNative(m_nativePointer);
		}
		else {
			watershedNative(m_nativePointer);
		}
		invalidateSegmentImageNative(m_nativePointer);
		invalidateCanvas(null);
	}
	
	private void invalidateCanvas(Rect rc)
	{
		int l, t, w, h;
		// A null rectangle refreshes the whole bitmap; the returned buffer is copied over the
		// entire bitmap, so a rectangle limits only the native update.
		if(rc == null) {
			l = t = 0;
			w = m_canvasImg.getWidth();
			h = m_canvasImg.getHeight();
		}
		else {
			l = rc.left;
			t = rc.top;
			w = rc.width();
			h = rc.height();
		}
		Buffer buf = invalidateCanvasNative(m_nativePointer, l, t, w, h);
		m_canvasImg.copyPixelsFromBuffer(buf);
		m_canvas.invalidate();
	}
	private void drawAllStrokes()
	{
		// Clears first so strokes removed from the list disappear; each stroke is drawn as
		// segments between consecutive points, so a single-point stroke draws nothing.
		clearLinesBufferNative(m_nativePointer);
		for(StrokeContainer.Stroke s : m_strokes.strokes) {
			for(int i = 0; i < s.pts.size() - 1; i++) {
				Point from = s.pts.get(i);
				Point to = s.pts.get(i + 1);
				drawStrokeSegmentNative(m_nativePointer, from.x, from.y, to.x, to.y, s.color, s.brushSize);
			}
		}
	}
	private void undo()
	{
		// Does nothing when there are no strokes.
		if(!m_strokes.strokes.isEmpty()) {
			m_strokes.deleteLastStroke();
			drawAllStrokes();
			
			if(m_strokes.strokes.isEmpty()) {
				clearSegmentsBufferNative(m_nativePointer);
			}
			else {
				watershedNative(m_nativePointer);
			}
			invalidateSegmentImageNative(m_nativePointer);
			invalidateCanvas(null);
		}
	}
	private void setPanAndZoom(boolean bPanZoom)
	{
		// Acts only on a real change; in pan-zoom mode the canvas handles its own touches, and
		// leaving it refreshes the inverse matrix.
		if(m_bPanZoom != bPanZoom) {
			m_bPanZoom = !m_bPanZoom;
			m_canvas.setOnTouchListener(m_bPanZoom ? m_canvas : this);
			if(!m_bPanZoom) {
				m_canvas.getImageMatrix().invert(m_canvasMatrix);
			}
		}
	}
	private native long initNative(ByteBuffer orgBuf, int origWidth, int origHeight, int linesWidth, int linesHeight);
	private native void disposeNative(long pNative);
	private native void clearLinesBufferNative(long pNative);
	private native void drawStrokeSegmentNative(long pNative, int x0, int y0, int x1, int y1, int val, int brushSize);
	private native void clearSegmentsBufferNative(long pNative);
	private native boolean watershedNative(long pNative);
	private native ByteBuffer invalidateCanvasNative(long pNative, int l, int t, int w, int h);
	private native void invalidateSegmentImageNative(long pNative);
	private native void applyToDepthMapNative(long pNative, long pDepthMap);
}
