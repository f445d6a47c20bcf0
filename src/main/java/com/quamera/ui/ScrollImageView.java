/*
 * Keeps one matrix from image pixels to view coordinates. fit() resets it to the centred
 * whole-image fit whenever the bitmap or the view size changes. A pinch rebuilds it on each move
 * from a copy saved when the second finger lands. m_gesture stays set from that landing until the
 * final up or cancel, so every event of the pinch is kept from the user listener.
 */
package com.quamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view that fits its image and pans and zooms it with two fingers (from the fitted size up to
 * 10x); one-finger touches go to the user touch listener, which gets ACTION_CANCEL when a second
 * finger turns the touch into a gesture.
 */
public class ScrollImageView extends ImageView
{
	private Matrix m_matrix = new Matrix();
	private Matrix m_savedMatrix = new Matrix();
	private PointF m_startMid = new PointF();
	private float m_startDistance;
	private float m_fitScale = 1.0f;
	private boolean m_gesture;
	private TouchListener m_listener;

	public ScrollImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Only the MATRIX scale type makes the view draw with the matrix given to setImageMatrix;
		// any other type would have the view compute its own.
		setScaleType(ScaleType.MATRIX);
	}

	public void setOnUserTouchListener(TouchListener listener)
	{
		m_listener = listener;
	}

	/**
	 * Copies the current image matrix (image pixels to view coordinates) into matrix.
	 */
	public void copyMatrixTo(Matrix matrix)
	{
		matrix.set(m_matrix);
	}

	public float getScale()
	{
		return scaleOf(m_matrix);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		super.setImageBitmap(bitmap);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit()
	{
		Drawable d = getDrawable();
		// Before a bitmap is set or the view is laid out there is nothing to fit; onSizeChanged
		// calls fit again once the size is known.
		if (d == null || getWidth() == 0 || getHeight() == 0)
			return;
		m_matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		// The fitted scale is the zoom floor: a 400x300 image in an 800x600 view fits at 2, so a
		// pinch can never go below 2.
		m_fitScale = scaleOf(m_matrix);
		setImageMatrix(m_matrix);
	}

	private static float scaleOf(Matrix matrix)
	{
		float[] v = new float[9];
		matrix.getValues(v);
		// Reading only the x scale is enough because the matrix is only ever scaled by equal x and
		// y factors and translated, never rotated.
		return v[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_POINTER_DOWN:
			if (!m_gesture && m_listener != null)
			{
				// A copy of the event turned into a cancel lets the listener end the one-finger
				// touch it had begun; the copy is recycled because it came from obtain.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				m_listener.onTouch(this, cancel);
				cancel.recycle();
			}
			m_gesture = true;
			m_savedMatrix.set(m_matrix);
			// The 10-pixel floor keeps the zoom ratio finite when both fingers land on the same
			// spot.
			m_startDistance = Math.max(10f, spacing(event));
			m_startMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// A finger lifted mid-pinch does not end the gesture; later one-finger moves are
			// consumed without change until the last finger goes up.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!m_gesture)
				break;
			if (event.getPointerCount() >= 2)
			{
				float startScale = scaleOf(m_savedMatrix);
				// Example: saved scale 2, fingers 100 apart at the start and 150 apart now gives 2
				// * 150 / 100 = 3, then it is held between the fit scale and 10.
				float scale = Math.max(m_fitScale, Math.min(10f, startScale * spacing(event) / m_startDistance));
				if (scale <= m_fitScale)
				{
					// Pinching down to the fit scale or below snaps back to the centred fit
					// instead of shrinking further.
					fit();
					return true;
				}
				m_matrix.set(m_savedMatrix);
				// Scaling about the start midpoint and then moving by how far the midpoint has
				// travelled lets one pinch zoom and pan together.
				m_matrix.postScale(scale / startScale, scale / startScale, m_startMid.x, m_startMid.y);
				m_matrix.postTranslate((event.getX(0) + event.getX(1)) / 2 - m_startMid.x, (event.getY(0) + event.getY(1)) / 2 - m_startMid.y);
				setImageMatrix(m_matrix);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!m_gesture)
				break;
			// The end of a gesture is swallowed as well, because the listener was already sent a
			// cancel.
			m_gesture = false;
			return true;
		}
		// Touches that belong to no gesture go to the listener. The method returns true every
		// time, so the view keeps receiving the rest of each touch stream.
		if (m_listener != null)
			m_listener.onTouch(this, event);
		return true;
	}

	private static float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
