package com.quamera.afterfocus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.quamera.afterfocus.data.AppData;

/**
 * Lines the right shot up with the left one. The right image is shown half transparent over the
 * left; up and down move it a pixel, the rotate buttons turn it half a degree about its centre.
 * Next runs the depth detection on the aligned pair.
 */
public class CalibActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calibrate);

		appData = AppData.getInstance();
		((ImageView)findViewById(R.id.left_img)).setImageBitmap(appData.getLeftImage());
		Bitmap right = appData.getRightImage();
		// The adjusted image has the left image's size, so both views scale the same way.
		m_adjusted = Bitmap.createBitmap(right.getWidth(), right.getHeight(), Bitmap.Config.ARGB_8888);
		m_rightView = (ImageView)findViewById(R.id.right_img);
		m_rightView.setImageBitmap(m_adjusted);
		m_rightView.setAlpha(0.5f);
		for (int id : new int[] { R.id.up, R.id.down, R.id.rotate_cw, R.id.rotate_ccw, R.id.next })
			findViewById(id).setOnClickListener(this);
		drawRightImage();
	}

	public void onClick(View v) {
		Matrix m = appData.getRightMatrix();
		float cx = m_adjusted.getWidth() / 2f;
		float cy = m_adjusted.getHeight() / 2f;
		switch (v.getId()) {
		case R.id.up:
			m.postTranslate(0, -1);
			break;
		case R.id.down:
			m.postTranslate(0, 1);
			break;
		case R.id.rotate_cw:
			m.postRotate(0.5f, cx, cy);
			break;
		case R.id.rotate_ccw:
			m.postRotate(-0.5f, cx, cy);
			break;
		case R.id.next:
			new CalibAnalyzeTask(this).execute();
			return;
		}
		drawRightImage();
	}

	/**
	 * Draws the right image through its matrix, as the depth detection will see it.
	 */
	private void drawRightImage() {
		m_adjusted.eraseColor(Color.TRANSPARENT);
		new Canvas(m_adjusted).drawBitmap(appData.getRightImage(), appData.getRightMatrix(), null);
		m_rightView.invalidate();
	}

	AppData appData;
	private Bitmap m_adjusted;
	private ImageView m_rightView;
}
