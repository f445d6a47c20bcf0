/*
 * Reads image files, byte arrays and app assets into Bitmaps. It also rotates, resizes and saves
 * them as JPEG, and looks up a file path for a MediaStore content URI. getImageInfo reads the EXIF
 * rotation and the header size without decoding pixels. readBitmap can take that ImageInfo so it
 * does not read them again. It then decodes with a power-of-two inSampleSize, scales onto a canvas
 * of the exact size, and rotates with rotateBitmap. Each intermediate bitmap is recycled as soon
 * as the next one has been drawn from it.
 */
package com.quamera.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A set of functions that process images 
 */
public class ImageUtil 
{
	/**
	 * Values taken from a file's header. orientation is 0, 90, 180 or 270 degrees as returned by
	 * getExifOrientation. The native sizes are the stored, unrotated pixel dimensions.
	 */
	public static class ImageInfo
	{
		public int orientation;
		public int nativeWidth;
		public int nativeHeight;
		
	}
	/**
	 * @param imgPath path of the image file
	 * @param longSize  the size of long side
	 * @param orgSize retrieve the size of the input image
	 * @param calcSize calculate the size of the image specified by longSize
	 * @return the image info, or null if the image cannot be decoded
	 */
	public static ImageInfo getImageInfo(String imgPath, int longSize, Point orgSize, Point calcSize)
	{
		// Reads only EXIF and bounds here. If the bounds decode yields no size (an unreadable or
		// non-image file), the method returns null and leaves orgSize and calcSize untouched.
		int orientation = getExifOrientation(imgPath);
		
		BitmapFactory.Options opt;
		opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, opt);
		
		ImageInfo ii = null;
		if (opt.outWidth > 0 && opt.outHeight > 0)
		{
			int outWidth, outHeight;
			// opt.outWidth and opt.outHeight do not take account of orientation info to provide native info
			if (orientation == 0 || orientation == 180)
			{
				outWidth = opt.outWidth;
				outHeight = opt.outHeight;
			}
			else
			{
				outWidth = opt.outHeight;
				outHeight = opt.outWidth;
			}
			if (orgSize != null)
			{
				orgSize.x = outWidth;
				orgSize.y = outHeight;
			}
			if (calcSize != null)
			{
				// The long side becomes longSize and the other side is scaled with integer
				// division. For a 3000x2000 file with orientation 90, the display size is
				// 2000x3000, so longSize 1000 gives y=1000 and x=1000*2000/3000=666. A square
				// image takes the else branch and gets longSize on both sides.
				if (outWidth > outHeight)
				{
					calcSize.x = longSize;
					calcSize.y = calcSize.x * outHeight / outWidth;
				}
				else
				{
					calcSize.y = longSize;
					calcSize.x = calcSize.y * outWidth / outHeight;
				}
			}
			ii = new ImageInfo();
			ii.orientation = orientation;
			// Unlike orgSize, the stored sizes stay unrotated (3000x2000 in the example above),
			// because readBitmap needs the file's own sizes for sampling.
			ii.nativeWidth = opt.outWidth;
			ii.nativeHeight = opt.outHeight;
		}	
		return ii;
	}
	/**
	 * width and height are the size of the returned, upright bitmap. Passing an ImageInfo from
	 * getImageInfo skips a second EXIF and bounds read. If either size is 0 or less, the whole
	 * file is decoded at full size and only rotated. The method returns null when the file has no
	 * readable size.
	 */
	public static Bitmap readBitmap(String imgPath, ImageInfo ii, int width, int height, Bitmap.Config cfg)
	{
		Bitmap bitmap = null;
		int orientation;
		int nativeWidth;
		int nativeHeight;
		
		if (ii != null)
		{
			orientation = ii.orientation;
			nativeWidth = ii.nativeWidth;
			nativeHeight = ii.nativeHeight; 
		}
		else
		{
			orientation = getExifOrientation(imgPath);
			
			BitmapFactory.Options opt;
			opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, opt);
			nativeWidth = opt.outWidth;
			nativeHeight = opt.outHeight;
		}
		if (nativeWidth > 0 && nativeHeight > 0)
		{
			if (width > 0 && height > 0)
			{
				int dfWidth = width;
				int dfHeight = height;
				
				int shrink_width = nativeWidth;
				int scale = 1;
				// Halves while the result still reaches the target width, so the sampled decode is
				// never narrower than width. For example, nativeWidth 4000 and width 900 give 2000
				// and then 1000, so scale is 4. The test always uses the stored width, even when
				// the image will later be turned 90 degrees.
				while (shrink_width / 2 >= width)
				{
					shrink_width /= 2;
					scale *= 2;
				}
				// Large sources are decoded at half resolution at least, e.g. a 3000x2000 file
				// read at 2000x1333 gets inSampleSize 2.
				if (scale == 1 && (nativeWidth > 1000 || nativeHeight > 1000))
					scale = 2;
				
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = scale;
				option.inPreferredConfig = cfg;
				option.inPurgeable = true;
				option.inInputShareable= true;
	
				Bitmap bitmap_tmp = BitmapFactory.decodeFile(imgPath, option);
		
				int scale_width, scale_height;
				// For 90 and 270 the canvas is made height x width, so that rotateBitmap
				// afterwards turns it into width x height.
				if (orientation == 0 || orientation == 180)
				{
					scale_width = dfWidth;
					scale_height = dfHeight;
				}
				else
				{
					scale_width = dfHeight;
					scale_height = dfWidth;
				}
				Bitmap bitmap_scale = Bitmap.createBitmap(scale_width, scale_height, cfg);
				Canvas c = new Canvas(bitmap_scale);
				Paint p = new Paint();
				p.setFilterBitmap(true);
				// A null source rectangle draws the whole decoded bitmap. It is stretched to fill
				// the canvas with filtering, so the aspect ratio is whatever width and height ask
				// for.
				c.drawBitmap(bitmap_tmp, null, new Rect(0, 0, bitmap_scale.getWidth(), bitmap_scale.getHeight()), p);
				bitmap_tmp.recycle();
	
				bitmap = bitmap_scale;
			}
			else
				bitmap = BitmapFactory.decodeFile(imgPath);
			
			// rotateBitmap recycles the bitmap it gets and returns a new one when the orientation
			// is not 0.
			bitmap = rotateBitmap(bitmap, orientation);
		}
		
		return bitmap;
	}
	/**
	 * Decodes in-memory image data to a target width. EXIF orientation is not applied here. When
	 * onlySize is given, nothing is decoded: onlySize receives the width and proportional height,
	 * and the method returns null. The method also returns null when the header has no size.
	 */
	public static Bitmap readBitmapBytes(byte [] abImage, int width, boolean bExact, boolean bHighQuality, Bitmap.Config cfg, Point onlySize)
	{
		Bitmap bitmap = null;
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(abImage, 0, abImage.length, opt);

		if (opt.outWidth > 0 && opt.outHeight > 0)
		{
			if (onlySize == null)
			{
				int shrink_width = opt.outWidth;
				int scale = 1;
				while (shrink_width / 2 >= width)
				{
					shrink_width /= 2;
					scale *= 2;
				}
				if (scale == 1 && (opt.outWidth > 1000 || opt.outHeight > 1000))
					scale = 2;
				
				// Trades memory for detail at mid-range widths. With outWidth 1600 and width 400,
				// the loop gives scale 4; high quality halves it to 2, so the data decodes at 800
				// wide.
				if (bHighQuality && scale >= 2 && 100 <= width && width <= 600)
					scale = scale / 2;
				
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = scale;
				option.inPreferredConfig = cfg;
				option.inPurgeable = true;
				option.inInputShareable= true;
	
				Bitmap bitmap_tmp = BitmapFactory.decodeByteArray(abImage, 0, abImage.length,option);
				
				if (bExact)
				{
					// The height keeps the source aspect ratio with integer division. For example,
					// 1600x1200 at width 400 gives 400x300. Without bExact, the caller gets the
					// sampled size, which can be up to twice the width (or more where the
					// 1000-pixel rule applies).
					Bitmap bitmap_scale = Bitmap.createBitmap(width, opt.outHeight * width / opt.outWidth, cfg);	
					Canvas c = new Canvas(bitmap_scale);
					Paint p = new Paint();
					p.setFilterBitmap(true);
					c.drawBitmap(bitmap_tmp, null, new Rect(0, 0, bitmap_scale.getWidth(), bitmap_scale.getHeight()), p);
					bitmap_tmp.recycle();
		
					bitmap = bitmap_scale;
				}
				else
				{
					bitmap = bitmap_tmp;
				}
			}
			else
			{
				// Uses the same formula as the exact-size path, so a size queried here matches a
				// later bExact decode.
				onlySize.x = width;
				onlySize.y = opt.outHeight * width / opt.outWidth;
			}
		}
		
		return bitmap;
	}
	/**
	 * Returns null for a null path, or when the asset cannot be opened or decoded. The stream is
	 * closed after decoding, and a close failure is ignored.
	 */
	public static Bitmap readBitmapFromAsset(Context ctx, String assetPath)
	{
		Bitmap bitmap = null;
		
		if (assetPath != null)
		{
			InputStream iStream = null;
			try
			{
				iStream = ctx.getResources().getAssets().open(assetPath);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			bitmap = BitmapFactory.decodeStream(iStream);
			try
			{
				if (iStream != null)
					iStream.close();
			}
			catch (IOException e)
			{
			}
		}
		
		return bitmap;
	}
	/**
	 * Returns the DATA column of the first row of the query. Any exception, such as a missing
	 * column, yields null, as does a null cursor.
	 */
	public static String getImgPathFromContentUri(Activity activity, Uri contentUri)
	{
		String path = null;
		try
		{
			String[] proj = {MediaStore.Images.Media.DATA};       
			
		    Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
		    if(cursor != null)
		    {
		    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    	cursor.moveToFirst();
		    	path = cursor.getString(column_index);
		    }
		}
		catch (Exception e)
		{
		}
		return path;
	}
	/**
	 * Only 90 and 270 swap the output sides. Any other non-zero value keeps the source size. A
	 * rotation of 0 or a null source returns src unchanged. Otherwise the source is recycled, so
	 * callers must not use it after this call.
	 */
	public static Bitmap rotateBitmap(Bitmap src, int rotation)
	{
		if (rotation != 0)
		{
			if (src != null)
			{
				int orientationFixedWidth = src.getWidth();
				int orientationFixedHeight = src.getHeight();
				
				if (rotation == 90 || rotation == 270)
				{
					orientationFixedWidth = src.getHeight();
					orientationFixedHeight = src.getWidth();
				}
				Bitmap bitmap_fix_orientation = Bitmap.createBitmap(orientationFixedWidth, orientationFixedHeight, src.getConfig());
						
				Canvas c = new Canvas(bitmap_fix_orientation);
				Paint p = new Paint();
				p.setFilterBitmap(true);
				p.setAntiAlias(true);
				
				//clock-wise rotate straight
				c.rotate(rotation, src.getWidth() / 2, src.getHeight() / 2);
				
				// The offsets are half the difference between the source and output sides, made
				// positive. A 400x300 source turned 90 degrees into 300x400 gives offsetX 50 and
				// offsetY 50.
				int offsetX = (src.getWidth() - bitmap_fix_orientation.getWidth()) / 2;
				if (offsetX < 0)
					offsetX = - offsetX;
				
				int offsetY = (src.getHeight() - bitmap_fix_orientation.getHeight()) / 2;
				if (offsetY < 0)
					offsetY = - offsetY;
				
				c.drawBitmap(src, offsetX, offsetY, p);
				
				src.recycle();
				src = bitmap_fix_orientation;
			}
		}
		return src;
	}
	/**
	 * Stretches src to exactly width x height without keeping the aspect ratio. Unlike
	 * rotateBitmap, it does not recycle src, so the caller still owns both bitmaps.
	 */
	public static Bitmap resizeBitmap(Bitmap src, int width, int height, Bitmap.Config cfg)
	{
		Bitmap dest = Bitmap.createBitmap(width, height, cfg);
		
		Canvas c = new Canvas(dest);
		Paint p = new Paint();
		p.setFilterBitmap(true);
		c.drawBitmap(src, null, new Rect(0, 0, dest.getWidth(), dest.getHeight()), p);
		return dest;
	}
	
	/**
	 * Always writes JPEG, whatever the path's extension. nQuality is the Bitmap.compress quality,
	 * from 0 to 100. Any exception while opening, writing or closing returns false.
	 */
	public static boolean saveBitmap(Bitmap bmp, String path, int nQuality)
	{
		boolean bResult = false;
		try
		{
			FileOutputStream fo = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, nQuality, fo);
			fo.close();
			bResult = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bResult;
	}
	
	/**
	 * Maps the EXIF orientation tag to a clockwise rotation in degrees. A missing tag, an
	 * unreadable file and the mirrored or transposed values all give 0.
	 */
	public static int getExifOrientation(String filepath) 
	{
	    int degree = 0;
	    ExifInterface exif = null;
	    
	    try 
	    {
	        exif = new ExifInterface(filepath);
	    } 
	    catch (IOException ex) 
	    {
	        return degree;
	    }

	    if (exif != null) 
	    {
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
	        if (orientation != -1) 
	        {
	            // We only recognize a subset of orientation tag values.
	            switch(orientation) 
	            {
	                case ExifInterface.ORIENTATION_ROTATE_90:
	                    degree = 90;
	                    break;

	                case ExifInterface.ORIENTATION_ROTATE_180:
	                    degree = 180;
	                    break;

	                case ExifInterface.ORIENTATION_ROTATE_270:
	                    degree = 270;
	                    break;
	            }
	        }
	    }
	    return degree;
	}	

}
