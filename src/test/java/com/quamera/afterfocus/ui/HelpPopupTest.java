/*
 * Exercises the help popup: show() resets the dialog shadow, asks HelpPopup for a popup, idles the
 * main looper and keeps the latest dialog in m_dlg, which click(), dismiss() and assertPage() then
 * act on, so show() must come first. The tests cover paging by buttons and touch, when the "do not
 * show again" box is offered, what keys 5 and 6 hold after dismissal, and the video launch.
 */
package com.quamera.afterfocus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.quamera.afterfocus.R;
import com.quamera.afterfocus.data.Prefs;
import com.quamera.ui.VideoPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpPopupTest
{
	private Activity m_activity;
	private Dialog m_dlg;

	@Before
	public void setUp()
	{
		m_activity = Robolectric.setupActivity(Activity.class);
		// Clears keys 5 and 6, which the tests read back, so values stored by another test cannot
		// affect the asserts.
		Prefs.getInstance(m_activity).deleteKeys(5, 6);
	}

	private Dialog show(int type, boolean force)
	{
		// Without the reset, getLatestDialog would still return an earlier dialog when no popup is
		// shown, so the null assert could not hold.
		ShadowDialog.reset();
		HelpPopup.showHelpPopupIfNeeded(m_activity, type, force);
		shadowOf(Looper.getMainLooper()).idle();
		return m_dlg = ShadowDialog.getLatestDialog();
	}

	private void click(int id)
	{
		m_dlg.findViewById(id).performClick();
	}

	private void dismiss()
	{
		m_dlg.dismiss();
		// Dialog delivers its dismiss callback as a main-looper message, so idling lets any
		// dismiss listener run before the preference asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Checks the page number, back/next enablement and whether "do not show again" is offered.
	private void assertPage(String pageNo, boolean back, boolean next, boolean offer)
	{
		assertEquals(pageNo, ((TextView)m_dlg.findViewById(R.id.page_no)).getText().toString());
		assertEquals(back, m_dlg.findViewById(R.id.back).isEnabled());
		assertEquals(next, m_dlg.findViewById(R.id.next).isEnabled());
		assertEquals(offer, m_dlg.findViewById(R.id.do_not_show_again).getVisibility() == View.VISIBLE);
	}

	@Test
	public void pagesByButtonsAndTouch()
	{
		show(HelpPopup.HELP_SMART, false);
		assertPage("1/6", false, true, false);
		click(R.id.back);
		assertPage("1/6", false, true, false);
		click(R.id.next);
		assertPage("2/6", true, true, false);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN on the root view acts like next: 2/6 becomes 3/6.
		m_dlg.findViewById(R.id.root_view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertPage("3/6", true, true, false);
		click(R.id.back);
		assertPage("2/6", true, true, false);
		// From 2/6 four clicks reach 6/6 and the fifth stays there; the box shows on 6/6 and hides
		// again at 5/6.
		for (int i = 0; i < 5; i++)
			click(R.id.next);
		assertPage("6/6", true, false, true);
		click(R.id.back);
		assertPage("5/6", true, true, false);

		// the manual help has two pages and no video
		show(HelpPopup.HELP_MANUAL, false);
		assertPage("1/2", false, true, false);
		assertEquals(View.GONE, m_dlg.findViewById(R.id.video).getVisibility());
		click(R.id.next);
		assertPage("2/2", true, false, true);
	}

	@Test
	public void doNotShowAgainOnlyWhenNotForced()
	{
		show(HelpPopup.HELP_MANUAL, true);
		click(R.id.next);
		assertPage("2/2", true, false, false);
		dismiss();
		assertTrue(Prefs.getInstance(m_activity).getBooleanValue(6));

		show(HelpPopup.HELP_MANUAL, false);
		click(R.id.next);
		((CheckBox)m_dlg.findViewById(R.id.do_not_show_again)).setChecked(true);
		dismiss();
		assertFalse(Prefs.getInstance(m_activity).getBooleanValue(6));
		assertNull(show(HelpPopup.HELP_MANUAL, false));
		assertTrue(Prefs.getInstance(m_activity).getBooleanValue(5));
		show(HelpPopup.HELP_MANUAL, true);
		assertPage("1/2", false, true, false);
	}

	@Test
	public void videoButtonOpensPlayer()
	{
		show(HelpPopup.HELP_SMART, false);
		click(R.id.video);
		Intent i = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("android.resource://com.quamera.afterfocus/" + R.raw.smart, i.getStringExtra("uri"));
	}
}
