/*
 * Writes two noise pictures to /sdcard that differ only in where one patch sits. It then has the
 * title screen start the calibration and checks that each nudge or rotate button changes the right
 * image's matrix and redraws it, and that the opposite button undoes it. Last, it runs the
 * analysis inline and reads the selection the cut tool starts with.
 */
package com.quamera.afterfocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.quamera.afterfocus.data.AppData;
import com.quamera.opencv.Mat;
import com.quamera.stickit.cif.SelectorIF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Calibration as a paid build reaches it: the two shots are at /sdcard, the title screen gets the
 * camera's RESULT_OK and opens the calibration on them.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibActivityTest
{
	/**
	 * The seeded Random makes each picture the same on every run, and the 4-pixel blocks give it
	 * texture at every point.
	 */
	private static Bitmap noise(int w, int h, long seed)
	{
		Random rnd = new Random(seed);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		for (int y = 0; y < h; y += 4)
			for (int x = 0; x < w; x += 4)
			{
				// nextInt gives only the colour bits; OR-ing in the alpha byte makes every block
				// opaque.
				p.setColor(0xff000000 | rnd.nextInt(0xffffff));
				c.drawRect(x, y, x + 4, y + 4, p);
			}
		return b;
	}

	private static void save(Bitmap b, String path) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(path))
		{
			// Quality 100 keeps the JPEG close to the drawn pixels.
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	/**
	 * Returns where the matrix sends the point (x, y).
	 */
	private static float[] map(Matrix m, float x, float y)
	{
		float[] p = { x, y };
		m.mapPoints(p);
		return p;
	}

	@Test
	public void alignThenAnalyseOpensManualCutToolOnTheNearerObject() throws Exception
	{
		// A textured patch 24 pixels further left in the right shot than in the left: the nearer object.
		Bitmap patch = noise(120, 100, 2), left = noise(400, 300, 1), right = left.copy(Bitmap.Config.ARGB_8888, true);
		// The patch lands at x 200 in the left shot and x 176 in the right, 200 - 176 = 24 pixels
		// apart; both copies share the same background.
		new Canvas(left).drawBitmap(patch, 200, 100, null);
		new Canvas(right).drawBitmap(patch, 176, 100, null);
		new java.io.File("/sdcard").mkdirs();
		save(left, "/sdcard/left.jpg");
		save(right, "/sdcard/right.jpg");
		TitleActivity title = Robolectric.setupActivity(TitleActivity.class);
		// onActivityResult is called directly with RESULT_OK and no data, and the screen it starts
		// must be the calibration.
		title.onActivityResult(1006, Activity.RESULT_OK, null);
		Intent next = shadowOf(title).getNextStartedActivity();
		assertEquals(CalibActivity.class.getName(), next.getComponent().getClassName());
		CalibActivity calib = Robolectric.buildActivity(CalibActivity.class, next).setup().get();

		AppData data = AppData.getInstance();
		Bitmap r = data.getRightImage();
		ImageView rightView = calib.findViewById(R.id.right_img);
		Bitmap shown = ((BitmapDrawable) rightView.getDrawable()).getBitmap();
		// The right image is shown at half opacity, so it can be lined up over the left one.
		assertEquals(0.5f, rightView.getAlpha(), 0);
		assertTrue(shown.sameAs(r));
		calib.findViewById(R.id.up).performClick();
		// One press of up moves the right image one pixel up: the origin maps to y = -1.
		assertEquals(-1f, map(data.getRightMatrix(), 0, 0)[1], 1e-4);
		// Pixel row 50 of the shown bitmap now holds source row 51.
		assertEquals(r.getPixel(100, 51), shown.getPixel(100, 50));
		calib.findViewById(R.id.down).performClick();
		// Down undoes up exactly, so the matrix is identity again and the shown bitmap matches the
		// source.
		assertTrue(data.getRightMatrix().isIdentity() && shown.sameAs(r));
		// Clockwise (y down) turns a point right of the centre downwards; the other way back.
		float cx = r.getWidth() / 2f, cy = r.getHeight() / 2f;
		calib.findViewById(R.id.rotate_cw).performClick();
		// A 0.5-degree turn moves a point 100 pixels right of the centre down by 100 * sin(0.5
		// degrees), about 0.873 pixels.
		assertEquals(100 * Math.sin(Math.toRadians(0.5)), map(data.getRightMatrix(), cx + 100, cy)[1] - cy, 1e-3);
		assertFalse(shown.sameAs(r));
		calib.findViewById(R.id.rotate_ccw).performClick();
		assertEquals(cy, map(data.getRightMatrix(), cx + 100, cy)[1], 1e-3);

		// Runs the AsyncTask's background work on the calling thread; the idle that follows runs
		// what it posts to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		calib.findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		next = shadowOf(calib).getNextStartedActivity();
		assertEquals(CutToolActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("manual", next.getStringExtra("mode"));
		CutToolActivity tool = Robolectric.buildActivity(CutToolActivity.class, next).setup().get();
		assertEquals(AnalysisMode.Manual, tool.mode);
		// The cut tool starts with the patch selected and the background not.
		Mat sel = new Mat(SelectorIF.Selector_getSelection(tool.editor.getSelectorPtr()));
		ByteBuffer b = sel.toByteBuffer();
		int w = sel.cols();
		assertEquals(400, w);
		// Byte index is row * width + column. Pixel (260, 150) is inside the patch, which covers x
		// 200 to 320 and y 100 to 200 in the left shot; (60, 30) and (350, 270) are background.
		assertEquals(255, b.get(150 * w + 260) & 255);
		assertEquals(0, b.get(30 * w + 60) & 255);
		assertEquals(0, b.get(270 * w + 350) & 255);
		sel.dispose();
	}
}
