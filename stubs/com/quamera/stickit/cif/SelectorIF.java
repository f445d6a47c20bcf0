// Stand-in for com.quamera.stickit.cif.SelectorIF, the maker's native selection library (not
// served anywhere): the cut tool's brush selection, done in plain Java. Smart mode segments the
// image from the painted marks (foreground / mid / background) with a seeded watershed on colour
// difference over a scaled-down copy; manual mode paints the mask with the brush. Pixels move
// through int buffers (Bitmap.getPixels / setPixels); selections handed across are 8-bit
// com.quamera.opencv.Mat pointers (255 selected, 0 not).
package com.quamera.stickit.cif;

import android.graphics.Bitmap;

import com.quamera.opencv.Mat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.PriorityQueue;

public class SelectorIF {
	private static final HashMap<Long, SelectorIF> selectors = new HashMap<Long, SelectorIF>();
	private static long nextHandle = 1;

	private static final int GRID = 400;		// longer side of the segmentation grid
	private static final int UNDO_DEPTH = 10;
	private static final int SELECTION_ONLY_FILL = 0xff808080;
	private static final int[] MARK_COLORS = { 0, 0xff00ff00, 0xffffff00, 0xffff0000 };
	private static final int[] LABEL_VALUES = { 0, 255, 128, 0 };	// label 1 fg, 2 mid, 3 bg

	private final int w, h, gw, gh;
	private final boolean smart;
	private final int[] src;		// source image, ARGB
	private final int[] gridColor;	// mean colour of each grid cell
	private final byte[] mask;		// the selection
	private final byte[] base;		// initial selection, kept in smart mode where no mark decides
	private final byte[] marks;		// smart mode: label per grid cell, 0 = none
	private final byte[] forced;	// smart mode: foreground painted directly (mode 1)
	private byte[] extraTarget, extraMask;
	private final ArrayList<byte[][]> undo = new ArrayList<byte[][]>();
	private int brushColor = 255, brushSize = 10, mode, selectionColor = 0xff0000ff;
	private boolean classic = true, stroking, crossed;
	private int lastX, lastY;
	private int dl, dt, dr, db;		// dirty rectangle of the work image

	private SelectorIF(Bitmap image, int width, int height, boolean smart) {
		w = width;
		h = height;
		this.smart = smart;
		src = new int[w * h];
		image.getPixels(src, 0, w, 0, 0, w, h);
		float s = Math.min(1f, (float) GRID / Math.max(w, h));
		gw = Math.max(1, Math.round(w * s));
		gh = Math.max(1, Math.round(h * s));
		long[] sum = new long[gw * gh * 4];
		for (int y = 0; y < h; ++y) {
			for (int x = 0; x < w; ++x) {
				int c = src[y * w + x], g = cell(x, y) * 4;
				sum[g] += (c >> 16) & 0xff;
				sum[g + 1] += (c >> 8) & 0xff;
				sum[g + 2] += c & 0xff;
				sum[g + 3]++;
			}
		}
		gridColor = new int[gw * gh];
		for (int g = 0; g < gridColor.length; ++g) {
			long n = Math.max(1, sum[g * 4 + 3]);
			gridColor[g] = (int) (sum[g * 4] / n) << 16 | (int) (sum[g * 4 + 1] / n) << 8 | (int) (sum[g * 4 + 2] / n);
		}
		mask = new byte[w * h];
		base = new byte[w * h];
		marks = new byte[gw * gh];
		forced = smart ? new byte[w * h] : null;
		resetDirty();
	}

	private static SelectorIF get(long ptr) {
		return selectors.get(ptr);
	}

	/** Creates a selector over image (width x height); smart picks mark segmentation over plain painting. option and the last flag are not used. */
	public static long Selector_create(Bitmap image, int width, int height, boolean smart, int option, boolean flag) {
		selectors.put(nextHandle, new SelectorIF(image, width, height, smart));
		return nextHandle++;
	}

	public static void Selector_delete(long ptr) {
		selectors.remove(ptr);
	}

	public static void Selector_init(long ptr, Bitmap work) {
		get(ptr).render(work, 0, 0, work.getWidth(), work.getHeight());
	}

	public static void Selector_setSelectionColor(long ptr, int argb) {
		get(ptr).selectionColor = argb;
	}

	/** true: the image with the selection tinted (and the marks); false: the selection only. */
	public static void Selector_setWorkImageMode(long ptr, boolean classic) {
		get(ptr).classic = classic;
	}

	public static void Selector_invalidateWorkImage(long ptr, Bitmap work, int l, int t, int width, int height) {
		get(ptr).render(work, l, t, l + width, t + height);
	}

	/** 255 foreground, 128 mid, 0 background, -1 eraser. */
	public static void Selector_setBrushColor(long ptr, int value) {
		get(ptr).brushColor = value;
	}

	/** Brush diameter in image pixels. */
	public static void Selector_setBrushSize(long ptr, int size) {
		get(ptr).brushSize = size;
	}

	/** Smart mode: 1 paints the selection directly, 0 paints marks. */
	public static void Selector_setMode(long ptr, int mode) {
		get(ptr).mode = mode;
	}

	public static void Selector_mouseDown(long ptr, int x, int y) {
		SelectorIF s = get(ptr);
		s.dropOpenStroke();
		s.pushUndo();
		s.stroking = true;
		s.crossed = false;
		s.lastX = x;
		s.lastY = y;
		s.stroke(x, y, x, y);
	}

	public static void Selector_mouseMove(long ptr, Bitmap work, int x, int y) {
		SelectorIF s = get(ptr);
		if (!s.stroking)
			return;
		s.stroke(s.lastX, s.lastY, x, y);
		s.lastX = x;
		s.lastY = y;
		s.render(work, s.dl, s.dt, s.dr, s.db);
		s.resetDirty();
	}

	/** Ends the stroke; false if it crossed a mark of another kind, in which case it is taken back. */
	public static boolean Selector_mouseUp(long ptr, Bitmap work, int x, int y) {
		SelectorIF s = get(ptr);
		if (!s.stroking)
			return true;
		s.stroke(s.lastX, s.lastY, x, y);
		boolean ok = s.endStroke();
		if (s.smart)
			s.render(work, 0, 0, s.w, s.h);
		else
			s.render(work, s.dl, s.dt, s.dr, s.db);
		s.resetDirty();
		return ok;
	}

	/** Restores the state from before the last stroke. */
	public static void Selector_undo(long ptr, Bitmap work) {
		SelectorIF s = get(ptr);
		if (s.undo.isEmpty())
			return;
		s.restore(s.undo.remove(s.undo.size() - 1));
		s.render(work, 0, 0, s.w, s.h);
	}

	/** Drops selection, marks, extra selection and the undo history. */
	public static void Selector_clear(long ptr, Bitmap work) {
		SelectorIF s = get(ptr);
		Arrays.fill(s.mask, (byte) 0);
		Arrays.fill(s.base, (byte) 0);
		Arrays.fill(s.marks, (byte) 0);
		if (s.forced != null)
			Arrays.fill(s.forced, (byte) 0);
		s.extraTarget = s.extraMask = null;
		s.undo.clear();
		s.stroking = false;
		s.render(work, 0, 0, s.w, s.h);
	}

	/** Starts from the 8-bit selection Mat at selectionPtr (scaled to the image); 0 = none. */
	public static void Selector_setInitialSelection(long ptr, long selectionPtr, Bitmap work) {
		SelectorIF s = get(ptr);
		if (selectionPtr != 0) {
			System.arraycopy(s.readMat(selectionPtr), 0, s.base, 0, s.base.length);
			if (s.smart)
				s.segment();
			else
				System.arraycopy(s.base, 0, s.mask, 0, s.mask.length);
		}
		s.render(work, 0, 0, s.w, s.h);
	}

	/** A new 8-bit Mat (image size) holding the selection, less a stroke left open; the caller owns it. */
	public static long Selector_getSelection(long ptr) {
		SelectorIF s = get(ptr);
		return s.toMat(s.stroking ? s.undo.get(s.undo.size() - 1)[0] : s.mask);
	}

	/** Frees a Mat handed out by Selector_getSelection. */
	public static void Cutout_delete(long matPtr) {
		new Mat(matPtr).dispose();
	}

	/** Takes back a stroke left open (a cancelled touch skips mouseUp), so that it leaves nothing. */
	public static void Selector_finalizeSelection(long ptr) {
		get(ptr).dropOpenStroke();
	}

	/** A refined selection (targetPtr) that replaces the selection where maskPtr is set. Both Mats are copied. */
	public static void Selector_setExtraSelection(long ptr, Bitmap work, long targetPtr, long maskPtr) {
		SelectorIF s = get(ptr);
		s.extraTarget = s.readMat(targetPtr);
		s.extraMask = s.readMat(maskPtr);
		s.render(work, 0, 0, s.w, s.h);
	}

	/** A new Mat copy of the extra selection, or 0 if there is none. */
	public static long Selector_getExtraSelection(long ptr) {
		SelectorIF s = get(ptr);
		return s.extraTarget == null ? 0 : s.toMat(s.extraTarget);
	}

	public static long Selector_getExtraSelectionMask(long ptr) {
		SelectorIF s = get(ptr);
		return s.extraMask == null ? 0 : s.toMat(s.extraMask);
	}

	private int cell(int x, int y) {
		return (y * gh / h) * gw + x * gw / w;
	}

	private void pushUndo() {
		if (undo.size() >= UNDO_DEPTH)
			undo.remove(0);
		undo.add(new byte[][] { mask.clone(), marks.clone(), forced == null ? null : forced.clone() });
	}

	private void restore(byte[][] state) {
		System.arraycopy(state[0], 0, mask, 0, mask.length);
		System.arraycopy(state[1], 0, marks, 0, marks.length);
		if (forced != null)
			System.arraycopy(state[2], 0, forced, 0, forced.length);
	}

	/** Restores the state from before a stroke that never got mouseUp; the next render redraws everything. */
	private void dropOpenStroke() {
		if (!stroking)
			return;
		stroking = false;
		restore(undo.remove(undo.size() - 1));
		dl = dt = 0;
		dr = w;
		db = h;
	}

	private boolean endStroke() {
		stroking = false;
		if (!smart)
			return true;
		if (crossed) {
			restore(undo.remove(undo.size() - 1));
			return false;
		}
		segment();
		return true;
	}

	/** Paints one brush segment into the layer the brush and mode select. */
	private void stroke(int x0, int y0, int x1, int y1) {
		int r = brushSize / 2;
		if (!smart) {
			stamp(mask, w, h, x0, y0, x1, y1, r, Math.max(brushColor, 0), false);
		}
		else if (brushColor < 0 || mode == 1) {
			stamp(forced, w, h, x0, y0, x1, y1, r, brushColor < 0 ? 0 : 255, false);
			if (brushColor < 0)
				stamp(marks, gw, gh, x0 * gw / w, y0 * gh / h, x1 * gw / w, y1 * gh / h, r * gw / w, 0, false);
			else
				stamp(mask, w, h, x0, y0, x1, y1, r, 255, false);
		}
		else {
			int label = brushColor == 255 ? 1 : brushColor == 0 ? 3 : 2;
			stamp(marks, gw, gh, x0 * gw / w, y0 * gh / h, x1 * gw / w, y1 * gh / h, r * gw / w, label, true);
		}
		int m = r + w / gw + 2;
		dl = Math.min(dl, Math.min(x0, x1) - m);
		dt = Math.min(dt, Math.min(y0, y1) - m);
		dr = Math.max(dr, Math.max(x0, x1) + m);
		db = Math.max(db, Math.max(y0, y1) + m);
	}

	/** Round brush of radius r along a segment; marks a crossing where it meets another non-zero value. */
	private void stamp(byte[] buf, int bw, int bh, int x0, int y0, int x1, int y1, int r, int value, boolean check) {
		int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / Math.max(1, r / 2) + 1;
		for (int i = 0; i <= n; ++i) {
			int cx = x0 + (x1 - x0) * i / n, cy = y0 + (y1 - y0) * i / n;
			for (int y = Math.max(0, cy - r); y <= Math.min(bh - 1, cy + r); ++y) {
				for (int x = Math.max(0, cx - r); x <= Math.min(bw - 1, cx + r); ++x) {
					if ((x - cx) * (x - cx) + (y - cy) * (y - cy) > r * r)
						continue;
					if (check && buf[y * bw + x] != 0 && buf[y * bw + x] != value)
						crossed = true;
					buf[y * bw + x] = (byte) value;
				}
			}
		}
	}

	/** Smart mode: the selection from the marks (the initial selection if there are none), then the direct paint. */
	private void segment() {
		boolean any = false;
		for (byte m : marks)
			any |= m != 0;
		if (!any) {
			System.arraycopy(base, 0, mask, 0, mask.length);
		}
		else {
			byte[] lab = watershed();
			for (int y = 0; y < h; ++y) {
				for (int x = 0; x < w; ++x) {
					int gx = x * gw / w, gy = y * gh / h, label = lab[gy * gw + gx];
					// Near a label border the pixel takes the label of the neighbouring cell closest in colour.
					int best = Integer.MAX_VALUE;
					for (int ny = Math.max(0, gy - 1); ny <= Math.min(gh - 1, gy + 1); ++ny) {
						for (int nx = Math.max(0, gx - 1); nx <= Math.min(gw - 1, gx + 1); ++nx) {
							int g = ny * gw + nx;
							if (lab[g] == lab[gy * gw + gx] && g != gy * gw + gx)
								continue;
							int d = diff(src[y * w + x], gridColor[g]);
							if (d < best) {
								best = d;
								label = lab[g];
							}
						}
					}
					mask[y * w + x] = (byte) LABEL_VALUES[label];
				}
			}
		}
		for (int i = 0; i < mask.length; ++i)
			if (forced[i] != 0)
				mask[i] = (byte) 255;
	}

	/** Seeded watershed on the grid: the marks flood their neighbours, smallest colour step first. */
	private byte[] watershed() {
		byte[] lab = marks.clone();
		PriorityQueue<Long> queue = new PriorityQueue<Long>();
		for (int g = 0; g < lab.length; ++g)
			if (lab[g] != 0)
				queue.add((long) g);
		while (!queue.isEmpty()) {
			int g = (int) (queue.poll() & 0xffffffffL), x = g % gw, y = g / gw;
			int[] next = { x > 0 ? g - 1 : -1, x < gw - 1 ? g + 1 : -1, y > 0 ? g - gw : -1, y < gh - 1 ? g + gw : -1 };
			for (int n : next) {
				if (n < 0 || lab[n] != 0)
					continue;
				lab[n] = lab[g];
				queue.add((long) diff(gridColor[g], gridColor[n]) << 32 | n);
			}
		}
		return lab;
	}

	private static int diff(int a, int b) {
		return Math.abs(((a >> 16) & 0xff) - ((b >> 16) & 0xff)) + Math.abs(((a >> 8) & 0xff) - ((b >> 8) & 0xff))
				+ Math.abs((a & 0xff) - (b & 0xff));
	}

	private static int blend(int c, int over, int a) {
		int r = (((c >> 16) & 0xff) * (255 - a) + ((over >> 16) & 0xff) * a) / 255;
		int g = (((c >> 8) & 0xff) * (255 - a) + ((over >> 8) & 0xff) * a) / 255;
		int b = ((c & 0xff) * (255 - a) + (over & 0xff) * a) / 255;
		return 0xff000000 | r << 16 | g << 8 | b;
	}

	/** Draws the rectangle [l, r) x [t, b) of the work image. */
	private void render(Bitmap work, int l, int t, int r, int b) {
		l = Math.max(0, l);
		t = Math.max(0, t);
		r = Math.min(w, r);
		b = Math.min(h, b);
		if (r <= l || b <= t)
			return;
		int rw = r - l;
		int[] out = new int[rw * (b - t)];
		for (int y = t; y < b; ++y) {
			for (int x = l; x < r; ++x) {
				int i = y * w + x, o = (y - t) * rw + x - l;
				int v = (extraMask != null && extraMask[i] != 0 ? extraTarget[i] : mask[i]) & 0xff;
				int label = smart ? marks[cell(x, y)] : 0;
				if (!classic)
					out[o] = blend(SELECTION_ONLY_FILL, src[i], v);
				else if (label != 0)
					out[o] = MARK_COLORS[label];
				else
					out[o] = blend(src[i], selectionColor, v * (selectionColor >>> 24) / 510);
			}
		}
		work.setPixels(out, 0, rw, l, t, rw, b - t);
	}

	private void resetDirty() {
		dl = dt = Integer.MAX_VALUE;
		dr = db = Integer.MIN_VALUE;
	}

	/** An 8-bit Mat scaled (nearest) to the image size. */
	private byte[] readMat(long matPtr) {
		Mat m = new Mat(matPtr);
		int rows = m.rows(), cols = m.cols();
		ByteBuffer buf = m.toByteBuffer();
		byte[] out = new byte[w * h];
		for (int y = 0; y < h; ++y)
			for (int x = 0; x < w; ++x)
				out[y * w + x] = buf.get((y * rows / h) * cols + x * cols / w);
		return out;
	}

	private long toMat(byte[] data) {
		Mat m = new Mat(h, w, 0);
		ByteBuffer buf = m.toByteBuffer();
		buf.rewind();
		buf.put(data);
		return m.nativePtr;
	}
}
