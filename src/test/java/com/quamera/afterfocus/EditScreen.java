package com.quamera.afterfocus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.Prefs;
import com.quamera.opencv.Mat;

/** Helpers of the edit screen tests. Points are fractions of the canvas bitmap or depth map. */
final class EditScreen
{
	/** A 400x300 JPEG: left half dark red, right half light blue. */
	static File photo() throws IOException
	{
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(0xff802020);
		Paint p = new Paint();
		p.setColor(0xff80c0ff);
		c.drawRect(200, 0, 400, 300, p);
		File f = File.createTempFile("photo", ".jpg");
		f.deleteOnExit();
		try (FileOutputStream os = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, os);
		}
		return f;
	}

	/** Loads a new photo and opens the edit screen in the mode. */
	static ActivityController<EditActivity> open(String mode) throws IOException
	{
		AppData.getInstance().setImage(photo().getPath());
		// Prefs outlives a test: start from a fresh install's help flags.
		Prefs.getInstance(RuntimeEnvironment.getApplication()).deleteKeys(Prefs.SHOW_SMART_HELP, Prefs.SHOW_MANUAL_HELP);
		return Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("mode", mode)).setup();
	}

	/** Clicks and runs what follows: posted work, the tab flip, sub-toolbar fades. */
	static void click(EditActivity a, int id)
	{
		a.findViewById(id).performClick();
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Draws the screen as a device does (a recycled bitmap still shown throws). */
	static void show(EditActivity a)
	{
		View root = a.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static ImageView canvas(EditActivity a)
	{
		return (ImageView)a.findViewById(R.id.canvas);
	}

	static float[] toView(EditActivity a, float fx, float fy)
	{
		BitmapDrawable d = (BitmapDrawable)canvas(a).getDrawable();
		float[] pt = { fx * d.getIntrinsicWidth(), fy * d.getIntrinsicHeight() };
		canvas(a).getImageMatrix().mapPoints(pt);
		return pt;
	}

	static int pixel(EditActivity a, float fx, float fy)
	{
		Bitmap bmp = ((BitmapDrawable)canvas(a).getDrawable()).getBitmap();
		return bmp.getPixel((int)(fx * bmp.getWidth()), (int)(fy * bmp.getHeight()));
	}

	/** A finger drawn from one point to another in ten moves. */
	static void stroke(EditActivity a, float fx0, float fy0, float fx1, float fy1)
	{
		touch(a, MotionEvent.ACTION_DOWN, toView(a, fx0, fy0));
		for (int i = 0; i <= 10; i++)
			touch(a, MotionEvent.ACTION_MOVE, toView(a, fx0 + (fx1 - fx0) * i / 10, fy0 + (fy1 - fy0) * i / 10));
		touch(a, MotionEvent.ACTION_UP, toView(a, fx1, fy1));
	}

	/** Smart tab: a foreground mark on the red half and a background mark on the blue half. */
	static void markBothHalves(EditActivity a)
	{
		stroke(a, 0.25f, 0.2f, 0.25f, 0.8f);
		click(a, R.id.background);
		stroke(a, 0.75f, 0.2f, 0.75f, 0.8f);
	}

	/** A touch of one or more pointers (x, y pairs) on the canvas view. */
	static void touch(EditActivity a, int action, float... xy)
	{
		canvas(a).dispatchTouchEvent(motion(action, xy));
	}

	/** A motion event of one or more pointers (x, y pairs). */
	static MotionEvent motion(int action, float... xy)
	{
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Answers the latest MessageBox Yes or No; false when it was not showing the message. */
	static boolean answer(EditActivity a, int message, boolean yes)
	{
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		boolean bShown = dlg.isShowing() && a.getString(message).equals(shadowOf(dlg).getMessage().toString());
		dlg.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return bShown;
	}

	static int depth(float fx, float fy)
	{
		Mat m = AppData.getInstance().getDepthMap();
		return m.toByteBuffer().get((int)(fy * m.rows()) * m.cols() + (int)(fx * m.cols())) & 0xff;
	}
}
