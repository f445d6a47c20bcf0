/*
 * Tests the manual tab of the edit screen through EditScreen's static helpers: strokes painted
 * with each brush size and gray level must appear in the depth map after Next, and switching to
 * the smart tab must ask first and then show that tab's first-time help.
 */
package com.quamera.afterfocus;

import static com.quamera.afterfocus.EditScreen.*;
import static org.junit.Assert.*;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.ui.HelpPopup;

@RunWith(RobolectricTestRunner.class)
public class ManualEditTabTest
{
	@Test
	public void strokesOfEachBrushSizeAndGrayReachDepthMap() throws Exception
	{
		EditActivity a = open("manual").get();
		int[] sizeIds = { R.id.brush_size_1, R.id.brush_size_2, R.id.brush_size_3, R.id.brush_size_4 };
		// Foreground and mid alternate and are stored as 255 and 100; the strokes run across at y
		// = 0.15, 0.35, 0.55 and 0.75.
		int[] grayIds = { R.id.foreground, R.id.mid, R.id.foreground, R.id.mid };
		int[] grays = { 255, 100, 255, 100 };
		for (int i = 0; i < 4; i++) {
			click(a, R.id.brush_size);
			click(a, sizeIds[i]);
			click(a, grayIds[i]);
			stroke(a, 0.1f, 0.15f + 0.2f * i, 0.9f, 0.15f + 0.2f * i);
		}
		// A vertical background stroke down x = 0.5 crosses all four lines, so depth 0 must win
		// where they meet.
		click(a, R.id.background);
		stroke(a, 0.5f, 0.05f, 0.5f, 0.95f);
		click(a, R.id.next);

		// Each line is as thick as its brush (20, 40, 60, 80 pixels of the depth map).
		int rows = AppData.getInstance().getDepthMap().rows();
		for (int i = 0; i < 4; i++) {
			int n = 0;
			// Counts the rows in column x = 0.3 that hold this line's gray and lie within 0.1 of
			// its centre, allowing 2 rows either way.
			for (int y = 0; y < rows; y++)
				if (depth(0.3f, (float)y / rows) == grays[i] && Math.abs((float)y / rows - 0.15f - 0.2f * i) < 0.1f)
					n++;
			assertEquals(20 * (i + 1), n, 2);
		}
		assertEquals(0, depth(0.5f, 0.15f));
	}

	@Test
	public void switchToSmartAfterWarning() throws Exception
	{
		EditActivity a = open("manual").get();
		Dialog help = ShadowDialog.getLatestDialog();
		click(a, R.id.smart);
		// Declining keeps the manual tab, so the smart button is still present.
		assertTrue(answer(a, R.string.work_will_be_lost, false));
		assertNotNull(a.findViewById(R.id.smart));
		click(a, R.id.smart);
		assertTrue(answer(a, R.string.work_will_be_lost, true));
		// show lets the tab flip finish before the new tab's views are checked.
		show(a);
		assertNull(a.findViewById(R.id.smart));
		assertNotNull(a.findViewById(R.id.manual));
		// The new tab's first-time help shows after the flip.
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpPopup && ShadowDialog.getLatestDialog() != help);
	}
}
