/*
 * Starts the edit screen from the title screen's album button, through a content provider that
 * tests register under the authority "album". It checks the mode popup and the stored mode, the
 * toasts for unreadable picks, what back does in each tab, and strokes that survive a saved and
 * restored state. The EditScreen helpers supply the photo, strokes, dialog answers and depth
 * readings; idle runs posted work after each step.
 */
package com.quamera.afterfocus;

import static com.quamera.afterfocus.EditScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.AttributeSet;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quamera.afterfocus.data.Prefs;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest
{
	/** The album's content provider: every row is the photo file at {@code path}. */
	public static class Album extends ContentProvider
	{
		/**
		 * Static, so the provider instance Robolectric creates and the test see the same path; it
		 * must be set before any query.
		 */
		static String path;
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			// Returns a single row holding the path, whatever the uri or selection.
			MatrixCursor c = new MatrixCursor(proj);
			c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String sel, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
	}

	/** Picks from the album through the title screen's button; returns the edit screen started. */
	private static Intent pick(TitleActivity title, Uri picked)
	{
		title.findViewById(R.id.load_album).performClick();
		// The album click starts a chooser; receiveResult hands it back RESULT_OK with the picked
		// uri, and idle lets the load finish. The result is the next started activity, null when
		// none was started.
		Intent chooser = shadowOf(title).getNextStartedActivity();
		shadowOf(title).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		return shadowOf(title).getNextStartedActivity();
	}

	@Test
	public void albumPhotoOpensEditScreenInChosenOrStoredMode() throws Exception
	{
		TitleActivity title = Robolectric.setupActivity(TitleActivity.class);
		// Storing "none" leaves the first pick with no stored mode, so the popup asks.
		Prefs.getInstance(title).setStringValue(Prefs.EDIT_METHOD, "none");
		Album.path = photo().getPath();
		Robolectric.buildContentProvider(Album.class).create("album");

		// No stored mode: the popup asks; manual is chosen and stored.
		assertNull(pick(title, Uri.fromFile(new File(Album.path))));
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.manual).performClick();
		((CheckBox)popup.findViewById(R.id.do_not_show_again)).setChecked(true);
		// The choice is stored because do-not-show-again was checked before next was pressed.
		popup.findViewById(R.id.next).performClick();
		idle();
		Intent edit = shadowOf(title).getNextStartedActivity();
		assertEquals("manual", edit.getStringExtra("mode"));
		EditActivity a = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
		assertNotNull(a.findViewById(R.id.smart));

		// The stored mode opens the edit screen at once; a content URI is resolved to the file.
		edit = pick(title, Uri.parse("content://album/images/1"));
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("manual", edit.getStringExtra("mode"));
	}

	@Test
	public void unreadablePickGivesImageNotValid() throws Exception
	{
		TitleActivity title = Robolectric.setupActivity(TitleActivity.class);
		File text = File.createTempFile("note", ".jpg");
		text.deleteOnExit();
		Files.write(text.toPath(), "not a photo".getBytes());
		// A text file named .jpg, a URI with no provider behind it and a result with no data each
		// give one toast, three in all.
		assertNull(pick(title, Uri.fromFile(text)));
		assertNull(pick(title, Uri.parse("content://nowhere/images/1")));
		assertNull(pick(title, null));
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(title.getString(R.string.image_not_valid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void canvasTakesTheImageSourceOfItsLayout()
	{
		// Builds a canvas whose attributes name a drawable as android:src, and checks the canvas
		// loads it.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/aperture").build();
		assertNotNull(new CanvasView(RuntimeEnvironment.getApplication(), attrs).getDrawable());
	}

	@Test
	public void backAsksBeforeGoingHome() throws Exception
	{
		EditActivity a = open("smart").get();
		a.onBackPressed();
		// answer reports whether the dialog showed the go-home message; no keeps the screen open.
		assertTrue(answer(a, R.string.go_home, false));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(answer(a, R.string.go_home, true));
		assertTrue(a.isFinishing());

		// Manual tab: back first closes the brush size bar.
		a = open("manual").get();
		// The brush size bar is opened; the first back removes it, so its size-1 button can no
		// longer be found.
		click(a, R.id.brush_size);
		a.onBackPressed();
		idle();
		assertNull(a.findViewById(R.id.brush_size_1));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(answer(a, R.string.go_home, true));
		assertTrue(a.isFinishing());
	}

	/** Saves the screen's state as a device does (through a Parcel) and starts it again. */
	private static EditActivity restart(ActivityController<EditActivity> ctl)
	{
		Bundle saved = new Bundle();
		// The state is saved before pause, stop and destroy, as on a device.
		ctl.saveInstanceState(saved).pause().stop().destroy();
		Parcel p = Parcel.obtain();
		// Writing and reading the Bundle through a Parcel requires every saved value to be
		// parcelable. setDataPosition(0) rewinds before reading, and the class loader lets the
		// screen's own classes be read back.
		saved.writeToParcel(p, 0);
		p.setDataPosition(0);
		Bundle restored = p.readBundle(EditActivity.class.getClassLoader());
		// The same intent keeps the mode extra for the new instance.
		return Robolectric.buildActivity(EditActivity.class, ctl.getIntent()).setup(restored).get();
	}

	@Test
	public void strokesSurviveRestart() throws Exception
	{
		ActivityController<EditActivity> ctl = open("smart");
		markBothHalves(ctl.get());
		EditActivity a = restart(ctl);
		click(a, R.id.next);
		// After the restart, next builds the depth map: the red half is foreground (255) and the
		// blue half background (0).
		assertEquals(255, depth(0.2f, 0.5f));
		assertEquals(0, depth(0.8f, 0.5f));

		ctl = open("manual");
		// In manual mode one horizontal stroke across the middle gives foreground at the centre
		// and background near the top.
		stroke(ctl.get(), 0.1f, 0.5f, 0.9f, 0.5f);
		a = restart(ctl);
		assertNotNull(a.findViewById(R.id.smart));
		click(a, R.id.next);
		assertEquals(255, depth(0.5f, 0.5f));
		assertEquals(0, depth(0.5f, 0.1f));
	}
}
