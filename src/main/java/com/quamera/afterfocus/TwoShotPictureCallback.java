/*
 * Saves each frame from a two-shot capture and moves the activity through its two steps. While
 * activity.initialized is true, the frame is written to a new file recorded as leftPath, loaded
 * back as an overlay on the preview, and the flag is cleared. The next frame gets a .tmp file and
 * is stored as rightPath, and both paths are returned to the caller with RESULT_OK.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.widget.Toast;

import com.quamera.afterfocus.data.AppSettings;
import com.quamera.util.ImageInfo;
import com.quamera.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class TwoShotPictureCallback implements Camera.PictureCallback {

	final TwoShotCameraActivity activity;
	
	TwoShotPictureCallback( TwoShotCameraActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			final File file = AppSettings
					.getInstance( activity.getApplicationContext() )
					.createFile( "twoshot", ( activity.initialized ? null : ".tmp" ) );
			
			final String path = file.getAbsolutePath();
			
			if( activity.initialized ) {
				activity.leftPath = path;
			}
			else {
				activity.rightPath = path;
			}
			
			final OutputStream os = new FileOutputStream( path );
			try {
				os.write( data );
			}
			finally {
				os.close();
			}
			
			// Add exif
			try {
				ExifInterface exifInf = new ExifInterface( path );
				int orientation;
				// Maps device orientation to an EXIF tag: 0 becomes ROTATE_90, 90 becomes
				// ROTATE_180, 180 becomes ROTATE_270, and any other value, including 270, becomes
				// NORMAL. A failure to write EXIF is ignored and the photo is still used.
				switch( activity.orientation ) {
				case 0:
					orientation = ExifInterface.ORIENTATION_ROTATE_90;
					break;
				case 90:
					orientation = ExifInterface.ORIENTATION_ROTATE_180;
					break;
				case 180:
					orientation = ExifInterface.ORIENTATION_ROTATE_270;
					break;
				default:
					orientation = ExifInterface.ORIENTATION_NORMAL;
				}
				exifInf.setAttribute( ExifInterface.TAG_ORIENTATION, Integer.toString( orientation ) );
				exifInf.saveAttributes();
			}
			catch( IOException e ) {}
			
			// Set overlay
			if( activity.initialized ) {
				activity.initialized = false;
				
				
				Point real_size = new Point();
				ImageInfo info = ImageUtil.readImageInfo(path, 200, real_size);
				
				// Width and height are swapped when the reported rotation is 90 or 270.
				if(info.rotation == 90 || info.rotation == 270){
					int tmp = real_size.x;
					real_size.x = real_size.y;
					real_size.y = tmp;
				}
				
				// Rotation is zeroed after the swap, so the info given to loadBitmap carries no
				// rotation, while the swapped width and height are passed in.
				info.rotation = 0;
				Bitmap bitmap = ImageUtil.loadBitmap(path, info, real_size.x, real_size.y, Bitmap.Config.RGB_565, false, false);
				
				activity.preview.setOverlayBitmap( bitmap );
				
				// After the first shot, the orientation listener is disabled and dropped, a toast
				// asks for the second photo, and the preview, which Camera stops after taking a
				// picture, is restarted.
				activity.orientationListener.disable();
				activity.orientationListener = null;
				
				Toast.makeText( activity, R.string.take_right_photo, Toast.LENGTH_SHORT ).show();
				
				// Let the user take the second shot
				activity.camera.startPreview();
			}
			else {
				Intent intent = new Intent();
				intent.putExtra( "left_path", activity.leftPath );
				intent.putExtra( "right_path", activity.rightPath );
				activity.setResult( Activity.RESULT_OK, intent );
				
				activity.finish();
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
