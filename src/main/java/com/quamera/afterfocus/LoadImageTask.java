/*
 * Copies an image from a Uri into a temp file in the background, behind a spinner dialog that
 * cannot be cancelled. AppData then loads the file and the cut tool opens; if either step fails, a
 * 'not valid' toast is shown instead. Content Uris are read through the ContentResolver. Any other
 * Uri is opened as a java.net.URL, and a scheme that URL rejects throws inside the try, which
 * leaves the result false.
 */
package com.quamera.afterfocus;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quamera.ui.CustomDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

class LoadImageTask extends AsyncTask<Void, Void, Boolean> {

    final TitleActivity activity;
    final Uri uri;
    private CustomDialog dialog;

    LoadImageTask(TitleActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    protected void onPreExecute() {
        final TitleActivity activity = this.activity;
        dialog = new CustomDialog(activity);
        final ProgressBar progressBar = new ProgressBar(activity);
        dialog.addContentView(progressBar, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        dialog.setCancelable(false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        final TitleActivity activity = this.activity;
        final Uri uri = this.uri;

        boolean success = false;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        final File destFile = activity.store.createTempFile("open", ".tmp");
        try {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                bis = new BufferedInputStream(activity.getContentResolver().openInputStream(uri));
            } else {
                bis = new BufferedInputStream(new URL(uri.toString()).openStream());
            }
            bos = new BufferedOutputStream(new FileOutputStream(destFile));
            // The stream is copied in 5120-byte chunks; read returns -1 at the end of the stream.
            byte[] buf = new byte[5120];
            int count;
            while ((count = bis.read(buf)) != -1) {
                bos.write(buf, 0, count);
            }
            bos.flush();
            // This is reached only after the whole stream is copied and written. Any exception
            // leaves success false.
            success = true;
        } catch (Exception e) {
        } finally {
            // Errors while closing are ignored and do not change the result.
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
            }
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dialog.dismiss();
        // Both the copy and AppData.loadImage must succeed. Because && short-circuits, loadImage
        // runs only after a successful copy, using the path that store reports as its current
        // file.
        if (result && activity.appData.loadImage(activity.store.getCurrentFile().getAbsolutePath())) {
            activity.openCutTool();
        } else {
            Toast toast = Toast.makeText(activity, R.string.image_not_valid, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
