/*
 * Signs a user in to Facebook and posts a photo with a caption. The constructor restores any saved
 * session; loginAsync reports success at once while that session is valid, and otherwise starts
 * authorization, whose outcome reaches the Facebook object only through processOnActivityResult,
 * so the hosting activity must call it from its onActivityResult. uploadImageAsync sends the
 * access token, caption and file as one multipart form on a new thread, so its listener is called
 * on that thread, not the UI thread.
 */
package com.quamera.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.SessionStore;
import com.quamera.share.WebShare.ActionResult;
import com.quamera.share.WebShare.LoginCompleteListener;
import com.quamera.share.WebShare.UploadCompleteListener;
import com.quamera.util.HttpUploader;
import com.quamera.util.HttpUploader.FormField;
import com.quamera.util.HttpUploader.FormFieldType;

public class FacebookShare {
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String[] PERMISSIONS = new String[] { "publish_stream", "photo_upload" };
	
	private Activity m_activity;
	private Facebook m_facebook;
	
	public FacebookShare(Activity activity) {
		m_activity = activity;
		m_facebook = new Facebook(FACEBOOK_APP_ID);
		SessionStore.restore(m_facebook, activity);
	}
	
	public void loginAsync(final LoginCompleteListener loginCompleteListener) {
		// use the stored session if there is one
		if (m_facebook.isSessionValid()) {
			loginCompleteListener.onLoginComplete(ActionResult.Success);
			return;
		}
		m_facebook.authorize(m_activity, PERMISSIONS, new DialogListener() {
			public void onComplete(Bundle values) {
				// The new session is saved before success is reported, so the next constructor
				// call can restore it.
				SessionStore.save(m_facebook, m_activity);
				loginCompleteListener.onLoginComplete(ActionResult.Success);
			}
		});
	}
	
	public void processOnActivityResult(int requestCode, int resultCode, Intent data) {
		m_facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	public void uploadImageAsync(final String filePath, final String caption, final UploadCompleteListener uploadCompleteListener) {
		Runnable runnable = new Runnable() {
			public void run() {
				HttpUploader uploader = new HttpUploader("AfterFocus", "--FacebookUploader7YqP2--");
				FormField[] fields = new FormField[] {
					new FormField(FormFieldType.Data, "access_token", m_facebook.getAccessToken()),
					new FormField(FormFieldType.Data, "message", caption),
					new FormField(FormFieldType.File, "source", filePath, filePath)
				};
				
				StringBuilder outString = new StringBuilder();
				ActionResult result;
				// A false return from uploadMultipart means no response was obtained; otherwise
				// only a 2xx status is success, e.g. 201 gives Success and 400 gives UploadFailed.
				if (!uploader.uploadMultipart("https://graph.facebook.com/me/photos", fields, null, null, outString)) {
					result = ActionResult.CannotConnectServer;
				}
				else {
					int code = uploader.getResponseCode();
					result = (200 <= code && code < 300) ? ActionResult.Success : ActionResult.UploadFailed;
				}
				uploadCompleteListener.onUploadComplete(result);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
}
