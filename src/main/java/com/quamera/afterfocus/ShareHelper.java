/*
 * Renders the edited image at a chosen size on a background thread and hands the written file to
 * one of three follow-ups: a gallery scan after a plain save, a system share chooser for export,
 * or WebShareActivity for a named site. Each public entry point starts a SaveEditingImageTask, and
 * the two sharing paths subclass it anonymously and act in onPostExecute after the base version
 * has dismissed the progress dialog. The task passes itself to the blur step as Effector.Callback,
 * so progress reports switch the dialog from indeterminate to percent mode.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.Effector;
import com.quamera.afterfocus.data.Prefs;
import com.quamera.opencv.Mat;
import com.quamera.util.ImageUtil;

import java.io.File;

public class ShareHelper
{
	/**
	 * Selects the size preference, whether the gallery is told about the file, and whether the
	 * export minimum size applies.
	 */
	private enum SavedFileUse
	{
		ForSave, ForShare, ForExport
	}
	
	private Activity m_activity;
	private AppData m_appData;
	private Prefs m_prefs;
	
	public ShareHelper(Activity act, AppData appData)
	{
		m_activity = act;
		m_appData = appData;
		m_prefs = Prefs.getInstance(act.getApplicationContext());
	}
	public void saveToFile()
	{
		SaveEditingImageTask saveTask = new SaveEditingImageTask();
		saveTask.execute(SavedFileUse.ForSave);
	}
	public void export()
	{
		// The chooser is shown only when a file came back, and the file is attached as a file Uri
		// in EXTRA_STREAM.
		new SaveEditingImageTask() {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if(result != null) {					
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("image/jpg");
					shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
				    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Picture for you");
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Created with #AfterFocus for Android");
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile((File)result));
					String msg = m_activity.getString(R.string.export);
					m_activity.startActivity(Intent.createChooser(shareIntent, msg));
				}
			}
		}.execute(SavedFileUse.ForExport);
	}
	public void share(final int site, final String siteName)
	{
		new SaveEditingImageTask() {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if(result != null) {
					Intent intent = new Intent(m_activity, WebShareActivity.class);
					intent.putExtra("site", site);
					intent.putExtra("site_name", siteName);
					intent.putExtra("image_path", ((File)result).getAbsolutePath());
					intent.putExtra("delete_file", true);
					m_activity.startActivity(intent);
				}
			}
		}.execute(SavedFileUse.ForShare);
	}
    /**
     * Works on a copy of the depth map, so the settings applied here leave AppData's map as it
     * was; the adjusted copy feeds both the blur and the after effect, and the result is saved at
     * JPEG-style quality 99.
     */
    private void saveToFile(int width, int height, File f, Effector.Callback progress)
	{
    	Mat matToApply = new Mat();
    	m_appData.getDepthMap().copyTo(matToApply);
    	m_appData.applyDepthMapSettings(matToApply);
    	Mat finalMat = m_appData.applyBlurEffect(matToApply, m_appData.focusedDepth, width, height, true, progress);
    	m_appData.applyAfterEffect(finalMat, matToApply);
    	m_appData.applyAmbientEffect(finalMat);
    	// Sized from the result Mat rather than the requested width and height, so the pixel copy
    	// matches what applyBlurEffect produced.
    	Bitmap bmpFinal = Bitmap.createBitmap(finalMat.cols(), finalMat.rows(), Bitmap.Config.ARGB_8888);
    	bmpFinal.copyPixelsFromBuffer(finalMat.toByteBuffer());
    	finalMat.dispose();
    	
    	ImageUtil.saveBitmap(bmpFinal, f.getAbsolutePath(), 99);
    	bmpFinal.recycle();
    	matToApply.dispose();
	}
	private class SaveEditingImageTask extends AsyncTask<SavedFileUse, Void, Object> implements Effector.Callback
	{
		private ProgressDialog m_progressDlg;
		private SavedFileUse m_fileUse;
		/**
		 * Kept in a field so the anonymous scanner client can reach the connection it belongs to.
		 */
		private MediaScannerConnection m_con;

		@Override
		protected void onPreExecute()
		{
			m_progressDlg = new ProgressDialog(m_activity);
			m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_progressDlg.setTitle(m_activity.getResources().getString(R.string.preparing));
			m_progressDlg.setIndeterminate(true);
			m_progressDlg.setCancelable(false);
			m_progressDlg.show();
		}
		@Override
		protected Object doInBackground(SavedFileUse... params)
		{
			// Exactly one SavedFileUse must be passed to execute; params[0] throws if none is
			// given.
			m_fileUse = params[0];
			File f = m_prefs.prepareImageFile();
			
			int saveSize = m_prefs.getIntValue(
					m_fileUse == SavedFileUse.ForSave ?
					Prefs.SAVE_IMAGE_SIZE : Prefs.UPLOAD_IMAGE_SIZE);
			int width, height;
			// The longer original side gets saveSize and the other keeps the aspect ratio with
			// integer division, e.g. saveSize 1024 and a 3000x2000 original give 1024x682.
			if(m_appData.getOrgWidth() > m_appData.getOrgHeight()) {
				width = saveSize;
				height = width * m_appData.getOrgHeight() / m_appData.getOrgWidth();
			}
			else {
				height = saveSize;
				width = height * m_appData.getOrgWidth() / m_appData.getOrgHeight();
			}
			// Export raises the shorter side to at least 612 when saveSize allows it, e.g.
			// saveSize 800 and a 4000x1000 original give 800x200, then 2448x612.
			if(m_fileUse == SavedFileUse.ForExport && saveSize >= 612) {
				if(width > height) {
					if(height < 612) {
						height = 612;
						width = height * m_appData.getOrgWidth() / m_appData.getOrgHeight();
					}
				}
				else {
					if(width < 612) {
						width = 612;
						height = width * m_appData.getOrgHeight() / m_appData.getOrgWidth();
					}
				}
			}
			
			saveToFile(width, height, f, this);
			return f;
		}
		@Override
		protected void onPostExecute(final Object imgFile)
		{
			m_progressDlg.dismiss();
			
			//If the image is saved to file, then let gallery apps know that.
			if(m_fileUse == SavedFileUse.ForSave) {
				// Scanning starts once the connection is up and the connection is closed when the
				// scan completes.
				m_con = new MediaScannerConnection(m_activity, new MediaScannerConnection.MediaScannerConnectionClient() {
					public void onMediaScannerConnected() {
						m_con.scanFile(((File)imgFile).getAbsolutePath(), null);
					}
					public void onScanCompleted(String path, Uri uri) {
						m_con.disconnect();
					}
				});
				m_con.connect();
			}
		}
		
		@Override
		public boolean onProgress(final int percent)
		{
			// Called from the background blur work, so dialog changes are posted to the UI thread;
			// the first call replaces the preparing title and indeterminate bar.
			m_activity.runOnUiThread(new Runnable() {
				public void run() {
					m_progressDlg.setTitle(m_activity.getResources().getString(R.string.saving));
					m_progressDlg.setIndeterminate(false);
					m_progressDlg.setProgress(percent);
				}
			});
			return true;
		}
	}
}
