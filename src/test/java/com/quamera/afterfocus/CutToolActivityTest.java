/*
 * Creates one saved project per test and opens it in the cut tool through the project list
 * helpers. One-finger strokes are fed as image points mapped through the view's matrix, menu items
 * come from the activity's shadow options menu, and confirmations go through answer. Results are
 * read back from the work bitmap, so each check uses a point well inside or well outside a marked
 * region.
 */
package com.quamera.afterfocus;

import static com.quamera.afterfocus.ProjectListActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.quamera.afterfocus.data.Prefs;
import com.quamera.ui.ScrollImageView;

/** The cut tool as the project list opens it, on the red square picture (150..250, 100..200 on green). */
@RunWith(RobolectricTestRunner.class)
public class CutToolActivityTest
{
	/**
	 * The activity under test; open and edit replace it.
	 */
	CutToolActivity tool;

	@Before
	public void noProjects()
	{
		// Every test starts with no saved projects, so edit(0) opens the one project that open has
		// just created.
		new ProjectListActivityTest().removeFolder();
	}

	void open(String mode, Bitmap img, Bitmap selection) throws Exception
	{
		project("p", mode, img, selection, 0xff000000);
		tool = edit(0);
	}

	void menu(int id)
	{
		// The item is looked up in the menu the activity built, so the id must be one of its
		// options.
		tool.onOptionsItemSelected(shadowOf(tool).getOptionsMenu().findItem(id));
	}

	void click(int id)
	{
		tool.editor.findView(id).performClick();
	}

	/** A one-finger stroke through image points (x, y, ...), after a click on the tool button (0: none). */
	void stroke(int button, float... xy)
	{
		if (button != 0)
			click(button);
		ScrollImageView view = tool.editor.imageView;
		// mapPoints turns the image points into view coordinates in place, so the same image
		// points hit the same pixels at any fit or zoom.
		view.getImageMatrix().mapPoints(xy);
		for (int i = 0; i < xy.length; i += 2)
			view.dispatchTouchEvent(EditScreen.motion(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
		view.dispatchTouchEvent(EditScreen.motion(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
	}

	/** Selected pixels of the work image are tinted blue. */
	boolean selected(int x, int y)
	{
		// Compares the blue channel against 100 to tell the selection's blue tint from the
		// picture's own red and green.
		return Color.blue(tool.editor.workBitmap.getPixel(x, y)) > 100;
	}

	@Test
	public void smartMarksSelectForegroundPartAndEraserTakesPaintBack() throws Exception
	{
		open("smart", picture(false), null);
		stroke(R.id.fg, 170, 150, 230, 150);
		stroke(R.id.bg, 20, 20, 380, 20);
		// A foreground line inside the square and a background line along the top select the whole
		// square up to near its corners, and nothing outside it.
		assertTrue(selected(155, 105) && selected(245, 195));
		assertFalse(selected(145, 150) || selected(380, 280));
		// Foreground paint adds selection outside the square, and the eraser stroke along the same
		// line removes it again.
		stroke(R.id.fg_paint, 50, 250, 100, 250);
		assertTrue(selected(75, 250));
		stroke(R.id.eraser, 50, 250, 100, 250);
		assertFalse(selected(75, 250));
	}

	@Test
	public void manualBrushSizes() throws Exception
	{
		open("manual", picture(false), null);
		stroke(R.id.brush_size_1, 20, 50, 120, 50);
		// A size-1 stroke along y 50 does not reach y 65, while a size-4 stroke along y 200
		// reaches y 235 but not y 250.
		assertTrue(selected(70, 50) && !selected(70, 65));
		stroke(R.id.brush_size_4, 20, 200, 120, 200);
		assertTrue(selected(70, 235) && !selected(70, 250));
		// The background brush paints the selection away.
		stroke(R.id.bg, 20, 200, 120, 200);
		assertFalse(selected(70, 200));
	}

	@Test
	public void crossingMarksAreRefused() throws Exception
	{
		open("smart", picture(false), null);
		stroke(R.id.fg, 170, 150, 230, 150);
		// The vertical background line at x 200 crosses the foreground line at (200, 150).
		stroke(R.id.bg, 200, 20, 200, 280);
		assertEquals(tool.getString(R.string.line_cannot_cross), ShadowToast.getTextOfLatestToast());
		// The refused background mark is taken back: with the foreground mark alone all is selected.
		assertTrue(selected(100, 250));
	}

	@Test
	public void undoTakesBackTheLastStroke() throws Exception
	{
		open("manual", picture(false), null);
		// Button 0 keeps the current tool. Undo then removes only the second stroke and leaves the
		// first.
		stroke(0, 20, 50, 120, 50);
		stroke(0, 20, 250, 120, 250);
		menu(R.id.undo);
		assertTrue(selected(70, 50));
		assertFalse(selected(70, 250));
	}

	@Test
	public void clearAndModeSwitchesAfterConfirm() throws Exception
	{
		open("smart", picture(false), null);
		stroke(R.id.fg, 170, 150, 230, 150);
		stroke(R.id.bg, 20, 20, 380, 20);
		menu(R.id.clear);
		// Declining the clear keeps the selection.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(selected(155, 105));
		menu(R.id.to_manual);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The manual tool starts from the smart selection.
		assertEquals(AnalysisMode.Manual, tool.mode);
		assertTrue(selected(155, 105) && !selected(145, 150));
		// After the switch, the menu offers the way back to smart.
		assertTrue(shadowOf(tool).getOptionsMenu().findItem(R.id.to_smart).isVisible());
		menu(R.id.clear);
		// The confirmed clear empties the selection, and the manual stroke made after it is not
		// carried back into smart mode.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(selected(200, 150));
		stroke(0, 20, 50, 120, 50);
		menu(R.id.to_smart);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(AnalysisMode.Smart, tool.mode);
		assertFalse(selected(70, 50));
	}

	@Test
	public void pinchBegunWithOneFingerLeavesSelectionAsItWas() throws Exception
	{
		open("smart", picture(false), null);
		stroke(R.id.fg, 170, 150, 230, 150);
		// With Fore chosen, one finger lands on the background; the second makes it a pinch.
		ScrollImageView view = tool.editor.imageView;
		float[] xy = { 60, 250, 100, 250 };
		view.getImageMatrix().mapPoints(xy);
		view.dispatchTouchEvent(EditScreen.motion(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
		// The pointer index shifted into the action marks the second finger's landing; the view
		// then cancels the foreground touch instead of painting.
		view.dispatchTouchEvent(EditScreen.motion(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, xy));
		// Each finger moves 40 pixels outward, so the fingers spread from 40 to 120 apart and the
		// view zooms in.
		view.dispatchTouchEvent(EditScreen.motion(MotionEvent.ACTION_MOVE, xy[0] - 40, xy[1], xy[2] + 40, xy[3]));
		view.dispatchTouchEvent(EditScreen.motion(MotionEvent.ACTION_UP, xy[0] - 40, xy[1]));
		assertTrue(view.getScale() > 1);
		stroke(R.id.bg, 20, 20, 380, 20);
		click(R.id.show_selection_only);
		// In selection-only view unselected pixels turn 0xff808080 gray while selected ones keep
		// their colour; the spot where the first finger landed stays unselected.
		assertEquals(0xff808080, tool.editor.workBitmap.getPixel(60, 250));
		assertEquals(0xffff0000, tool.editor.workBitmap.getPixel(200, 150));
	}

	@Test
	public void lupeWhenZoomedAndSelectionOnlyView() throws Exception
	{
		open("smart", picture(false), null);
		ScrollImageView view = tool.editor.imageView;
		// A pinch with no down before it: the fingers start 40 apart and move to 120 apart, so the
		// scale becomes 3 times the fit scale.
		view.dispatchTouchEvent(EditScreen.motion(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 140, 200, 180, 200));
		view.dispatchTouchEvent(EditScreen.motion(MotionEvent.ACTION_MOVE, 100, 200, 220, 200));
		view.dispatchTouchEvent(EditScreen.motion(MotionEvent.ACTION_UP, 100, 200));
		assertTrue(view.getScale() > 1);
		click(R.id.show_lupe);
		view.dispatchTouchEvent(EditScreen.motion(MotionEvent.ACTION_DOWN, 160, 200));
		// The magnifier shows only while a finger is down once the view is zoomed and the
		// magnifier is turned on.
		assertEquals(View.VISIBLE, tool.editor.lupeView.getVisibility());
		view.dispatchTouchEvent(EditScreen.motion(MotionEvent.ACTION_UP, 160, 200));
		assertEquals(View.GONE, tool.editor.lupeView.getVisibility());

		stroke(R.id.fg, 170, 150, 230, 150);
		stroke(R.id.bg, 20, 20, 380, 20);
		click(R.id.show_selection_only);
		assertEquals(0xffff0000, tool.editor.workBitmap.getPixel(155, 105));
		assertEquals(0xff808080, tool.editor.workBitmap.getPixel(100, 250));
	}

	@Test
	public void zoomPanTipShowsOnceUnlessAsked() throws Exception
	{
		Prefs.getInstance(RuntimeEnvironment.getApplication()).setBooleanValue(12, true);
		open("smart", picture(false), null);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof ZoomPanHelpDialog && tip.isShowing());
		((CheckBox) tip.findViewById(R.id.do_not_show_again)).setChecked(true);
		tip.findViewById(R.id.close_popup).performClick();
		ShadowLooper.idleMainLooper();
		tool = edit(0);
		assertSame(tip, ShadowDialog.getLatestDialog());
		// The menu's tip item shows the tip regardless, and hides the checkbox.
		menu(R.id.tip);
		tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof ZoomPanHelpDialog && tip.isShowing());
		assertEquals(View.GONE, tip.findViewById(R.id.do_not_show_again).getVisibility());
	}

	@Test
	public void removeAdOpensMarket() throws Exception
	{
		open("smart", picture(false), null);
		menu(R.id.remove_ad);
		// Remove-ad starts an ACTION_VIEW intent with the store URI checked below.
		Intent intent = shadowOf(tool).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.quamera.afterfocus_pro", intent.getDataString());
	}

	@Test
	public void nextOpensEffectScreenKeepingSelectionSharp() throws Exception
	{
		// Stripes, the left half selected.
		open("manual", picture(true), leftHalf());
		menu(R.id.next);
		// Next starts the effect screen for a result, and the test pins its request code.
		ShadowActivity.IntentForResult next = shadowOf(tool).getNextStartedActivityForResult();
		assertEquals(1002, next.requestCode);
		// Background work runs inline, so the preview exists once the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		EffectActivity effect = Robolectric.buildActivity(EffectActivity.class, next.intent).setup().get();
		ShadowLooper.idleMainLooper();
		Bitmap preview = ((BitmapDrawable) ((ImageView) effect.findViewById(R.id.canvas)).getDrawable()).getBitmap();
		// In the selected left half the black and white stripes keep their exact colours two
		// pixels apart; in the right half a pixel ends up between them, so it was blurred.
		assertEquals(0xff000000, preview.getPixel(40, 150));
		assertEquals(0xffffffff, preview.getPixel(42, 150));
		int gray = Color.red(preview.getPixel(342, 150));
		assertTrue(gray > 50 && gray < 200);
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception
	{
		open("smart", picture(false), null);
		tool.onBackPressed();
		// No keeps the tool open; yes finishes it with RESULT_CANCELED.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(tool.isFinishing());
		tool.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(tool.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tool).getResultCode());
	}
}
