/*
 * Lets the user paint foreground, middle and background gray values over a depth map with a
 * finger, keeping each stroke so it can be undone, replayed, saved and restored. A touch on the
 * canvas is mapped through the inverse of the view's image matrix into bitmap pixels. Each move is
 * drawn by native code into a drawing held behind m_nativePointer, and the changed area is copied
 * back into the bitmap the canvas shows. Undo and restore rebuild the drawing by copying the depth
 * map in again and replaying every kept stroke. onCreate must run before any drawing call because
 * it creates the native state, and onDestroy frees it.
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
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.StrokeContainer;
import com.quamera.afterfocus.ui.HelpPopup;
import com.quamera.afterfocus.ui.SubToolbarMgr;
import com.quamera.afterfocus.ui.Toolbar;
import com.quamera.opencv.Mat;
import com.quamera.ui.MessageBox;
import com.quamera.util.ViewUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

//----------------------------------------------------------------------------------------------//
public class ManualEditTab extends Tab implements View.OnTouchListener, View.OnClickListener
{
    /**
     * Shared app data that supplies the source image buffer, its size and the depth map being
     * edited.
     */
    private AppData m_appData;

    private Toolbar m_bottomToolbar;
    private SubToolbarMgr m_subToolbarMgr = new SubToolbarMgr();

    private CanvasView m_canvas;
    private Bitmap m_canvasImg;

    // temp
    private Point m_ptPrev = new Point();
    /**
     * Stroke being drawn, created on ACTION_DOWN and added to m_strokes on ACTION_UP.
     */
    private StrokeContainer.Stroke m_curStroke;
    /**
     * Reused on every touch event; m_canvasMatrix holds the inverse of the canvas image matrix,
     * rewritten on each touch.
     */
    private Rect m_rcInvalid = new Rect();
    private Matrix m_canvasMatrix = new Matrix();

    /**
     * When true the canvas handles its own touches for panning and zooming; when false this tab
     * receives them and draws.
     */
    private boolean m_bPanZoom;
    /**
     * Cleared after the first pan-zoom toast so the hint appears once per tab instance.
     */
    private boolean m_bShowPanZoomHelp = true;

    /**
     * Finished strokes in drawing order; undo removes the last one, and the whole container is
     * parcelled by saveData.
     */
    private StrokeContainer m_strokes = new StrokeContainer();

    // native interface
    private long m_nativePointer;
    /**
     * Gray written by the brush: 255 for foreground, 100 for mid and 0 for background.
     */
    private int m_brushGray;
    /**
     * Passed to native code as the brush size and, halved, used as the margin around each dirty
     * rectangle.
     */
    private int m_brushSize;

    //------------------------------------------------------------------------------------------//
    public ManualEditTab(Activity activity)
    {
        super(activity);
    }

    //------------------------------------------------------------------------------------------//
    public void onCreate()
    {
        super.onCreate();

        m_appData = AppData.getInstance();

        // layout
        setContentView(R.layout.edit_manual);

        // toolbar
        m_bottomToolbar = (Toolbar) findViewById(R.id.bottom_toolbar);
        m_bottomToolbar.setRadio(R.id.foreground, R.id.mid, R.id.background, R.id.pan_zoom);
        m_bottomToolbar.selectButton(R.id.foreground);

        // canvas
        m_canvas = (CanvasView) findViewById(R.id.canvas);

        // listeners
        ViewUtil.setOnClickListenerToButton((ViewGroup) findViewById(R.id.root_view), this);
        m_bPanZoom = false;
        m_canvas.setOnTouchListener(this);        // initial mode is drawing, not pan-zoom

        // initialize
        Mat depthMap = m_appData.getDepthMap();
        // The bitmap is sized to the depth map rather than the source image, so touch points
        // mapped through the image matrix land in depth-map pixels.
        int w = depthMap.cols();
        int h = depthMap.rows();

        // The returned handle is passed to every native call below and stays valid until
        // disposeNative in onDestroy.
        m_nativePointer = initNative(m_appData.getImageBuf(), m_appData.getWidth(), m_appData.getHeight(), w, h);
        // Seeds the drawing with the current depth map so strokes are painted over it.
        copyDepthMapToDrawingNative(m_nativePointer, depthMap.nativePtr);

        // temp bitmap
        m_canvasImg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        m_canvas.setImageBitmap(m_canvasImg);

        // brush
        m_brushGray = 255;
        m_brushSize = 60;

        // A null rectangle refreshes the whole bitmap, filling it for the first time.
        invalidateCanvas(null);
    }

    //------------------------------------------------------------------------------------------//
    public void onAnimationFinished()
    {
        HelpPopup.showHelpPopupIfNeeded(m_activity, HelpPopup.HELP_MANUAL, false);
    }

    //------------------------------------------------------------------------------------------//
    public void onDestroy()
    {
        // The native state is freed before the bitmap is recycled; no native call may follow this.
        disposeNative(m_nativePointer);

        m_canvasImg.recycle();

        super.onDestroy();
    }

    //------------------------------------------------------------------------------------------//
    public boolean onTouch(View v, MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        // transform to image coordinate system
        m_canvas.getImageMatrix().invert(m_canvasMatrix);

        float []pts = new float[2];
        pts[0] = x;
        pts[1] = y;
        m_canvasMatrix.mapPoints(pts);

        x = pts[0];
        y = pts[1];

        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        	// Coordinates are truncated to int, so 10.9 becomes 10.
        	m_ptPrev.set((int)x, (int)y);

            m_curStroke = new StrokeContainer.Stroke();
            m_curStroke.color = m_brushGray;
            m_curStroke.brushSize = m_brushSize;
            m_curStroke.pts.add(new Point((int)x, (int)y));
        	break;

        case MotionEvent.ACTION_UP:
            // A stroke becomes undoable and savable only once the finger lifts.
            m_strokes.strokes.add(m_curStroke);
        	break;

        case MotionEvent.ACTION_MOVE:
            Point pt = new Point((int)x, (int)y);
            drawStrokeSegmentNative(m_nativePointer, m_ptPrev.x, m_ptPrev.y, pt.x, pt.y, m_brushGray, m_curStroke.brushSize);

            // Bounding box of the segment. From (10, 40) to (30, 20) this gives left 10, top 20,
            // width 20 and height 20.
            int l = m_ptPrev.x < pt.x ? m_ptPrev.x : pt.x;
            int t = m_ptPrev.y < pt.y ? m_ptPrev.y : pt.y;
            int w = m_ptPrev.x - pt.x;
            int h = m_ptPrev.y - pt.y;
            if (w < 0)
                w = -w;
            if (h < 0)
                h = -h;

            m_rcInvalid.set(l, t, l + w, t + h);		
            // Negative insets grow the rectangle by half the brush size on each side; with size 60
            // the box above becomes (-20, -10, 60, 70), covering the brush footprint at both ends.
            m_rcInvalid.inset(-m_curStroke.brushSize / 2, -m_curStroke.brushSize / 2);
            invalidateCanvas(m_rcInvalid);
            
            // The ACTION_DOWN point and each ACTION_MOVE point are stored. A stroke that never moved
            // keeps one point and draws nothing when replayed.
            m_curStroke.pts.add(pt);

            // The current point becomes the start of the next segment.
            m_ptPrev.set((int)x, (int)y);
            break;
        }

        // Returning true consumes the touch, so ACTION_MOVE and ACTION_UP keep arriving for this
        // gesture.
        return true;
    }

    //------------------------------------------------------------------------------------------//
    public void onClick(View view)
    {
    	int id = view.getId();

        switch (id)
        {
        case R.id.back:
            MessageBox.show(m_activity,
                            -1, R.string.go_home, MessageBox.Option.YesNo,
                            new MessageBox.MessageBoxListener()
                            {
                                public void onMessageBoxClosed(int result)
                                {
                                    if (result == MessageBox.MB_YES)
                                        m_activity.finish();
                                }
                            });
            break;

        case R.id.next:
            // Writes the painted drawing into the shared depth map before the effect screen
            // starts, so that screen uses the edited map.
            applyToDepthMapNative(m_nativePointer, m_appData.getDepthMap().nativePtr);

            Intent i = new Intent(m_activity, EffectActivity.class);
            m_activity.startActivityForResult(i, EditActivity.EDIT_ACTIVITY);
            break;

        case R.id.undo:
        	// Closes any open brush-size sub-toolbar before acting.
        	m_subToolbarMgr.removeSubToolbar();
            undo();
            break;

        case R.id.clear:
        	m_subToolbarMgr.removeSubToolbar();
            MessageBox.show(m_activity,
                            R.string.clear_screen,
                            R.string.do_you_want_continue,
                            MessageBox.Option.YesNo,
                            new MessageBox.MessageBoxListener()
                            {
                                public void onMessageBoxClosed(int result)
                                {
                                    if (result == MessageBox.MB_YES)
                                    {
                                        // Strokes and the native drawing are cleared together, so
                                        // undo afterwards has nothing to remove.
                                        m_strokes.strokes.clear();
                                        clearDrawingNative(m_nativePointer);
                                        invalidateCanvas(null);
                                    }
                                }
                            });
            break;

        case R.id.smart:
            MessageBox.show(m_activity,
                            R.string.to_smart,
                            R.string.work_will_be_lost,
                            MessageBox.Option.YesNo,
                            new MessageBox.MessageBoxListener()
                            {
                                public void onMessageBoxClosed(int result)
                                {
                                    if (result == MessageBox.MB_YES)
                                    {
                                        // The cast relies on the hosting activity being an
                                        // EditActivity.
                                        EditActivity ea = (EditActivity) m_activity;
                                        ea.selectTab(EditActivity.TabId.SmartEdit);
                                    }
                                }
                            });
            break;

        case R.id.foreground:
        	m_subToolbarMgr.removeSubToolbar();
        	m_bottomToolbar.selectButton(id);
            // Choosing any brush leaves pan-zoom mode so that touches draw again.
            setPanAndZoom(false);
            m_brushGray = 255;
            break;

        case R.id.mid:
        	m_subToolbarMgr.removeSubToolbar();
        	m_bottomToolbar.selectButton(id);
            setPanAndZoom(false);
            m_brushGray = 100;
            break;

        case R.id.background:
        	m_subToolbarMgr.removeSubToolbar();
        	m_bottomToolbar.selectButton(id);
            setPanAndZoom(false);
            m_brushGray = 0;
            break;

        case R.id.pan_zoom:
            if (m_bShowPanZoomHelp)
            {
            	Toast.makeText(m_activity, R.string.howto_pan_zoom, Toast.LENGTH_SHORT).show();
            	m_bShowPanZoomHelp = false;
            }
        	
        	m_subToolbarMgr.removeSubToolbar();
        	m_bottomToolbar.selectButton(id);
            setPanAndZoom(true);
            break;

        case R.id.brush_size:
        {
            FrameLayout fl = (FrameLayout) findViewById(R.id.frame);
            // The call toggles the sub-toolbar, and the null check skips setup when it was hidden.
            Toolbar toolbar = m_subToolbarMgr.showOrHideSubToolbar(m_activity, m_bottomToolbar, fl, id, R.layout.toolbar_brush_size, true, this);
        	if (toolbar != null)		// not hidden
        	{
            	// toolbar button and status setting
                toolbar.setRadio(R.id.brush_size_1, R.id.brush_size_2, R.id.brush_size_3, R.id.brush_size_4);
        	}
        }
        break;

        case R.id.brush_size_1:
        	// The four sizes are 20, 40, 60 and 80, where 60 matches the default set in onCreate.
        	// These buttons live in the open sub-toolbar, so getCurSubToolbar is expected to
        	// return it here.
        	m_brushSize = 20;
        	m_subToolbarMgr.getCurSubToolbar().selectButton(id);
            break;
        case R.id.brush_size_2:
        	m_brushSize = 40;
        	m_subToolbarMgr.getCurSubToolbar().selectButton(id);
            break;
        case R.id.brush_size_3:
        	m_brushSize = 60;
        	m_subToolbarMgr.getCurSubToolbar().selectButton(id);
            break;
        case R.id.brush_size_4:
        	m_brushSize = 80;
        	m_subToolbarMgr.getCurSubToolbar().selectButton(id);
            break;
        }
    }

    //------------------------------------------------------------------------------------------//
    public boolean onBackPressed()
    {
        // Back closes an open sub-toolbar first; otherwise it asks the same leave question as the
        // back button. It always returns true, so the press counts as handled.
        if (m_subToolbarMgr.getCurSubToolbar() != null)
        	m_subToolbarMgr.removeSubToolbar();
        else
            onClick(findViewById(R.id.back));

        return true;
    }

    //------------------------------------------------------------------------------------------//
    private void invalidateCanvas(Rect rc)
    {
        int l, t, w, h;

        // A null rectangle means the whole bitmap.
        if (rc == null)
        {
        	l = 0;
        	t = 0;
        	w = m_canvasImg.getWidth();
        	h = m_canvasImg.getHeight();
        }
        else
        {	
        	l = rc.left;
        	t = rc.top;
        	w = rc.width();
        	h = rc.height();
        }

        // copyPixelsFromBuffer fills the entire bitmap from the buffer's current position. The
        // native buffer must therefore hold the full ARGB_8888 image, and the rectangle only tells
        // native code which area to bring up to date.
        Buffer buf = invalidateCanvasNative(m_nativePointer, l, t, w, h);
        m_canvasImg.copyPixelsFromBuffer(buf);

        m_canvas.invalidate();
    }

    //------------------------------------------------------------------------------------------//
    private void drawAllStrokes()
    {
        Mat depthMap = m_appData.getDepthMap();
        // Restarting from the depth map erases strokes that are no longer in the list before the
        // replay.
        copyDepthMapToDrawingNative(m_nativePointer, depthMap.nativePtr);

        for (StrokeContainer.Stroke s : m_strokes.strokes)
        {
            // A stroke of n points is replayed as n - 1 segments, each drawn with the stroke's own
            // stored gray and size.
            for (int i = 0; i < s.pts.size() - 1; i++)
            {
                Point prev = s.pts.get(i);
                Point pt = s.pts.get(i + 1);

                drawStrokeSegmentNative(m_nativePointer, prev.x, prev.y, pt.x, pt.y, s.color, s.brushSize);
            }
        }
    }

    //------------------------------------------------------------------------------------------//
    private void undo()
    {
        // Undo with no strokes does nothing.
        if (!m_strokes.strokes.isEmpty())
        {
            m_strokes.deleteLastStroke();

            drawAllStrokes();
            invalidateCanvas(null);
        }
    }

    //------------------------------------------------------------------------------------------//
    private void setPanAndZoom(boolean bPanZoom)
    {
        if (m_bPanZoom != bPanZoom)
        {
            // The listener is swapped only when the mode actually changes.
            m_bPanZoom = !m_bPanZoom;

            // In pan-zoom mode the canvas view is its own touch listener.
            m_canvas.setOnTouchListener(m_bPanZoom ? m_canvas : this);

            // Refreshes the inverse matrix after leaving pan-zoom, since the image matrix may have
            // changed.
            if (!m_bPanZoom)
                m_canvas.getImageMatrix().invert(m_canvasMatrix);
        }
    }

    //------------------------------------------------------------------------------------------//
    public boolean saveData(Bundle bundle)
    {
        // The key must match the one read in loadData.
        bundle.putParcelable("strokes", m_strokes);

        return true;
    }

    //------------------------------------------------------------------------------------------//
    public void loadData(Bundle bundle)
    {
        // Replaces the stroke list, then rebuilds the drawing and the whole bitmap from it.
        m_strokes = bundle.getParcelable("strokes");
        drawAllStrokes();
        invalidateCanvas(null);
    }
	
    //------------------------------------------------------------------------------------------//
    private native void disposeNative(long ptr);
    /**
     * Creates the native drawing from the source image and the depth-map size and returns the
     * handle that the other native calls take.
     */
    private native long initNative(ByteBuffer imageBuf, int imgW, int imgH, int depthMapW, int depthMapH);
    private native void copyDepthMapToDrawingNative(long ptr, long depthMapPtr);
    private native void drawStrokeSegmentNative(long ptr, int fromX, int fromY, int toX, int toY, int gray, int brushSize);
    private native Buffer invalidateCanvasNative(long ptr, int x, int y, int w, int h);
    private native void clearDrawingNative(long ptr);
    private native void applyToDepthMapNative(long ptr, long depthMapPtr);
}
