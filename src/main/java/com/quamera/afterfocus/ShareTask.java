/*
 * Export that, after the base class's handling, offers the written JPEG to other apps through a
 * chooser titled with the export string.
 */
package com.quamera.afterfocus;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

class ShareTask extends ShareSaveTask {
	ShareTask(ShareHelper helper, ExportMode mode) {
		super(helper, mode);
	}
	@Override
    protected void onPostExecute(Object result) {
    	super.onPostExecute(result);
    	// Shares only when the export produced a file with no error; the file is first inserted
    	// into the media store and the returned URI string becomes the stream extra.
    	if (result != null && errorMessage.length() == 0) {
    		File file = (File) result;
    		// Start share intent
    		try {
    			Intent share = new Intent(android.content.Intent.ACTION_SEND);
    			share.setType("image/jpg");
    			share.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
    			share.putExtra(Intent.EXTRA_SUBJECT,"Picture for you");
    			share.putExtra(Intent.EXTRA_TEXT, "Created with #AfterFocus for Android");
    			share.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(helper.activity.getContentResolver(),
    					file.getAbsolutePath(),null,null)));
    			
    			String title = helper.activity.getString(R.string.export);
    			helper.activity.startActivity(Intent.createChooser(share, title));
    			
    			
    		} catch(Exception e) {
    			// Any exception while inserting the image or starting the chooser shows a short
    			// cannot-save toast instead.
    			Toast.makeText(helper.activity, R.string.cannot_save_image,Toast.LENGTH_SHORT).show();
    		}
    	}
    }
}
