/*
 * Tests the smart tab of the edit screen through EditScreen's static helpers. Strokes must mark
 * the canvas, segment the image into the depth map on Next, and be refused when they would cross
 * another mark. Further tests cover undo, clear, pinch zoom and switching to the manual tab. Marks
 * are checked as canvas pixel colours, and the segmentation as depth 255 or 0 at fractions of the
 * image.
 */
package com.quamera.afterfocus;

import static com.quamera.afterfocus.EditScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quamera.afterfocus.ui.HelpPopup;

@RunWith(RobolectricTestRunner.class)
public class SmartEditTabTest
{
	/**
	 * The exact ARGB values pixel() must return where a foreground or background mark lies.
	 */
	private static final int FG_MARK = 0xff00ff00, BG_MARK = 0xff000000;

	@Test
	public void marksSegmentImageAndNextHandsDepthMapToEffectScreen() throws Exception
	{
		EditActivity a = open("smart").get();
		// The depth checks below expect the left side to end up near and the right side far.
		markBothHalves(a);
		click(a, R.id.next);
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EffectActivity.class.getName(), next.intent.getComponent().getClassName());
		// Started for a result with EDIT_ACTIVITY, so the effect screen's result code comes back
		// to this activity.
		assertEquals(EditActivity.EDIT_ACTIVITY, next.requestCode);
		// The segments follow the colour edge in the middle.
		assertEquals(255, depth(0.05f, 0.05f));
		assertEquals(255, depth(0.45f, 0.5f));
		assertEquals(0, depth(0.55f, 0.5f));
		assertEquals(0, depth(0.95f, 0.95f));

		// Back from the effect screen the edit screen stays; home from there closes it.
		shadowOf(a).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
		assertFalse(a.isFinishing());
		shadowOf(a).receiveResult(next.intent, EditActivity.RESULT_OK_FINISH_ALSO, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void crossingMarkIsTakenBack() throws Exception
	{
		EditActivity a = open("smart").get();
		// A vertical foreground stroke at x = 0.25, drawn before any colour button is pressed.
		stroke(a, 0.25f, 0.2f, 0.25f, 0.8f);
		click(a, R.id.background);
		// This horizontal background stroke crosses the foreground line at (0.25, 0.5), so it is
		// refused with a toast and removed entirely, even at 0.75 where it crossed nothing.
		stroke(a, 0.1f, 0.5f, 0.9f, 0.5f);
		assertEquals(a.getString(R.string.line_cannot_cross), ShadowToast.getTextOfLatestToast());
		assertNotEquals(BG_MARK, pixel(a, 0.75f, 0.5f));
		assertEquals(FG_MARK, pixel(a, 0.25f, 0.3f));
	}

	@Test
	public void undoAndClearAfterConfirm() throws Exception
	{
		EditActivity a = open("smart").get();
		// A quick foreground stroke (down, one move, up) survives the undo of the next stroke.
		touch(a, MotionEvent.ACTION_DOWN, toView(a, 0.25f, 0.3f));
		touch(a, MotionEvent.ACTION_MOVE, toView(a, 0.25f, 0.7f));
		touch(a, MotionEvent.ACTION_UP, toView(a, 0.25f, 0.7f));
		click(a, R.id.background);
		stroke(a, 0.75f, 0.2f, 0.75f, 0.8f);
		assertEquals(BG_MARK, pixel(a, 0.75f, 0.5f));
		// Undo removes only the last stroke, the background one.
		click(a, R.id.undo);
		assertNotEquals(BG_MARK, pixel(a, 0.75f, 0.5f));
		assertEquals(FG_MARK, pixel(a, 0.25f, 0.5f));

		click(a, R.id.clear);
		// answer returns true when the latest dialog has the given message; declining keeps the
		// marks.
		assertTrue(answer(a, R.string.do_you_want_continue, false));
		assertEquals(FG_MARK, pixel(a, 0.25f, 0.5f));
		click(a, R.id.clear);
		assertTrue(answer(a, R.string.do_you_want_continue, true));
		assertNotEquals(FG_MARK, pixel(a, 0.25f, 0.5f));
	}

	@Test
	public void panZoomThenDrawWhereTouched() throws Exception
	{
		EditActivity a = open("smart").get();
		click(a, R.id.pan_zoom);
		assertEquals(a.getString(R.string.howto_pan_zoom), ShadowToast.getTextOfLatestToast());
		float[] v = toView(a, 0.5f, 0.5f);
		// mapRadius(1) gives the image matrix's current scale factor.
		float scale = canvas(a).getImageMatrix().mapRadius(1);
		// Pinch: two fingers 100 px apart move to 200 px apart.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(a, MotionEvent.ACTION_DOWN, v[0] - 50, v[1]);
		touch(a, MotionEvent.ACTION_POINTER_DOWN | second, v[0] - 50, v[1], v[0] + 50, v[1]);
		touch(a, MotionEvent.ACTION_MOVE, v[0] - 100, v[1], v[0] + 100, v[1]);
		touch(a, MotionEvent.ACTION_POINTER_UP | second, v[0] - 100, v[1], v[0] + 100, v[1]);
		touch(a, MotionEvent.ACTION_UP, v[0] - 100, v[1]);
		// The finger spread doubles from 100 to 200 px, so the scale must double.
		assertEquals(2 * scale, canvas(a).getImageMatrix().mapRadius(1), 0.01f);
		// The gesture in pan/zoom mode left no foreground mark.
		assertNotEquals(FG_MARK, pixel(a, 0.3f, 0.5f));

		// Drawing again: the marks land under the finger on the zoomed image.
		click(a, R.id.foreground);
		stroke(a, 0.45f, 0.4f, 0.45f, 0.6f);
		// toView maps image fractions through the new matrix, so the mark lands on the same image
		// point despite the zoom.
		assertEquals(FG_MARK, pixel(a, 0.45f, 0.5f));
	}

	@Test
	public void switchToManualKeepsSegmentation() throws Exception
	{
		EditActivity a = open("smart").get();
		Dialog help = ShadowDialog.getLatestDialog();
		markBothHalves(a);
		click(a, R.id.manual);
		show(a);
		// After the flip the manual button is gone, so the manual tab is showing.
		assertNull(a.findViewById(R.id.manual));
		// The new tab's first-time help shows after the flip.
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpPopup && ShadowDialog.getLatestDialog() != help);
		click(a, R.id.next);
		// The marks made on the smart tab still give a near left and a far right after Next from
		// the manual tab.
		assertEquals(255, depth(0.2f, 0.5f));
		assertEquals(0, depth(0.8f, 0.5f));
	}
}
