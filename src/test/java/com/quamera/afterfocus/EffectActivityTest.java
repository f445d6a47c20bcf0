/*
 * Drives the effect screen under Robolectric while holding its background work in a queue, so a
 * test can see the preview both before and after a pass. setUp writes a synthetic JPEG and loads
 * it into the shared AppData singleton. It then paints a near region into the depth map, starts
 * the activity and drains the queue. Tests click toolbar buttons and compare preview pixel arrays:
 * click checks whether a button started a full pass, which is queued, or a post pass, which is
 * drawn at once. The save and share tests answer dialogs, then check the JPEG that was written by
 * reading only its header.
 */
package com.quamera.afterfocus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.Prefs;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest
{
	/**
	 * Tasks handed to the AsyncTask executor wait here until runPasses runs them, so a test can
	 * inspect state between a click and the result of its pass.
	 */
	private final List<Runnable> m_background = new ArrayList<Runnable>();
	private AppData m_appData;
	private EffectActivity m_act;

	/**
	 * A 1000x600 photo (blue ground with white highlights, a striped subject in the middle) and a
	 * depth map painted near (255, the focused depth) on the subject, far (0) elsewhere.
	 */
	@Before
	public void setUp() throws Exception
	{
		// Must come before the activity is set up, so that even the first pass it starts is queued
		// in m_background.
		ShadowPausedAsyncTask.overrideExecutor(m_background::add);
		Bitmap photo = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(photo);
		c.drawColor(Color.rgb(40, 90, 160));
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		// Ten white highlights along y = 80, centred at x = 50, 150, ..., 950.
		for (int x = 50; x < 1000; x += 100)
			c.drawCircle(x, 80, 15, p);
		// Twenty 20-px stripes cover x 300..700; 300 % 40 is 20, so the first stripe is yellow,
		// and red and yellow then alternate.
		for (int x = 300; x < 700; x += 20) {
			p.setColor(x % 40 == 0 ? Color.RED : Color.YELLOW);
			c.drawRect(x, 150, x + 20, 540, p);
		}
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream os = new FileOutputStream(f)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, os);
		}
		// Clears both size settings, so save and share use their defaults unless a test stores a
		// size.
		Prefs.getInstance(RuntimeEnvironment.getApplication()).deleteKeys(Prefs.SAVE_IMAGE_SIZE, Prefs.UPLOAD_IMAGE_SIZE);
		m_appData = AppData.getInstance();
		assertTrue(m_appData.setImage(f.getPath()));
		int w = m_appData.getDepthMap().cols(), h = m_appData.getDepthMap().rows();
		// The buffer is written with absolute puts at y * w + x, which treats the map as one byte
		// per pixel, row after row.
		ByteBuffer depth = m_appData.getDepthMap().toByteBuffer();
		// Rows h/4 up to 9h/10 and columns 3w/10 up to 7w/10; for a 1000x600 map that is y
		// 150..539 and x 300..699, the striped subject.
		for (int y = h / 4; y < h * 9 / 10; y++)
			for (int x = w * 3 / 10; x < w * 7 / 10; x++)
				depth.put(y * w + x, (byte) 255);
		// setupActivity runs create, start and resume; the first pass it starts is only queued.
		m_act = Robolectric.setupActivity(EffectActivity.class);
		runPasses();
	}

	/**
	 * Runs queued tasks one at a time in FIFO order and idles the main looper after each, so
	 * completion callbacks run, along with any task they queue, before the next task; it loops
	 * until the queue is empty, so follow-up passes are drained too.
	 */
	private void runPasses()
	{
		while (!m_background.isEmpty()) {
			m_background.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Copies the canvas bitmap row by row into an ARGB array so that previews can be compared with
	 * Arrays.equals; the cast fails unless the canvas drawable is a BitmapDrawable.
	 */
	private int[] preview()
	{
		Bitmap bmp = ((BitmapDrawable) ((ImageView) m_act.findViewById(R.id.canvas)).getDrawable()).getBitmap();
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return px;
	}

	/**
	 * Clicks the button and returns the new preview. A full pass leaves the preview as it is until
	 * its background work has run; the post pass changes it at once.
	 */
	private int[] click(int id, boolean fullPass)
	{
		int[] before = preview();
		m_act.findViewById(id).performClick();
		// A full pass must have queued work; a post pass must have queued none.
		assertEquals(fullPass, !m_background.isEmpty());
		// An unchanged preview right after the click is expected only when the work is still
		// queued.
		assertEquals(fullPass, Arrays.equals(before, preview()));
		runPasses();
		int[] after = preview();
		// Whichever kind of pass ran, the button must change what is shown once all the work is
		// done.
		assertFalse(Arrays.equals(before, after));
		return after;
	}

	/** Answers the MessageBox shown last (its buttons report through the main looper). */
	private void answer(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets the button's handler, posted to the main looper, run before the test
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * inJustDecodeBounds reads only the header, so no pixels are decoded; the MIME type and both
	 * dimensions must match.
	 */
	private static void assertJpegSize(String path, int width, int height)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		assertEquals("image/jpeg", opt.outMimeType);
		assertEquals(width, opt.outWidth);
		assertEquals(height, opt.outHeight);
	}

	/**
	 * Moves the main looper clock on by 500 ms, so delayed work such as a sub-toolbar fade-out
	 * completes; tests then expect the frame to hold one child again.
	 */
	private void fadeOut()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Tests expect this frame to hold one child normally and two while a sub-toolbar is open.
	 */
	private FrameLayout frame()
	{
		return (FrameLayout) m_act.findViewById(R.id.frame);
	}

	@Test
	public void blurChoicesAndSeekBarEndRerunFullPass()
	{
		// Lens blur is the starting choice, so this preview is the lens-blur result.
		int[] lens = preview();
		m_act.findViewById(R.id.blur).performClick();
		assertTrue(((CheckBox) m_act.findViewById(R.id.lens_blur)).isChecked());
		click(R.id.motion_blur, true);
		assertEquals(AppData.EffectId.MotionBlur, m_appData.blurEffect);
		assertFalse(((CheckBox) m_act.findViewById(R.id.lens_blur)).isChecked());
		// Switching back must reproduce the first preview exactly, so the same settings must give
		// the same pixels.
		assertArrayEquals(lens, click(R.id.lens_blur, true));

		SeekBar seekBar = (SeekBar) m_act.findViewById(R.id.blur_seekbar);
		// The bar starts at progress 47.
		assertEquals(47, seekBar.getProgress());
		long t = SystemClock.uptimeMillis();
		// A touch at the bar's right edge moves progress to its maximum of 100, which must map to
		// a kernel size ratio of 0.02.
		float x = seekBar.getWidth() - 1, y = seekBar.getHeight() / 2f;
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(100, seekBar.getProgress());
		assertEquals(0.02f, m_appData.blurKernelSizeRatio, 1e-6f);
		// Releasing the bar must have queued a full pass.
		assertFalse(m_background.isEmpty());
		runPasses();
		assertFalse(Arrays.equals(lens, preview()));
	}

	@Test
	public void eachApertureRerunsFullPassAndClosesItsToolbar()
	{
		int[] circle = preview();
		// Parallel arrays: the expected number of sides for each button, where 0 stands for the
		// circle.
		int[] ids = { R.id.aperture_4, R.id.aperture_5, R.id.aperture_6, R.id.aperture_8, R.id.aperture_circle };
		int[] sides = { 4, 5, 6, 8, 0 };
		int[] last = null;
		for (int i = 0; i < ids.length; i++) {
			// The toolbar is reopened on each round, because choosing a shape closes it.
			m_act.findViewById(R.id.aperture).performClick();
			last = click(ids[i], true);
			assertEquals(sides[i], m_appData.apertureNumSides);
			fadeOut();
			assertEquals(1, frame().getChildCount());
		}
		// Ending on the circle must restore the preview from setUp, so the starting aperture is
		// the circle.
		assertArrayEquals(circle, last);
	}

	@Test
	public void fadingBackgroundTogglesWithFullPass()
	{
		int[] plain = preview();
		click(R.id.fading_bg, true);
		assertTrue(m_appData.fadingBackground);
		assertTrue(m_act.findViewById(R.id.fading_bg).isSelected());
		// Turning the fading background off again must give back the plain preview exactly.
		assertArrayEquals(plain, click(R.id.fading_bg, true));
		assertFalse(m_act.findViewById(R.id.fading_bg).isSelected());
	}

	@Test
	public void eachFilterGetsThumbnailAndChangesPreviewByPostPass()
	{
		int[] none = preview();
		m_act.findViewById(R.id.filter).performClick();
		ViewGroup group = (ViewGroup) m_act.findViewById(R.id.button_group);
		assertEquals(10, group.getChildCount());
		List<int[]> previews = new ArrayList<int[]>(), thumbs = new ArrayList<int[]>();
		// Visits children 1..9 and then 0 (i % 10), so the first child, which selects no filter,
		// is clicked last and leaves the unfiltered preview checked below.
		for (int i = 1; i <= group.getChildCount(); i++) {
			Button btn = (Button) group.getChildAt(i % group.getChildCount());
			// Index 1 of getCompoundDrawables is the top drawable, which holds the filter's
			// thumbnail.
			Bitmap thumb = ((BitmapDrawable) btn.getCompoundDrawables()[1]).getBitmap();
			int[] px = new int[thumb.getWidth() * thumb.getHeight()];
			thumb.getPixels(px, 0, thumb.getWidth(), 0, 0, thumb.getWidth(), thumb.getHeight());
			thumbs.add(px);
			previews.add(click(btn.getId(), false));
			assertTrue(btn.isSelected());
		}
		assertEquals(AppData.EffectId.None, m_appData.afterEffect);
		assertArrayEquals(none, previews.get(9));
		// Each of the 45 pairs among the ten filters must differ in both preview and thumbnail.
		for (int i = 0; i < 10; i++)
			for (int j = i + 1; j < 10; j++) {
				assertFalse(Arrays.equals(previews.get(i), previews.get(j)));
				assertFalse(Arrays.equals(thumbs.get(i), thumbs.get(j)));
			}
	}

	@Test
	public void secondFiltersToggleWithTheirPasses()
	{
		m_act.findViewById(R.id.filter_2).performClick();
		// Vignette and sticker redraw at once with a post pass; bokeh and sharpen need a full
		// pass.
		click(R.id.vignette, false);
		assertEquals(AppData.EffectId.Vignette, m_appData.ambientEffect);
		click(R.id.bokeh, true);
		assertTrue(m_appData.emphasizeBokeh);
		click(R.id.sticker, false);
		assertTrue(m_appData.cutoutEffect);
		click(R.id.sharpen, true);
		assertTrue(m_appData.sharpen);
		// All four options stay selected together, so they toggle independently.
		for (int id : new int[] { R.id.vignette, R.id.bokeh, R.id.sticker, R.id.sharpen })
			assertTrue(m_act.findViewById(id).isSelected());
		click(R.id.vignette, false);
		assertEquals(AppData.EffectId.None, m_appData.ambientEffect);
		assertFalse(m_act.findViewById(R.id.vignette).isSelected());
	}

	@Test
	public void saveAfterConfirmWritesJpegAtSaveSize()
	{
		// Save reads the save size (800 in the free build), not the upload size.
		Prefs.getInstance(m_act).setIntValue(Prefs.UPLOAD_IMAGE_SIZE, 640);
		// The first Save is declined, so nothing may be queued.
		m_act.findViewById(R.id.save).performClick();
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(m_background.isEmpty());
		m_act.findViewById(R.id.save).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		runPasses();
		// 800 bounds the long side, so 1000x600 becomes 800x480 at the same 5:3 ratio; the 640
		// upload size stored above plays no part.
		assertJpegSize(Prefs.getInstance(m_act).getLastPreparedFile().getPath(), 800, 480);
	}

	@Test
	public void exportStartsChooserWithTheJpeg()
	{
		// Share opens the site toolbar; email then prepares the file and starts a chooser.
		m_act.findViewById(R.id.share).performClick();
		m_act.findViewById(R.id.email).performClick();
		runPasses();
		Intent chooser = shadowOf(m_act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, which carries the file as EXTRA_STREAM; raising the
		// short side from 480 to 612 scales by 1.275, so 800 becomes 1020.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(Prefs.getInstance(m_act).getLastPreparedFile().getPath(), stream.getPath());
		// 800 x 480 at the upload size, then the short side is raised to 612.
		assertJpegSize(stream.getPath(), 1020, 612);
	}

	@Test
	public void siteButtonsStartWebShareWithSiteAndFile()
	{
		// Upload size 640 bounds the long side: 1000x600 becomes 640x384, and unlike the email
		// export the short side is not raised to 612.
		Prefs.getInstance(m_act).setIntValue(Prefs.UPLOAD_IMAGE_SIZE, 640);
		m_act.findViewById(R.id.share).performClick();
		// Sites are numbered from 1 in this order, so the site extra is checked against i + 1.
		int[] ids = { R.id.facebook, R.id.twitter, R.id.flickr, R.id.picasa };
		for (int i = 0; i < ids.length; i++) {
			m_act.findViewById(ids[i]).performClick();
			// Each site button prepares its file in the background before starting
			// WebShareActivity.
			runPasses();
			Intent next = shadowOf(m_act).getNextStartedActivity();
			assertEquals(WebShareActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(i + 1, next.getIntExtra("site", 0));
			String path = next.getStringExtra("image_path");
			assertEquals(Prefs.getInstance(m_act).getLastPreparedFile().getPath(), path);
			assertJpegSize(path, 640, 384);
		}
	}

	@Test
	public void closingBeforeItsPassesEndReleasesAfterThem()
	{
		// Before the first pass, then during a later one.
		Robolectric.buildActivity(EffectActivity.class).setup().destroy();
		// Draining after destroy runs the first pass and its callbacks with the activity gone; the
		// test passes only if nothing throws.
		runPasses();
		ActivityController<EffectActivity> c = Robolectric.buildActivity(EffectActivity.class).setup();
		runPasses();
		c.get().findViewById(R.id.aperture).performClick();
		// Choosing an aperture queues a full pass, and the activity is destroyed while that pass
		// still waits.
		c.get().findViewById(R.id.aperture_5).performClick();
		c.destroy();
		runPasses();
	}

	@Test
	public void homeAfterConfirmFinishesAlso()
	{
		// Declining keeps the screen open; confirming finishes it with RESULT_OK_FINISH_ALSO, a
		// code that SmartEditTabTest shows also closes the edit screen.
		m_act.findViewById(R.id.home).performClick();
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(m_act.isFinishing());
		m_act.findViewById(R.id.home).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(m_act.isFinishing());
		assertEquals(EditActivity.RESULT_OK_FINISH_ALSO, shadowOf(m_act).getResultCode());
	}

	@Test
	public void backButtonReturnsOk()
	{
		m_act.findViewById(R.id.back).performClick();
		assertTrue(m_act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(m_act).getResultCode());
	}

	@Test
	public void settingsOpensSettings()
	{
		m_act.findViewById(R.id.settings).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(m_act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backWithSubToolbarOnlyClosesIt()
	{
		// Opening the blur toolbar adds a second child to the frame.
		m_act.findViewById(R.id.blur).performClick();
		assertEquals(2, frame().getChildCount());
		// The first back press only fades the sub-toolbar out; the second one finishes the
		// activity.
		m_act.onBackPressed();
		fadeOut();
		assertFalse(m_act.isFinishing());
		assertEquals(1, frame().getChildCount());
		m_act.onBackPressed();
		assertTrue(m_act.isFinishing());
	}
}
