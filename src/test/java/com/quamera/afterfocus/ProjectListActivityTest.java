/*
 * Tests the saved-project list by writing project files directly into the project folder and then
 * opening the list under Robolectric. Each project is a JSON .afp file that names its .img and its
 * mode, and optionally a .sel selection, plus a solid-colour .tmb thumbnail. Because each
 * thumbnail is one colour, a test can tell pages apart from the thumbnail's centre pixel. Static
 * helpers build pictures, open the cut tool from a chosen page and answer dialogs. The @Before
 * method removes the folder, so each test starts with no projects.
 */
package com.quamera.afterfocus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.quamera.afterfocus.data.Prefs;

@RunWith(RobolectricTestRunner.class)
public class ProjectListActivityTest
{
	/** No project folder: each test makes its own. */
	@Before
	public void removeFolder()
	{
		// dir() creates the folder first, so the listing works even when it was missing; the files
		// go first and then the now-empty folder.
		File dir = dir();
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	static File dir()
	{
		// The folder path comes from Prefs.getDirectory("Project").
		File dir = new File(Prefs.getInstance(RuntimeEnvironment.getApplication()).getDirectory("Project"));
		// Every helper that calls dir() recreates the folder, and emptyOrMissingFolder relies on
		// this.
		dir.mkdirs();
		return dir;
	}

	/** A 400x300 picture: a red square (150..250, 100..200) on green, or 2-px black and white stripes. */
	static Bitmap picture(boolean stripes)
	{
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		Paint p = new Paint();
		// Either white with black bars, or the green 0xff00c000 with the red square drawn below.
		c.drawColor(stripes ? 0xffffffff : 0xff00c000);
		p.setColor(stripes ? 0xff000000 : 0xffff0000);
		if (!stripes)
			c.drawRect(150, 100, 250, 200, p);
		// Bars start at x = 0, 4, ..., 396 and are each 2 px wide, giving 100 black bars.
		for (int x = 0; stripes && x < 400; x += 4)
			c.drawRect(x, 0, x + 2, 300, p);
		return bmp;
	}

	/** A saved selection of the left half (white). */
	static Bitmap leftHalf()
	{
		Bitmap sel = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(sel);
		// Only x 0..200 is painted; a new bitmap starts fully transparent, so the right half stays
		// 0.
		c.clipRect(0, 0, 200, 300);
		c.drawColor(0xffffffff);
		return sel;
	}

	static void save(Bitmap bmp, File file) throws Exception
	{
		try (FileOutputStream os = new FileOutputStream(file)) {
			// PNG is lossless, so exact colours such as the thumbnail colour read back unchanged.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}

	/** Makes project name (.afp, .tmb in colour tmb, .img) by hand; a selection is saved as name.sel. */
	static void project(String name, String mode, Bitmap img, Bitmap selection, int tmb) throws Exception
	{
		File dir = dir();
		// Names are inserted into the JSON as they are; the selection_file key appears only when a
		// selection is given.
		String json = "{\"image_file\":\"" + name + ".img\",\"mode\":\"" + mode + "\"" + (selection == null ? "" : ",\"selection_file\":\"" + name + ".sel\"") + "}";
		try (FileOutputStream os = new FileOutputStream(new File(dir, name + ".afp"))) {
			os.write(json.getBytes("UTF-8"));
		}
		// The 100x75 thumbnail is one colour, so the centre pixel that thumbColor reads equals
		// tmb.
		Bitmap thumb = Bitmap.createBitmap(100, 75, Bitmap.Config.ARGB_8888);
		thumb.eraseColor(tmb);
		save(thumb, new File(dir, name + ".tmb"));
		// A null img writes no .img file, which the missing-image test relies on.
		if (img != null)
			save(img, new File(dir, name + ".img"));
		if (selection != null)
			save(selection, new File(dir, name + ".sel"));
	}

	/** Opens the list, pages to page and chooses Edit: the cut tool started as the list starts it. */
	static CutToolActivity edit(int page)
	{
		ProjectListActivity list = Robolectric.setupActivity(ProjectListActivity.class);
		// Moves the pager to the requested page before Edit acts on the current project.
		list.pager.setCurrentItem(page, true);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
		// The intent the Edit item started is replayed to build the cut tool as the list would
		// have started it.
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(CutToolActivity.class, intent).setup().get();
	}

	/** Presses a button of the dialog shown last. */
	static void answer(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets the button's handler run on the main looper.
		ShadowLooper.idleMainLooper();
	}

	static String text(ProjectListActivity list, int id)
	{
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	static int thumbColor(ProjectListActivity list)
	{
		// Reads the centre pixel of the pager's first child; tests expect it to show the current
		// page's thumbnail.
		Bitmap bmp = ((BitmapDrawable) ((ImageView) list.pager.getChildAt(0)).getDrawable()).getBitmap();
		return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
	}

	@Test
	public void twoProjectsListNewestFirstAndPage() throws Exception
	{
		project("20240101", "smart", picture(false), null, 0xffff0000);
		project("20240202", "smart", picture(false), null, 0xff0000ff);
		ProjectListActivity list = Robolectric.setupActivity(ProjectListActivity.class);
		// Two projects give two pages, with the first one shown.
		assertEquals("1 2", text(list, R.id.cur_page) + " " + text(list, R.id.total_page));
		// The project written second (blue) is on page 1, and the first (red) is on page 2.
		assertEquals(0xff0000ff, thumbColor(list));
		list.pager.setCurrentItem(1, true);
		assertEquals("2 2", text(list, R.id.cur_page) + " " + text(list, R.id.total_page));
		assertEquals(0xffff0000, thumbColor(list));
	}

	@Test
	public void editOpensCutToolInSavedMode() throws Exception
	{
		project("a", "smart", picture(false), null, 0xff000000);
		project("b", "manual", picture(false), leftHalf(), 0xff000000);
		// Page 1 is "a" in smart mode and page 0 is "b" in manual mode, the newest first.
		CutToolActivity smart = edit(1);
		assertEquals(AnalysisMode.Smart, smart.mode);
		CutToolActivity manual = edit(0);
		assertEquals(AnalysisMode.Manual, manual.mode);
		// The saved left half is selected (tinted blue), the right half is not.
		Bitmap work = manual.editor.workBitmap;
		// Blue above 100 at (50, 50) marks the left half as selected, while (350, 50) keeps the
		// green 0xff00c000 untinted.
		assertTrue(Color.blue(work.getPixel(50, 50)) > 100);
		assertEquals(0xff00c000, work.getPixel(350, 50));
	}

	@Test
	public void missingImageGivesDialogWhoseOkCloses() throws Exception
	{
		project("gone", "smart", null, null, 0xff000000);
		CutToolActivity tool = edit(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message names the missing image file.
		assertEquals(tool.getString(R.string.cannot_read_image_file, "gone.img"), shadowOf(dialog).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(tool.isFinishing());
	}

	@Test
	public void deleteAfterConfirmRemovesFilesAndPage() throws Exception
	{
		project("p1", "smart", picture(false), null, 0xffff0000);
		project("p2", "smart", picture(false), null, 0xff0000ff);
		ProjectListActivity list = Robolectric.setupActivity(ProjectListActivity.class);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
		// Declining leaves every file of the current project in place.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File(dir(), "p2.afp").exists());
		list.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
		// Confirming deletes the project on page 0, which is p2.
		answer(DialogInterface.BUTTON_POSITIVE);
		// Only these three files are checked because p2 was written with no selection.
		for (String ext : new String[] { ".afp", ".tmb", ".img" })
			assertFalse(new File(dir(), "p2" + ext).exists());
		// One page is left, showing p1's red thumbnail.
		assertEquals("1 1", text(list, R.id.cur_page) + " " + text(list, R.id.total_page));
		assertEquals(0xffff0000, thumbColor(list));
	}

	@Test
	public void emptyOrMissingFolder()
	{
		// After @Before the folder no longer exists, so the list shows a toast and finishes.
		ProjectListActivity list = Robolectric.setupActivity(ProjectListActivity.class);
		assertTrue(list.isFinishing());
		assertEquals(list.getString(R.string.cannot_access_project_dir), ShadowToast.getTextOfLatestToast());
		// Recreates the folder, this time empty.
		dir();
		list = Robolectric.setupActivity(ProjectListActivity.class);
		// The third child of the content view holds the empty-list message.
		TextView empty = (TextView) ((android.view.ViewGroup) list.findViewById(R.id.content)).getChildAt(2);
		assertEquals(list.getString(R.string.empty_project), empty.getText().toString());
	}
}
