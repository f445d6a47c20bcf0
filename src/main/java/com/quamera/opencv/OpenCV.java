package com.quamera.opencv;

import java.nio.ByteBuffer;

/**
 * Native OpenCV calls on cv::Mat pointers, and native direct buffers.
 */
public class OpenCV
{
	static
	{
		System.loadLibrary("afterfocus");
	}

	/**
	 * A direct buffer of native memory; release it with free.
	 */
	public static native ByteBuffer alloc(int size);

	public static native void free(ByteBuffer buf);

	public static native void resize(long srcPtr, long dstPtr, int width, int height, double fx, double fy, int interpolation);

	public static native void GaussianBlur(long srcPtr, long dstPtr, int kernelWidth, int kernelHeight, double sigma);

	public static void threshold(Mat src, Mat dst, double thresh, double maxValue, int type)
	{
		nThreshold(src.nativePtr, dst.nativePtr, thresh, maxValue, type);
	}

	private static native void nThreshold(long srcPtr, long dstPtr, double thresh, double maxValue, int type);
}
