/*
 * Holds the one shared editing session: the photo decoded at working size and copied into a native
 * RGBA buffer, a depth map 1.5 times that size, an optional selection, and the effect settings
 * kept in public fields. setImage must come first, directly or through restore, because it resets
 * everything through init and allocates the depth map that every later step writes to. The depth
 * map is then filled either by detectDepthGC, from a stereo pair set up by setRightImage, or by
 * setSelection and setExtraSelection. applyDepthMapSettings, applyBlurEffect, applyAfterEffect and
 * applyAmbientEffect take the depth map and the output Mats as arguments. The blur reads either
 * the working buffer or, for export, a fresh decode of the original.
 */
package com.quamera.afterfocus.data;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;

import com.quamera.afterfocus.data.Effector.Callback;
import com.quamera.opencv.Mat;
import com.quamera.opencv.OpenCV;
import com.quamera.util.ImageUtil;
import com.quamera.util.ImageUtil.ImageInfo;

import java.io.File;
import java.nio.ByteBuffer;

public class AppData
{
	/**
	 * Serves the blur choice (blurEffect), the colour effects (afterEffect) and Vignette
	 * (ambientEffect); None in any of these fields gives no effect of that kind.
	 */
	public static enum EffectId
	{
		None, SelectiveBlur, LensBlur, MotionBlur, Fog, GrayScale1, GrayScale2, ColorMask, Sepia1, Sepia2, CrossProcess1, CrossProcess2, Vintage, Antique, Vignette
	}

	private static AppData m_instance;

	private String m_orgImgPath;
	private ImageInfo m_orgImageInfo;
	private int m_orgWidth;
	private int m_orgHeight;
	private Bitmap m_img;
	private ByteBuffer m_imgBuf;
	private int m_width;
	private int m_height;
	private Bitmap m_leftImgForDetect;
	private Bitmap m_rightImgForDetect;
	private Matrix m_rightTransformForDetect;
	private Mat m_depthMap;
	private Mat m_selection;
	private String m_imageFileName;
	/**
	 * Width of the downscaled left/right pair used for depth detection; the height follows the
	 * photo's aspect ratio.
	 */
	private static final int IMAGE_WIDTH_FOR_DETECT = 250;

	/**
	 * Passed to blurByDepth as hilightThreshold when emphasizeBokeh is on, otherwise -1 is passed;
	 * init sets it to 200.
	 */
	private int m_hilightThreshold;

	static
	{
		// The native methods at the end of this class need this library loaded, and the static
		// block runs when the class is first used.
		System.loadLibrary("afterfocus");
	}

	public int focusedDepth;
	public boolean smoothDepthMap;
	public EffectId blurEffect;
	public boolean emphasizeBokeh;
	public float blurKernelSizeRatio; // it's relative scale to destination width.
	public int apertureNumSides;
	public EffectId afterEffect;
	public EffectId ambientEffect;
	public boolean fadingBackground;
	public boolean cutoutEffect;
	public boolean sharpen;
	public String projectFile;
	public boolean smartMode;
	public int selectorOption;

	/**
	 * Created on the first call; every caller shares this instance and its state until init or
	 * setImage resets it.
	 */
	public static AppData getInstance()
	{
		if (m_instance == null)
			m_instance = new AppData();
		return m_instance;
	}

	private AppData()
	{
		ByteBuffer.allocate(0);
	}

	/**
	 * Frees every bitmap, native buffer and Mat the previous photo held, then resets the effect
	 * settings to their defaults. m_depthMap and m_selection end up null, so the depth-map methods
	 * need a following setImage. projectFile, smartMode and selectorOption keep their values.
	 */
	public void init()
	{
		if (m_img != null)
		{
			m_img.recycle();
			m_img = null;
		}
		if (m_imgBuf != null)
		{
			OpenCV.free(m_imgBuf);
			m_imgBuf = null;
		}
		if (m_leftImgForDetect != null)
		{
			m_leftImgForDetect.recycle();
			m_leftImgForDetect = null;
		}
		if (m_rightImgForDetect != null)
		{
			m_rightImgForDetect.recycle();
			m_rightImgForDetect = null;
		}
		if (m_depthMap != null)
		{
			m_depthMap.dispose();
			m_depthMap = null;
		}
		if (m_selection != null)
		{
			m_selection.dispose();
			m_selection = null;
		}

		focusedDepth = 255;
		smoothDepthMap = true;
		cutoutEffect = false;
		blurEffect = EffectId.LensBlur;
		emphasizeBokeh = false;
		// At 0.01 the blur kernel is 1% of the output width, e.g. (int)(800 * 0.01) = 8 pixels for
		// an 800-wide output.
		blurKernelSizeRatio = 0.01f;
		apertureNumSides = 0;
		afterEffect = EffectId.None;
		ambientEffect = EffectId.None;
		fadingBackground = false;
		cutoutEffect = false;
		sharpen = false;

		m_hilightThreshold = 200;
	}

	/**
	 * Returns false when getImageInfo cannot read the file; the session has been reset by init
	 * either way. calc_size is used as the size the bitmap is decoded at, and org_size is kept as
	 * the original's size.
	 */
	public boolean setImage(String orgImgPath)
	{
		init();

		m_orgImgPath = orgImgPath;
		Point org_size = new Point();
		Point calc_size = new Point();
		m_orgImageInfo = ImageUtil.getImageInfo(orgImgPath, 400, org_size, calc_size);
		if (m_orgImageInfo != null)
		{
			m_img = ImageUtil.readBitmap(orgImgPath, m_orgImageInfo, calc_size.x, calc_size.y, Config.ARGB_8888);
			m_orgWidth = org_size.x;
			m_orgHeight = org_size.y;
			m_width = m_img.getWidth();
			m_height = m_img.getHeight();
			// Four bytes per ARGB_8888 pixel. The buffer comes from OpenCV.alloc so that
			// applyBlurEffect can wrap it in a Mat, and init releases it with OpenCV.free.
			m_imgBuf = OpenCV.alloc(m_width * m_height * 4);
			m_img.copyPixelsToBuffer(m_imgBuf);

			// Rows and columns are 1.5 times the working height and width, e.g. a 400x300 image
			// gives 600 columns by 450 rows; it starts all zero.
			m_depthMap = new Mat((int) (m_height * 1.5), (int) (m_width * 1.5), 0);
			m_depthMap.fill(0);

			return true;
		}

		return false;
	}

	/**
	 * Opens a project from the bundle made of its .afp file (JSON). Keys: "image_file", the photo
	 * (a relative path is taken from the folder of projectFile); "mode", "manual" for a manual
	 * project, anything else or none for smart; "selection_file" (optional), an image of the saved
	 * selection, white = selected (red over 127). False when the photo cannot be read.
	 */
	public boolean restore(Bundle bundle)
	{
		m_imageFileName = bundle.getString("image_file");
		// The photo must be read first: setImage calls init, which would drop a selection loaded
		// before it. smartMode is set only once the photo has loaded.
		if (m_imageFileName == null || !setImage(projectPath(m_imageFileName)))
			return false;
		smartMode = !"manual".equals(bundle.getString("mode"));
		String selectionFile = bundle.getString("selection_file");
		Bitmap sel = (selectionFile == null) ? null : ImageUtil.readBitmap(projectPath(selectionFile), null, m_width, m_height, Config.ARGB_8888);
		if (sel != null)
		{
			int[] pixels = new int[m_width * m_height];
			sel.getPixels(pixels, 0, m_width, 0, 0, m_width, m_height);
			sel.recycle();
			m_selection = new Mat(m_height, m_width, 0);
			ByteBuffer buf = m_selection.toByteBuffer();
			// A pixel with red 200 becomes 255 (selected) and one with red 100 becomes 0; green
			// and blue are ignored.
			for (int i = 0; i < pixels.length; i++)
				buf.put(i, (byte) (Color.red(pixels[i]) > 127 ? 255 : 0));
		}
		return true;
	}

	/**
	 * A relative name is resolved against the folder of projectFile, e.g. photo.jpg with
	 * /a/b/x.afp gives /a/b/photo.jpg. Absolute names, and any name when projectFile is null, are
	 * returned unchanged.
	 */
	private String projectPath(String fileName)
	{
		if (new File(fileName).isAbsolute() || projectFile == null)
			return fileName;
		return new File(new File(projectFile).getParentFile(), fileName).getPath();
	}

	public String getImageFileName()
	{
		return m_imageFileName;
	}

	/**
	 * The saved selection (8-bit, working image size, 255 = selected), or null.
	 */
	public Mat getSelection()
	{
		return m_selection;
	}

	/**
	 * Takes over the cut tool's selection (AppData now owns the Mat) and makes it the depth map,
	 * resized to it: selected (255, the focused depth of the effect screen) stays sharp, the rest
	 * (0) is blurred.
	 */
	public void setSelection(Mat selection)
	{
		// The previous selection is disposed here because AppData owns it.
		if (m_selection != null)
			m_selection.dispose();
		m_selection = selection;
		// Resizing up to the depth map's 1.5x size overwrites the whole depth map, including any
		// depth detectDepthGC produced.
		OpenCV.resize(selection.nativePtr, m_depthMap.nativePtr, m_depthMap.cols(), m_depthMap.rows(), 0, 0, 1);
	}

	/**
	 * Where mask is set, the depth map takes the refined selection target instead (both Mats are
	 * taken over and freed here).
	 */
	public void setExtraSelection(Mat target, Mat mask)
	{
		// Both Mats are resized in place to the depth-map size first, so that the three byte
		// buffers below line up index for index; the mask uses a different interpolation flag from
		// the target.
		OpenCV.resize(target.nativePtr, target.nativePtr, m_depthMap.cols(), m_depthMap.rows(), 0, 0, 1);
		OpenCV.resize(mask.nativePtr, mask.nativePtr, m_depthMap.cols(), m_depthMap.rows(), 0, 0, 0);
		ByteBuffer depth = m_depthMap.toByteBuffer(), t = target.toByteBuffer(), m = mask.toByteBuffer();
		// Walks every byte of the depth map; a depth byte changes only where the mask byte at the
		// same index is non-zero.
		for (int i = 0; i < depth.capacity(); i++)
			if (m.get(i) != 0)
				depth.put(i, t.get(i));
		target.dispose();
		mask.dispose();
	}

	public String getOrgImgPath()
	{
		return m_orgImgPath;
	}

	public int getOrgWidth()
	{
		return m_orgWidth;
	}

	public int getOrgHeight()
	{
		return m_orgHeight;
	}

	public Bitmap getImage()
	{
		return m_img;
	}

	public ByteBuffer getImageBuf()
	{
		return m_imgBuf;
	}

	/**
	 * Decodes the original photo again at the requested size, copies it into a natively allocated
	 * ARGB buffer and recycles the bitmap. The caller owns the buffer and must release it with
	 * OpenCV.free. When outDim is given, it receives the decoded width and then the height, and
	 * applyBlurEffect builds its Mat from these rather than from the requested size.
	 */
	public ByteBuffer createBufFromOrgImg(int width, int height, int[] outDim)
	{
		Bitmap bmpReal = ImageUtil.readBitmap(m_orgImgPath, m_orgImageInfo, width, height, Config.ARGB_8888);
		if (outDim != null)
		{
			outDim[0] = bmpReal.getWidth();
			outDim[1] = bmpReal.getHeight();
		}
		ByteBuffer buf = OpenCV.alloc(bmpReal.getWidth() * bmpReal.getHeight() * 4);
		bmpReal.copyPixelsToBuffer(buf);
		bmpReal.recycle();
		return buf;
	}

	public int getWidth()
	{
		return m_width;
	}

	public int getHeight()
	{
		return m_height;
	}

	/**
	 * Must follow setImage. The left image is the working image scaled to 250 wide, e.g. 400x300
	 * gives 250x187 by integer division. The right photo is decoded, resized to exactly that size,
	 * and its full-size bitmap recycled. The transform starts as identity.
	 */
	public void setRightImage(String rightImgPath)
	{
		m_leftImgForDetect = Bitmap.createScaledBitmap(m_img, IMAGE_WIDTH_FOR_DETECT, m_height * IMAGE_WIDTH_FOR_DETECT / m_width, true);
		Point sz = new Point();
		ImageInfo ii = ImageUtil.getImageInfo(rightImgPath, 400, null, sz);
		Bitmap right = ImageUtil.readBitmap(rightImgPath, ii, sz.x, sz.y, Config.ARGB_8888);
		m_rightImgForDetect = ImageUtil.resizeBitmap(right, m_leftImgForDetect.getWidth(), m_leftImgForDetect.getHeight(), Config.ARGB_8888);
		right.recycle();
		m_rightTransformForDetect = new Matrix();
	}

	public Bitmap getLeftImage()
	{
		return m_leftImgForDetect;
	}

	public Bitmap getRightImage()
	{
		return m_rightImgForDetect;
	}

	/**
	 * Returns the live Matrix, so changes made through it are what detectDepthGC applies when it
	 * draws the right image.
	 */
	public Matrix getRightMatrix()
	{
		return m_rightTransformForDetect;
	}

	/**
	 * Needs setRightImage first. Draws the right image through the transform onto a new bitmap of
	 * the same size, copies both images into native buffers and runs the native detector, which
	 * writes into m_depthMap. The detector and both buffers are freed afterwards. rightBuf is
	 * sized from the left image, which fits because setRightImage resized the right image to match
	 * it.
	 */
	public void detectDepthGC(int maxDisparities, int iter)
	{
		Bitmap rightAdjusted = Bitmap.createBitmap(m_rightImgForDetect.getWidth(), m_rightImgForDetect.getHeight(), Config.ARGB_8888);
		Canvas c = new Canvas(rightAdjusted);
		c.drawBitmap(m_rightImgForDetect, m_rightTransformForDetect, null);

		ByteBuffer leftBuf = OpenCV.alloc(m_leftImgForDetect.getWidth() * m_leftImgForDetect.getHeight() * 4);
		m_leftImgForDetect.copyPixelsToBuffer(leftBuf);
		ByteBuffer rightBuf = OpenCV.alloc(m_leftImgForDetect.getWidth() * m_leftImgForDetect.getHeight() * 4);
		rightAdjusted.copyPixelsToBuffer(rightBuf);

		long nativeDetectorPtr = createDetectorNative(leftBuf, rightBuf, m_leftImgForDetect.getWidth(), m_leftImgForDetect.getHeight());
		detectGCNative(nativeDetectorPtr, maxDisparities, iter, m_depthMap.nativePtr);
		deleteDetectorNative(nativeDetectorPtr);
		OpenCV.free(leftBuf);
		OpenCV.free(rightBuf);
	}

	public Mat getDepthMap()
	{
		return m_depthMap;
	}

	/**
	 * Works on the Mat passed in. The gradient fill, when fadingBackground is set, runs before the
	 * smoothing, so smoothDepthMap also smooths the filled values.
	 */
	public void applyDepthMapSettings(Mat depthMap)
	{
		if (fadingBackground)
			Effector.fillGradientDepth(depthMap.nativePtr, 0.5f, 1.0f);

		if (smoothDepthMap)
			OpenCV.GaussianBlur(depthMap.nativePtr, depthMap.nativePtr, 0, 0, 1.0f);
	}

	/**
	 * For export, the original is decoded anew at dstWidth x dstHeight; otherwise the working
	 * buffer is wrapped. Returns the new Mat built from blurByDepth's pointer, or null when
	 * blurEffect is neither LensBlur nor MotionBlur. The kernel size is dstWidth times
	 * blurKernelSizeRatio, truncated.
	 */
	public Mat applyBlurEffect(Mat depthMap, int focusedDepth, int dstWidth, int dstHeight, boolean bForExport, Callback callback)
	{
		float ratio = blurKernelSizeRatio;
		Mat dst = null;
		ByteBuffer buf = null;
		Mat srcMat;
		if (bForExport)
		{
			int[] dim = new int[2];
			buf = createBufFromOrgImg(dstWidth, dstHeight, dim);
			srcMat = new Mat(dim[1], dim[0], 24, buf);
		} else
			srcMat = new Mat(m_height, m_width, 24, m_imgBuf);

		// selective blur produces no result
		if (blurEffect == EffectId.LensBlur || blurEffect == EffectId.MotionBlur)
			dst = new Mat(Effector.blurByDepth((blurEffect == EffectId.LensBlur ? true : false), srcMat.nativePtr, depthMap.nativePtr, (int) (dstWidth * ratio),
					apertureNumSides, (emphasizeBokeh ? m_hilightThreshold : -1), sharpen, focusedDepth, dstWidth, dstHeight, callback));

		// The source Mat is disposed before its export buffer is freed; the working buffer stays
		// alive for later calls.
		srcMat.dispose();

		if (buf != null)
			OpenCV.free(buf);

		return dst;
	}

	/**
	 * Cutout runs first when enabled, then at most one colour effect chosen by afterEffect; None
	 * or any other value leaves mat untouched by this chain. ColorMask reads the focusedDepth
	 * field, not an argument.
	 */
	public void applyAfterEffect(Mat mat, Mat depthMap)
	{
		if (cutoutEffect)
			Effector.cutout(mat.nativePtr, depthMap.nativePtr);

		if (afterEffect == EffectId.Fog)
			Effector.fog(mat.nativePtr, depthMap.nativePtr);
		else if (afterEffect == EffectId.GrayScale1)
			Effector.grayScale1(mat.nativePtr);
		else if (afterEffect == EffectId.GrayScale2)
			Effector.grayScale2(mat.nativePtr);
		else if (afterEffect == EffectId.ColorMask)
			Effector.colorMask(mat.nativePtr, depthMap.nativePtr, focusedDepth);
		else if (afterEffect == EffectId.Sepia1)
			Effector.sepia1(mat.nativePtr);
		else if (afterEffect == EffectId.Sepia2)
			Effector.sepia2(mat.nativePtr);
		else if (afterEffect == EffectId.CrossProcess1)
			Effector.crossProcess1(mat.nativePtr);
		else if (afterEffect == EffectId.CrossProcess2)
			Effector.crossProcess2(mat.nativePtr);
		else if (afterEffect == EffectId.Vintage)
			Effector.vintage(mat.nativePtr);
		else if (afterEffect == EffectId.Antique)
			Effector.antique(mat.nativePtr);
	}

	/**
	 * Only Vignette does anything; any other ambientEffect leaves mat as it is.
	 */
	public void applyAmbientEffect(Mat mat)
	{
		if (ambientEffect == EffectId.Vignette)
			Effector.vignette(mat.nativePtr);
	}

	/**
	 * The stereo detector's lifecycle: create it from two same-sized RGBA buffers, run
	 * detectGCNative, then delete it, the order detectDepthGC keeps.
	 */
	private native long createDetectorNative(ByteBuffer leftBuf, ByteBuffer rightBuf, int width, int height);

	private native void deleteDetectorNative(long detectorPtr);

	private native void detectGCNative(long detectorPtr, int maxDisparities, int iter, long depthMapPtr);
}
