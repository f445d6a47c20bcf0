package com.quamera.afterfocus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.android.SessionStore;
import com.quamera.afterfocus.data.Prefs;
import com.quamera.share.FacebookShare;
import com.quamera.share.FlickrShare;
import com.quamera.share.LoginDialog;
import com.quamera.share.PicasaShare;
import com.quamera.share.TwitterShare;
import com.quamera.share.WebShare;
import com.quamera.share.WebShare.ActionResult;
import com.quamera.util.BackgroundWorker;

import java.io.File;

public class WebShareActivity extends Activity implements View.OnClickListener {
	/**
	 * These ids arrive in the "site" extra. Only Facebook, Twitter, Flickr and Picasa have upload
	 * paths in onClick.
	 */
	public static final int SITE_FACEBOOK = 1;
	public static final int SITE_TWITTER = 2;
	public static final int SITE_FLICKR = 3;
	public static final int SITE_PICASA = 4;
	public static final int SITE_TUMBLR = 5;
	public static final int SITE_BLOGGER = 6;
	public static final int SITE_CYWORLD = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get the intent data
		Intent intent = getIntent();
		// Facebook is used when no site is given.
		m_site = intent.getIntExtra("site", SITE_FACEBOOK);
		m_imagePath = intent.getStringExtra("image_path");
		m_bDeleteFile = intent.getBooleanExtra("delete_file", false);	// Delete the file when the activity is destroyed (default: false)
		String siteName = intent.getStringExtra("site_name");
		
		setTitle(siteName);
		
		setContentView(R.layout.share);
		
		m_prefs = Prefs.getInstance(getApplicationContext());
		
		// Set the event handler
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		
	}
	
	public void onDestroy() {
		super.onDestroy();
		
		// Delete the file if necessary
		if (m_bDeleteFile) {
			try {
				// Any failure here, including a missing path, is swallowed so teardown still
				// finishes.
				File f = new File(m_imagePath);
				if (f.exists()) {
					f.delete();
				}
			}
			catch(Exception e) {
			}
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			// Get the caption
			EditText edit = (EditText)findViewById(R.id.caption);
			m_caption = edit.getText().toString();
			
			// Upload the file to the selected web site
			if (m_site == SITE_FACEBOOK) {
				_uploadFacebook();
			}
			else if (m_site == SITE_TWITTER) {
				_uploadTwitter();
			}
			else if (m_site == SITE_FLICKR) {
				_uploadFlickr();
			}
			else if (m_site == SITE_PICASA) {
				_uploadPicasa();
			}
		}
		else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * Facebook login returns through an activity result. It is forwarded only once a Facebook
	 * upload has been started.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (m_fbShare != null) {
			m_fbShare.processOnActivityResult(requestCode, resultCode, data);
		}
	}
	
	public static void deleteAllLoginInfo(Context appCtx) {
		Prefs prefs = Prefs.getInstance(appCtx);
		// Twitter, Flickr and Picasa login keys
		prefs.deleteKeys(Prefs.TWITTER_LOGIN_KEY, Prefs.FLICKR_LOGIN_KEY, Prefs.PICASA_LOGIN_KEY);
		// The Facebook session is kept in SessionStore rather than in Prefs, so it is cleared
		// separately.
		SessionStore.clear(appCtx);
	}
	
	/**
	 * A failed login is reported through the same completion path as an upload result.
	 */
	private void _uploadFacebook() {
		m_fbShare = new FacebookShare(this);
		m_fbShare.loginAsync(new WebShare.LoginCompleteListener() {
			public void onLoginComplete(ActionResult result) {
				if (result == ActionResult.Success) {
					// Show a progress dialog
					m_progressDlg = ProgressDialog.show(WebShareActivity.this, 
						getResources().getString(R.string.uploading), 
						getResources().getString(R.string.uploading_facebook), true, false);
					
					// Start uploading
					m_fbShare.uploadImageAsync(m_imagePath, m_caption, 
						new WebShare.UploadCompleteListener() {
							public void onUploadComplete(ActionResult result) {
								_completeUpload(result);
							}
						}
					);
				}
				else {
					_completeUpload(result);
				}
			}
		});
	}
	
	/**
	 * The stored key from Prefs.TWITTER_LOGIN_KEY is tried first in the background. Only if that fails is the
	 * user asked for credentials. Cancelling the dialog leaves the screen open with no message.
	 */
	private void _uploadTwitter() {
		m_twShare = new TwitterShare();
		
		// Try to login using login key
		String key = m_prefs.getStringValue(Prefs.TWITTER_LOGIN_KEY);
		BackgroundWorker worker = new BackgroundWorker(this, R.string.logging_in,
				new BackgroundWorker.Listener() {
					public Object doWork(Object startParam) {
						return m_twShare.loginFromKey(key);
					}
					
					public void onComplete(Object param) {
						ActionResult result = (ActionResult)param;
						if (result == ActionResult.Success) {
							_uploadTwitterMain(null, null);
						}
						else {
							// Show login dialog
							LoginDialog loginDlg = new LoginDialog(WebShareActivity.this, R.string.login_twitter, 
									new LoginDialog.DialogClosedListener() {
										public void onOK(String id, String passwd) {
											_uploadTwitterMain(id, passwd);
										}

										public void onCancel() {
										}
							});
							loginDlg.show();
						}
					}
				});
		worker.startAsync(null);
	}
	
	/**
	 * Null id and passwd mean the stored key already logged in. A new login saves its key to
	 * Prefs.TWITTER_LOGIN_KEY for next time.
	 */
	private void _uploadTwitterMain(String id, String passwd) {
		// Upload an image in a background thread
		Runnable runnable = new Runnable() {
			public void run() {
				// Login if id and passwd are provided
				if (id != null && passwd != null) {
					ActionResult loginResult = m_twShare.login(id, passwd);
					if (loginResult != ActionResult.Success) {
						_completeUpload(loginResult);
						return;
					}
					else {
						m_prefs.setStringValue(Prefs.TWITTER_LOGIN_KEY, m_twShare.getLoginKey());
					}
				}
				// A null URL from the image upload counts as failure, and no tweet is sent.
				String uploadImageUrl = m_twShare.uploadImageToTwitpic(m_imagePath, m_caption);
				if (uploadImageUrl == null) {
					_completeUpload(ActionResult.UploadFailed);
				}
				else {
					if (!m_twShare.tweet(m_caption, uploadImageUrl)) {
						_completeUpload(ActionResult.UploadFailed);
					}
					else {
						_completeUpload(ActionResult.Success);
					}
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
		
		// Show a progress dialog
		try {
			// If the dialog cannot be shown, m_progressDlg stays null so the completion handler
			// skips dismissing it.
			m_progressDlg = ProgressDialog.show(this, 
				getResources().getString(R.string.uploading), 
				getResources().getString(R.string.uploading_twitter), true, false);
		}
		catch (Exception e) {
			m_progressDlg = null;
		}
	}
	
	private void _uploadFlickr() {
		m_flShare = new FlickrShare();
		
		// Try to login using login key
		String key = m_prefs.getStringValue(Prefs.FLICKR_LOGIN_KEY);
		// Flickr logs in asynchronously with the stored key from Prefs.FLICKR_LOGIN_KEY. On success the
		// returned key is saved back.
		m_flShare.loginAsync(this, key, new WebShare.LoginCompleteListener() {
			public void onLoginComplete(ActionResult result) {
				if (result == ActionResult.Success) {
					// Store the login key
					m_prefs.setStringValue(Prefs.FLICKR_LOGIN_KEY, m_flShare.getLoginKey());
					
					// Upload the image in background thread
					// Show a progress dialog
					m_progressDlg = ProgressDialog.show(WebShareActivity.this, 
						getResources().getString(R.string.uploading), 
						getResources().getString(R.string.uploading_flickr), true, false);
					
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							FlickrShare.PictureUploadParam param = new FlickrShare.PictureUploadParam();
							param.m_title = "AfterFocus Photo";
							param.m_desc = m_caption;
							boolean bSuccess = m_flShare.uploadPicture(m_imagePath, param);
							_completeUpload(bSuccess ? ActionResult.Success : ActionResult.UploadFailed);
						}
					};
					Thread thread = new Thread(runnable);
					thread.start();
					
				}
				else {
					_completeUpload(result);
				}
			}
		});
	}
	
	private void _uploadPicasa() {
		m_psShare = new PicasaShare();
		
		// Try to login using login key
		String key = m_prefs.getStringValue(Prefs.PICASA_LOGIN_KEY);
		BackgroundWorker worker = new BackgroundWorker(this, R.string.logging_in,
				new BackgroundWorker.Listener() {
					public Object doWork(Object startParam) {
						return m_psShare.loginFromKey(key);
					}
					
					public void onComplete(Object param) {
						ActionResult result = (ActionResult)param;
						if (result == ActionResult.Success) {
							_uploadPicasaMain(null, null);
						}
						else {
							// Show login dialog
							LoginDialog loginDlg = new LoginDialog(WebShareActivity.this, R.string.login_picasa, 
									new LoginDialog.DialogClosedListener() {
										public void onOK(String id, String passwd) {
											_uploadPicasaMain(id, passwd);
										}

										public void onCancel() {
										}
							});
							loginDlg.show();
						}
					}
				});
		worker.startAsync(null);
	}
	
	private void _uploadPicasaMain(String id, String passwd) {
		// Upload an image in a background thread
		Runnable runnable = new Runnable() {
			public void run() {
				// Login if id and passwd are provided
				if (id != null && passwd != null) {
					ActionResult result = m_psShare.login(id, passwd);
					if (result != ActionResult.Success) {
						_completeUpload(result);
						return;
					}
					else {
						m_prefs.setStringValue(Prefs.PICASA_LOGIN_KEY, m_psShare.getLoginKey());
					}
				}
				// Success is judged only by getting a non-null URL back.
				String imgUrl = m_psShare.uploadPhoto(null, m_imagePath, m_caption, false);
				
				boolean bSuccess = (imgUrl != null);
				_completeUpload(bSuccess ? ActionResult.Success : ActionResult.UploadFailed);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
		
		// Show a progress dialog
		m_progressDlg = ProgressDialog.show(this, 
			getResources().getString(R.string.uploading), 
			getResources().getString(R.string.uploading_picasa), true, false);
	}
	
	/**
	 * Maps a result to the message shown to the user. Success also has a message, and unknown
	 * results fall back to the upload-failed text.
	 */
	private int _getErrorStringId(ActionResult result) {
		int id;
		if (result == ActionResult.Success) {
			id = R.string.uploading_success;
		}
		else if (result == ActionResult.UploadFailed) {
			id = R.string.uploading_failed;
		}
		else if (result == ActionResult.LoginFailed) {
			id = R.string.login_failed;
		}
		else if (result == ActionResult.CannotConnectServer) {
			id = R.string.cannot_connect;
		}
		else if (result == ActionResult.UserCanceled) {
			id = R.string.user_canceled;
		}
		else if (result == ActionResult.LoginSuccessButWrongSite) {
			id = R.string.login_cyworld;
		}
		else {
			id = R.string.uploading_failed;
		}
		return id;
	}
	
	/**
	 * This is called from worker threads. The Handler posts the result to the main thread, where
	 * the toast, dialog and finish must run.
	 */
	private void _completeUpload(ActionResult result) {
		// Use Handler to move the UI-related process to the main thread
		Message m = new Message();
		// arg1 is 1 only for Success, and the handler uses it to decide whether to close.
		m.arg1 = (result == ActionResult.Success) ? 1 : 0;
		m.obj = new Integer(_getErrorStringId(result));
		m_completeMsgReceiver.sendMessage(m);
	}
	
	/**
	 * Created during field initialisation, so it binds to the looper of the thread constructing
	 * the activity.
	 */
	private Handler m_completeMsgReceiver = new Handler() {
		public void handleMessage(Message msg) {
			boolean bFinish = (msg.arg1 != 0);
			
			// Show a toast
			Toast.makeText(WebShareActivity.this, (Integer)msg.obj, Toast.LENGTH_SHORT).show();
			
			if (m_progressDlg != null) {
				m_progressDlg.dismiss();
			}
			
			// Close the activity on success
			if (bFinish) {
				finish();
			}
		}
	};
	
	private ProgressDialog m_progressDlg;
	private FacebookShare m_fbShare;
	private TwitterShare m_twShare;
	private FlickrShare m_flShare;
	private PicasaShare m_psShare;
	
	private Prefs m_prefs;
	private int m_site;
	private String m_imagePath;
	private String m_caption;
	private boolean m_bDeleteFile;
}
