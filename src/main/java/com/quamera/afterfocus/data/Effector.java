/*
 * Gathers the native image effects that AppData applies. Each takes Mats by native pointer, and
 * all but blurByDepth return nothing, so any result lands in the Mats they are given. blurByDepth
 * returns the pointer of a new Mat, which AppData wraps, and reports progress through Callback.
 */
package com.quamera.afterfocus.data;

import com.quamera.opencv.Mat;

public class Effector
{
	public static interface Callback
	{
		/**
		 * Called with progress while blurByDepth runs; the boolean it returns goes back to the
		 * native code.
		 */
		boolean onProgress(int progress);
	}

	static Mat selectiveBlur(Mat src, Mat depth, int maxKernelSize, int dst_cx, int dst_cy)
	{
		return null;
	}

	public static native long blurByDepth(boolean lensBlur, long srcPtr, long depthPtr, int kernelSize, int apertureNumSides, int hilightThreshold, boolean sharpen,
			int focusedDepth, int dstWidth, int dstHeight, Callback callback);

	public static native void fillGradientDepth(long depthPtr, float minDepth, float maxDepth);

	public static native void fog(long matPtr, long depthPtr);

	public static native void cutout(long matPtr, long depthPtr);

	public static native void grayScale1(long matPtr);

	public static native void grayScale2(long matPtr);

	public static native void colorMask(long matPtr, long depthPtr, int focusedDepth);

	public static native void sepia1(long matPtr);

	public static native void sepia2(long matPtr);

	public static native void crossProcess1(long matPtr);

	public static native void crossProcess2(long matPtr);

	public static native void vintage(long matPtr);

	public static native void antique(long matPtr);

	public static native void vignette(long matPtr);
}
