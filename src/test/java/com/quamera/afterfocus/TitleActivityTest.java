/*
 * Robolectric checks of the title screen: the settings button must start SettingsActivity, and in
 * a free build the two-photo button only shows the pro-only toast and starts nothing.
 */
package com.quamera.afterfocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest
{
	@Test
	public void settingsButtonOpensSettings()
	{
		TitleActivity activity = Robolectric.setupActivity(TitleActivity.class);
		activity.findViewById(R.id.settings).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		// Building SettingsActivity from the captured intent makes the test fail if that screen
		// cannot start from what the title screen sent.
		Robolectric.buildActivity(SettingsActivity.class, next).setup();
	}

	@Test
	public void freeBuildTwoPhotosShowsProOnly()
	{
		TitleActivity activity = Robolectric.setupActivity(TitleActivity.class);
		activity.findViewById(R.id.take_two_photos).performClick();
		assertEquals(activity.getString(R.string.pro_only), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
