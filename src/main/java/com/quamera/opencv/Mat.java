package com.quamera.opencv;

import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * Java side of a native cv::Mat; nativePtr is the cv::Mat* the native code works on.
 */
public class Mat
{
	static
	{
		System.loadLibrary("afterfocus");
	}

	public long nativePtr;

	public Mat()
	{
		nativePtr = nCreate(0, 0, 0);
	}

	public Mat(int rows, int cols, int type)
	{
		nativePtr = nCreate(rows, cols, type);
	}

	/**
	 * Wraps the direct buffer without copying; the caller keeps it alive and frees it.
	 */
	public Mat(int rows, int cols, int type, ByteBuffer buf)
	{
		nativePtr = nCreateOnBuf(rows, cols, type, buf);
	}

	public Mat(long ptr)
	{
		nativePtr = ptr;
	}

	/**
	 * A region of mat sharing its pixels.
	 */
	public Mat(Mat mat, Rect rect)
	{
		nativePtr = nRegion(mat.nativePtr, rect.left, rect.top, rect.width(), rect.height());
	}

	public int rows()
	{
		return nRows(nativePtr);
	}

	public int cols()
	{
		return nCols(nativePtr);
	}

	public void copyTo(Mat dst)
	{
		nCopyTo(nativePtr, dst.nativePtr);
	}

	public void fill(int value)
	{
		nFill(nativePtr, value);
	}

	/**
	 * A direct buffer over this mat's own pixels, valid while the mat lives.
	 */
	public ByteBuffer toByteBuffer()
	{
		return nToByteBuffer(nativePtr);
	}

	/**
	 * Deletes the native mat.
	 */
	public void dispose()
	{
		nDelete(nativePtr);
		nativePtr = 0;
	}

	/**
	 * Drops the pixels; the native mat stays, empty.
	 */
	public void release()
	{
		nRelease(nativePtr);
	}

	private static native long nCreate(int rows, int cols, int type);

	private static native long nCreateOnBuf(int rows, int cols, int type, ByteBuffer buf);

	private static native long nRegion(long ptr, int x, int y, int width, int height);

	private static native int nRows(long ptr);

	private static native int nCols(long ptr);

	private static native void nCopyTo(long srcPtr, long dstPtr);

	private static native void nFill(long ptr, int value);

	private static native ByteBuffer nToByteBuffer(long ptr);

	private static native void nDelete(long ptr);

	private static native void nRelease(long ptr);
}
