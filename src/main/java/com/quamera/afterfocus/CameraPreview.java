package com.quamera.afterfocus;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Shows the camera preview on a SurfaceView. Views added later (the guide) are drawn over it.
 */
public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback {

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceView surface = new SurfaceView(context);
		addView(surface);
		m_holder = surface.getHolder();
		m_holder.addCallback(this);
	}

	/**
	 * The preview starts as soon as both the camera and the surface exist. Null stops it.
	 */
	public void setCamera(Camera camera) {
		if (m_camera != null)
			m_camera.stopPreview();
		m_camera = camera;
		if (m_camera != null && m_bSurface)
			startPreview();
	}

	private void startPreview() {
		try {
			m_camera.setPreviewDisplay(m_holder);
			m_camera.startPreview();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		m_bSurface = true;
		if (m_camera != null)
			startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		m_bSurface = false;
		if (m_camera != null)
			m_camera.stopPreview();
	}

	private SurfaceHolder m_holder;
	private Camera m_camera;
	private boolean m_bSurface;
}
