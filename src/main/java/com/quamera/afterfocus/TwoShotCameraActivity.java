/*
 * Takes two photos in turn with the device camera, saving the first to /sdcard/left.jpg and the
 * second to /sdcard/right.jpg, then returns RESULT_OK to the caller. m_bLeft records which shot
 * comes next. After the first shot, GuideView draws a half-transparent copy of it under a green
 * grid over the preview, to help line up the second. The camera is opened in onResume and released
 * in onPause, so each capture relies on the activity being resumed.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quamera.util.ImageUtil;

import java.io.FileOutputStream;

public class TwoShotCameraActivity extends Activity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.twoshot_camera);
		m_preview = (CameraPreview)findViewById(R.id.camera_preview);
		m_gv = new GuideView(this);
		// The guide view is added inside the preview container, so it draws over the camera image.
		m_preview.addView(m_gv);
		findViewById(R.id.take_photo).setOnClickListener(this);

		m_bLeft = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		m_camera = Camera.open();
		m_preview.setCamera(m_camera);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (m_camera != null) {
			m_preview.setCamera(null);
			// The preview is detached first so it no longer refers to the camera being released.
			m_camera.release();
			m_camera = null;
		}
	}
	
	public void onClick(View v) {
		// The picture is taken once autofocus reports back, whether or not focus succeeded.
		m_camera.autoFocus(new Camera.AutoFocusCallback() {
			public void onAutoFocus(boolean success, Camera cam) {
				m_camera.takePicture(null, null, 
					new Camera.PictureCallback() {
						public void onPictureTaken(byte[] data, Camera camera) {
							try {
								// Open FileOutputStream and write JPEG to file
								String imgPath = "/sdcard/" + (m_bLeft ? "left" : "right") + ".jpg";
								FileOutputStream fos = new FileOutputStream(imgPath);
								try {
									fos.write(data);
								}
								finally {
									fos.close();
								}
								
								if (m_bLeft) {
									m_bLeft = false;
									
									// Show the captured image on the guide screen
									String path = "/sdcard/left.jpg";
									Point sz = new Point();
									ImageUtil.ImageInfo imageInfo = ImageUtil.getImageInfo(path, 200, null, sz);
									// The left photo is read back as an RGB_565 bitmap sized by sz
									// and set as the overlay.
									m_gv.m_overlay = ImageUtil.readBitmap(path, imageInfo, sz.x, sz.y, Bitmap.Config.RGB_565);
									m_gv.invalidate();
									
									// takePicture stops the preview, so it has to be restarted
									// before the second shot.
									m_camera.startPreview();
								}
								else {
									// Reached only after the right shot is saved, which is what
									// lets TitleActivity load both files.
									setResult(Activity.RESULT_OK);
									finish();
								}
							}
							catch (Exception e) {
								// A failed save is logged and the preview restarted. m_bLeft then
								// stays unchanged, and the next press retakes the same side.
								e.printStackTrace();
								m_camera.startPreview();
							}
						}
					}
				);
			}
		});
	}
	
	public static class GuideView extends View {

		public GuideView(Context context) {
			super(context);
		}
		
		public GuideView(Context context, AttributeSet attr) {
			super(context, attr);
		}

		protected void onDraw(Canvas canvas) {
			Paint p = new Paint();
			int w = getWidth();
			int h = getHeight();
			// The grid has four columns and three rows, for example w=800 and h=480 give vertical
			// lines at 0, 200, 400, 600 and horizontal lines at 0, 160, 320.
			int gw = w / 4;
			int gh = h / 3;
			
			if (m_overlay != null) {
				// Alpha 128 draws the overlay about half transparent, stretched over the whole
				// view.
				p.setAlpha(128);
				canvas.drawBitmap(m_overlay, null, new Rect(0, 0, w, h), p);
			}
			
			// setColor also sets alpha to opaque, so the grid is drawn fully visible on top of the
			// overlay.
			p.setColor(Color.GREEN);
			p.setStrokeWidth(2);
			for (int x = 0; x < w; x += gw) {
				canvas.drawLine(x, 0, x, h, p);
			}
			for (int y = 0; y < h; y += gh) {
				canvas.drawLine(0, y, w, y, p);
			}
		}

		/**
		 * Stays null until the first shot is saved, so before that only the grid is drawn.
		 */
		Bitmap m_overlay = null;
	}

	private boolean m_bLeft;
	private CameraPreview m_preview;
	private GuideView m_gv;
	private Camera m_camera;
}
