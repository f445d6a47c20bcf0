/*
 * Exercises AppData's native image pipeline under Robolectric. A picture is saved as PNG and
 * loaded with setImage, and its depth map is set either by hand or by the stereo detector. It is
 * then rendered through the depth settings, blur, after effect and ambient effect, in that order,
 * as the effect screen does. Every test shares the single AppData instance, sets its public effect
 * fields before rendering, and checks sampled pixels of the result. The pictures are synthetic
 * (noise blocks, checkerboards, dots and coloured stripes), so the expected colours can be worked
 * out.
 */
package com.quamera.afterfocus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.quamera.afterfocus.data.AppData.EffectId;
import com.quamera.opencv.Mat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The native effects and the stereo detector, called as the effect screen and the save task call
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataTest
{
	/**
	 * The one AppData instance; its settings persist between renders within a test, so each test
	 * sets the fields it depends on.
	 */
	private final AppData m_data = AppData.getInstance();
	/**
	 * Every progress value the blur reported during the last render.
	 */
	private final List<Integer> m_progress = new ArrayList<>();

	private static String save(Bitmap bmp, String name) throws Exception
	{
		// Files go to the app cache; reusing a name overwrites the previous picture.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f))
		{
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	private static Bitmap noise(int w, int h, long seed)
	{
		// Seeded, so each call with the same seed draws the same picture.
		Random rnd = new Random(seed);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Blocks of 4 x 4 pixels in random colours leave no flat area, giving the stereo detector
		// texture to match everywhere.
		for (int y = 0; y < h; y += 4)
			for (int x = 0; x < w; x += 4)
				c.drawRect(x, y, x + 4, y + 4, paint(Color.rgb(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))));
		return b;
	}

	/** Loads bmp, sets the depth of rows [y0, y1) and columns [x0, x1) (image pixels) to 255. */
	private void load(Bitmap bmp, int x0, int y0, int x1, int y1) throws Exception
	{
		assertTrue(m_data.setImage(save(bmp, "img.png")));
		Mat d = m_data.getDepthMap();
		ByteBuffer buf = d.toByteBuffer();
		// The depth map is 3/2 the image's size each way, so image column 100 becomes depth column
		// 150; rows are cols() bytes apart, one byte per pixel.
		for (int y = y0 * 3 / 2; y < y1 * 3 / 2; y++)
			for (int x = x0 * 3 / 2; x < x1 * 3 / 2; x++)
				buf.put(y * d.cols() + x, (byte) 255);
	}

	/** The effect screen's pass (EffectActivity.applyEffect_main, applyEffect_post). */
	private Bitmap render(final boolean go)
	{
		Mat depth = new Mat();
		// Works on a copy, so applyDepthMapSettings leaves the loaded map as it was for the next
		// render.
		m_data.getDepthMap().copyTo(depth);
		m_data.applyDepthMapSettings(depth);
		m_progress.clear();
		// The callback records each progress value and answers go; an answer of false stops the
		// blur.
		Mat m = m_data.applyBlurEffect(depth, m_data.focusedDepth, m_data.getWidth(), m_data.getHeight(), false, new Effector.Callback() {
			public boolean onProgress(int progress)
			{
				m_progress.add(progress);
				return go;
			}
		});
		// A zero native pointer means the blur was stopped, which render reports as null.
		if (m.nativePtr == 0)
			return null;
		m_data.applyAfterEffect(m, depth);
		m_data.applyAmbientEffect(m);
		Bitmap bmp = Bitmap.createBitmap(m.cols(), m.rows(), Bitmap.Config.ARGB_8888);
		// The Mat's bytes are copied straight into an ARGB_8888 bitmap, so the pipeline output is
		// four bytes per pixel in that bitmap's layout.
		bmp.copyPixelsFromBuffer(m.toByteBuffer());
		m.dispose();
		depth.dispose();
		return bmp;
	}

	/** A 4 x 4 white dot at (200, 200) on black, all at depth 0, in focus at 255. */
	private Bitmap dot(EffectId blur, int sides, boolean bloom) throws Exception
	{
		Bitmap img = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		img.eraseColor(Color.BLACK);
		new Canvas(img).drawRect(198, 198, 202, 202, paint(Color.WHITE));
		load(img, 0, 0, 0, 0);
		m_data.blurEffect = blur;
		// Each call sets all four fields it varies, so the three calls in the bloom test do not
		// inherit each other's settings.
		m_data.blurKernelSizeRatio = 0.1f;
		m_data.apertureNumSides = sides;
		m_data.emphasizeBokeh = bloom;
		return render(true);
	}

	private static int g(Bitmap b, int x, int y)
	{
		// Green serves as brightness: the images it is used on are gray, black or white, where all
		// channels match.
		return Color.green(b.getPixel(x, y));
	}

	@Test
	public void lensBlurKeepsFocusedSquareSharp() throws Exception
	{
		// Squares of 2 x 2 pixels in black and white average to mid gray, about 128, once blurred.
		Bitmap img = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 400; y++)
			for (int x = 0; x < 400; x++)
				img.setPixel(x, y, (x / 2 + y / 2) % 2 == 0 ? Color.WHITE : Color.BLACK);
		load(img, 100, 100, 300, 300);
		m_data.blurKernelSizeRatio = 0.02f;
		Bitmap out = render(true);
		// Samples every 7th pixel; a 10-pixel band on each side of the in-focus square's edge is
		// skipped, where blur from outside can reach in.
		for (int y = 0; y < 400; y += 7)
			for (int x = 0; x < 400; x += 7)
				if (x >= 110 && x < 290 && y >= 110 && y < 290)
					assertEquals(img.getPixel(x, y), out.getPixel(x, y));
				else if (x < 90 || x >= 310 || y < 90 || y >= 310)
					assertTrue(x + "," + y + ": " + g(out, x, y), Math.abs(g(out, x, y) - 128) < 40);
		// Progress runs from 0 to 100, also when no depth is 255 away from the focus; a false
		// answer stops the blur.
		m_data.focusedDepth = 128;
		m_data.blurKernelSizeRatio = 0.05f;
		render(true);
		assertEquals(0, (int) m_progress.get(0));
		assertEquals(100, (int) m_progress.get(m_progress.size() - 1));
		// With go false, the first progress call answers false, so one value is recorded and
		// render returns null.
		assertEquals(null, render(false));
		assertEquals(1, m_progress.size());
	}

	@Test
	public void bloomedHighlightTakesApertureShape() throws Exception
	{
		Bitmap diamond = dot(EffectId.LensBlur, 4, true), circle = dot(EffectId.LensBlur, 0, true), plain = dot(EffectId.LensBlur, 0, false);
		// Four sides give a diamond: the point 16 pixels below the dot is lit while the diagonal
		// point (212, 212) stays dark. The circle lights both points, and without bloom the spot
		// stays dim.
		assertTrue(g(diamond, 200, 216) > 40 && g(diamond, 212, 212) < 5);
		assertTrue(g(circle, 200, 216) > 25 && g(circle, 212, 212) > 25);
		assertTrue(g(plain, 200, 216) < 8);
	}

	@Test
	public void motionBlurSmearsAlongOneAxis() throws Exception
	{
		Bitmap b = dot(EffectId.MotionBlur, 0, false);
		// Lit 16 pixels to the left and right but black 16 above and below, so the smear is
		// horizontal.
		assertTrue(g(b, 216, 200) > 15 && g(b, 184, 200) > 15);
		assertEquals(0, g(b, 200, 216));
		assertEquals(0, g(b, 200, 184));
	}

	private static int spread(int c)
	{
		return Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) - Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
	}

	@Test
	public void filtersGiveTheirNamedColours() throws Exception
	{
		// Stripes: dark, mid and light gray, and red; the top half in focus, the bottom far.
		Bitmap img = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// Each stripe is 100 pixels wide; samples at x = 50, 150, 250 and 350 fall in their
		// middles.
		int[] stripes = { Color.rgb(50, 50, 50), Color.rgb(136, 136, 136), Color.rgb(210, 210, 210), Color.rgb(200, 30, 10) };
		for (int i = 0; i < 4; i++)
			new Canvas(img).drawRect(i * 100, 0, i * 100 + 100, 400, paint(stripes[i]));
		// Depth 255 covers the top half only, so the samples on row 300 come from the blurred far
		// half.
		load(img, 0, 0, 400, 200);
		EffectId[] ids = { EffectId.None, EffectId.ColorMask, EffectId.GrayScale1, EffectId.GrayScale2, EffectId.Sepia1, EffectId.Sepia2, EffectId.CrossProcess1,
				EffectId.CrossProcess2, EffectId.Vintage, EffectId.Antique };
		Map<EffectId, int[]> out = new HashMap<>();
		Set<String> distinct = new HashSet<>();
		for (EffectId e : ids)
		{
			m_data.afterEffect = e;
			Bitmap b = render(true);
			// dark, mid, light, red in focus, red far
			int[] v = { b.getPixel(50, 100), b.getPixel(150, 100), b.getPixel(250, 100), b.getPixel(350, 100), b.getPixel(350, 300) };
			out.put(e, v);
			distinct.add(Arrays.toString(v));
		}
		// The five samples of each effect must differ from those of every other effect, so no two
		// effects produce the same colours.
		assertEquals(ids.length, distinct.size());
		int[] none = out.get(EffectId.None), mask = out.get(EffectId.ColorMask);
		// Colour mask keeps the in-focus red as it is without any effect and turns the far red
		// fully gray.
		assertTrue(mask[3] == none[3] && spread(mask[4]) == 0);
		int[] g1 = out.get(EffectId.GrayScale1), g2 = out.get(EffectId.GrayScale2);
		for (int k = 0; k < 5; k++)
			assertTrue(spread(g1[k]) == 0 && spread(g2[k]) == 0);
		// Red's luminance (0.299 R + 0.587 G + 0.114 B); through a red filter, with more contrast.
		assertEquals(78, Color.red(g1[3]), 3);
		// GrayScale2 makes red over 30 brighter than GrayScale1 does, and stretches the stripes:
		// 50 goes below 50 and 210 goes above 210.
		assertTrue(Color.red(g2[3]) > Color.red(g1[3]) + 30 && Color.red(g2[0]) < 50 && Color.red(g2[2]) > 210);
		for (EffectId e : new EffectId[] { EffectId.Sepia1, EffectId.Sepia2, EffectId.Antique, EffectId.Vintage })
		{
			int mid = out.get(e)[1];
			// Warm tones: on mid gray, red exceeds green and green exceeds blue.
			assertTrue(e.name(), Color.red(mid) > Color.green(mid) && Color.green(mid) > Color.blue(mid));
			assertTrue(e.name(), Color.red(out.get(e)[3]) > Color.blue(out.get(e)[3]) + 30);
		}
		int[] x1 = out.get(EffectId.CrossProcess1), x2 = out.get(EffectId.CrossProcess2);
		// CrossProcess1 pushes shadows towards blue and takes blue out of highlights;
		// CrossProcess2 tints mid gray so that green and blue both exceed red by more than 30.
		assertTrue(Color.blue(x1[0]) > Color.red(x1[0]) + 30 && Color.blue(x1[2]) < Color.green(x1[2]) - 30);
		assertTrue(Color.green(x2[1]) > Color.red(x2[1]) + 30 && Color.blue(x2[1]) > Color.red(x2[1]) + 30);
		// Vintage fades: lifted shadows, less colour; antique keeps even less, with low contrast.
		int[] vin = out.get(EffectId.Vintage), ant = out.get(EffectId.Antique);
		assertTrue(Color.green(vin[0]) > 60 && spread(vin[3]) < 140 && spread(ant[3]) < spread(vin[3]));
		assertTrue(Color.green(ant[2]) - Color.green(ant[0]) < 130);
		// The vignette darkens the corners only.
		m_data.afterEffect = EffectId.None;
		m_data.ambientEffect = EffectId.Vignette;
		Bitmap b = render(true);
		// The corner pixel is nearly black while a point near the centre stays bright.
		assertTrue(Color.green(b.getPixel(2, 2)) < 25 && Color.green(b.getPixel(190, 200)) > 130);
	}

	@Test
	public void cutoutFollowsTheFadedDepthMap() throws Exception
	{
		Bitmap img = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		img.eraseColor(Color.rgb(120, 120, 120));
		// Depth 255 covers only the top-left quarter.
		load(img, 0, 0, 200, 200);
		m_data.cutoutEffect = true;
		m_data.fadingBackground = true;
		Bitmap b = render(true);
		// The far top right is cut out (darkened); the bottom that fading brings near is kept.
		assertTrue(g(b, 300, 100) < 80);
		assertEquals(120, g(b, 300, 390), 3);
	}

	@Test
	public void unreadablePhotoLeavesNoOldImage() throws Exception
	{
		load(noise(40, 40, 1), 0, 0, 0, 0);
		// A failed load must also drop the picture that was loaded just before.
		assertFalse(m_data.setImage("/no/such/photo.png"));
		assertNull(m_data.getImage());
	}

	@Test
	public void stereoDetectorFindsTheNearerPatch() throws Exception
	{
		// Two textured patches over a textured background, shifted 8 and 24 pixels left in the
		// right shot; the background is not shifted.
		Bitmap near = noise(80, 80, 2), nearer = noise(80, 80, 3);
		// right starts as a copy, so the background matches exactly and only the patches move.
		Bitmap left = noise(400, 300, 1), right = left.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(left).drawBitmap(near, 60, 110, null);
		new Canvas(left).drawBitmap(nearer, 240, 110, null);
		new Canvas(right).drawBitmap(near, 52, 110, null);
		new Canvas(right).drawBitmap(nearer, 216, 110, null);
		assertTrue(m_data.setImage(save(left, "left.png")));
		m_data.setRightImage(save(right, "right.png"));
		m_data.detectDepthGC(25, 1);
		Mat d = m_data.getDepthMap();
		ByteBuffer buf = d.toByteBuffer();
		// Depth (row 60, column 300) is image (200, 40), the background above the patches; (225,
		// 150) is image (100, 150), inside the near patch; (225, 420) is image (280, 150), inside
		// the nearer one.
		int bg = buf.get(60 * d.cols() + 300) & 255, a = buf.get(225 * d.cols() + 150) & 255, b = buf.get(225 * d.cols() + 420) & 255;
		// Greater shift must give greater depth, with the nearer patch more than 50 above the near
		// one.
		assertTrue(bg + " " + a + " " + b, bg < a && a + 50 < b);
	}

	private static Paint paint(int c)
	{
		Paint p = new Paint();
		p.setColor(c);
		return p;
	}
}
