/*
 * Tests the settings screen, a preference list, by tapping its rows through the ListView,
 * answering the dialogs those rows open and then reading back what Prefs stored. The @Before
 * method deletes integer keys 0 to 7, so each test starts from defaults. The screen itself refers
 * to the same values by string preference keys. One test also opens EditActivity on each tab to
 * see whether first-time help appears, and it loads an image into AppData first.
 */
package com.quamera.afterfocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.Prefs;
import com.quamera.afterfocus.ui.HelpPopup;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
	private Prefs m_prefs;

	@Before
	public void clearPrefs()
	{
		m_prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
		// Each test then starts with none of these keys stored.
		m_prefs.deleteKeys(0, 1, 2, 3, 4, 5, 6, 7);
	}

	// Clicks the row of a preference in the settings list, as a tap does.
	private static void click(SettingsActivity a, String key)
	{
		// Finds the adapter row whose item is this very preference, by identity, and clicks it; if
		// no row matches, nothing is clicked.
		ListView lv = a.getListView();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) == a.findPreference(key))
				lv.performItemClick(null, i, ad.getItemId(i));
		// Idling lets the dialog or posted work the click started appear before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Picks an entry in the open list dialog.
	private static void pick(int index)
	{
		((AlertDialog)ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
		// Idling runs the preference's change handling before the test reads Prefs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void answer(int button)
	{
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		dlg.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sizeListsShowAndStoreInPrefs()
	{
		// Stored as an int, but the ListPreference shows it as the string "640".
		m_prefs.setIntValue(4, 640);
		SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
		ListPreference upload = (ListPreference)a.findPreference("upload_image_size");
		assertEquals("640", upload.getValue());
		click(a, "upload_image_size");
		// Index 2 of the upload list is 1024, which is stored as an int and also shown as the
		// string value.
		pick(2);
		assertEquals(1024, m_prefs.getIntValue(4));
		assertEquals("1024", upload.getValue());

		ListPreference save = (ListPreference)a.findPreference("save_image_size");
		// The default save size is 800, which is entry 1; the entries run 640, 800, 1024 and so on
		// up to 2048 at index 5.
		assertEquals("800", save.getValue());
		assertEquals("800 pixels", save.getEntries()[1].toString());
		assertEquals("1024 pixels - Pro Version", save.getEntries()[2].toString());
		assertEquals("2048 pixels - Pro Version", save.getEntries()[5].toString());
		click(a, "save_image_size");
		pick(0);
		// Index 0 is stored as 640.
		assertEquals(640, m_prefs.getIntValue(3));
		// free build: a pro size is stored as 800
		click(a, "save_image_size");
		pick(5);
		assertEquals(800, m_prefs.getIntValue(3));
	}

	@Test
	public void logOutAsksThenRemovesLogins()
	{
		// Login tokens go under keys 0, 1 and 2.
		for (int i = 0; i < 3; i++)
			m_prefs.setStringValue(i, "token" + i);
		SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
		click(a, "logout_share_site");
		TextView msg = (TextView)ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals(a.getString(R.string.want_remove_login_info), msg.getText().toString());
		// Declining leaves the tokens in place.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("token1", m_prefs.getStringValue(1));

		click(a, "logout_share_site");
		answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming removes all three and shows a confirmation toast.
		for (int i = 0; i < 3; i++)
			assertNull(m_prefs.getStringValue(i));
		assertEquals(a.getString(R.string.remove_login_info), ShadowToast.getTextOfLatestToast());
	}

	// The help the edit screen shows on start, or null.
	private static String helpOnTab(String mode)
	{
		// Clearing the dialog record stops a dialog from an earlier call being taken for this
		// screen's help; the page text, such as "1/6", is returned.
		ShadowDialog.reset();
		Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("mode", mode)).setup();
		Dialog d = ShadowDialog.getLatestDialog();
		return (d instanceof HelpPopup) ? ((TextView)d.findViewById(R.id.page_no)).getText().toString() : null;
	}

	@Test
	public void showHelpAgainAsksThenTabsShowHelp() throws Exception
	{
		// A small blue JPEG is loaded into AppData before any edit screen is opened.
		Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		new Canvas(bmp).drawColor(Color.BLUE);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
		try (FileOutputStream os = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		assertTrue(AppData.getInstance().setImage(f.getAbsolutePath()));
		// With both help flags off, neither tab shows help when it starts.
		m_prefs.setBooleanValue(5, false);
		m_prefs.setBooleanValue(6, false);
		assertNull(helpOnTab("smart"));
		assertNull(helpOnTab("manual"));

		SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
		click(a, "show_help_again");
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Declining leaves the help flag off.
		assertFalse(m_prefs.getBooleanValue(5));
		click(a, "show_help_again");
		answer(DialogInterface.BUTTON_POSITIVE);
		// After confirming, the smart help opens on page 1 of 6 and the manual help on page 1 of
		// 2.
		assertEquals("1/6", helpOnTab("smart"));
		assertEquals("1/2", helpOnTab("manual"));
	}

	@Test
	public void productInfoShowsVersionAndOpensLink()
	{
		SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals("AfterFocus for Android version 1.0\nCopyright Example Inc",
				a.findPreference("product_info").getSummary().toString());
		// Tapping the row starts a VIEW intent with the product page as its data.
		click(a, "product_info");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://vendor.example/product", i.getDataString());
	}

	@Test
	public void editModeRadioShowsAndStoresMethod()
	{
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		// Window focus is given before the radio group is read; the checks below expect the group
		// to be set by then.
		c.windowFocusChanged(true);
		RadioGroup group = (RadioGroup)c.get().findViewById(R.id.edit_mode);
		// nothing stored yet: smart is shown, and showing it stores nothing
		assertEquals(R.id.smart, group.getCheckedRadioButtonId());
		// The stored value stays "none" until a button is pressed.
		assertEquals("none", m_prefs.getStringValue(7));
		group.findViewById(R.id.manual).performClick();
		assertEquals("manual", m_prefs.getStringValue(7));

		// A fresh screen reads the stored "manual" back into the group.
		c = Robolectric.buildActivity(SettingsActivity.class).setup();
		c.windowFocusChanged(true);
		group = (RadioGroup)c.get().findViewById(R.id.edit_mode);
		assertEquals(R.id.manual, group.getCheckedRadioButtonId());
		group.findViewById(R.id.smart).performClick();
		assertEquals("smart", m_prefs.getStringValue(7));
	}
}
