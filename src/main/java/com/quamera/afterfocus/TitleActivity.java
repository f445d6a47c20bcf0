/*
 * The start screen offers three ways in: take a camera photo, pick an image from the gallery, or
 * take two shots. Each route loads the result into the shared AppData singleton through setImage,
 * so onCreate must run AppData.init first. onClick launches each source with its own request code.
 * onActivityResult matches that code, loads the image, and on success calls gotoEditActivity.
 * gotoEditActivity opens EditActivity with the remembered edit method, or asks for one through
 * EditMethodPopup. The two-shot route goes to CalibActivity instead.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.Prefs;
import com.quamera.util.D;
import com.quamera.util.ImageUtil;
import com.quamera.util.ViewUtil;

public class TitleActivity extends Activity implements View.OnClickListener {
	
	private static final int GALLERY_ACTIVITY = 1004;
	private static final int CAMERA_ACTIVITY = 1005;
	private static final int TWOSHOT_CAMERA_ACTIVITY = 1006;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        D.setDipToPx(getResources().getDisplayMetrics().density);
        
        // Window features must be requested before setContentView, or Android throws, so this call
        // has to stay above the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_appData = AppData.getInstance();
        m_appData.init();
        setContentView(R.layout.title);
        
        // onClick dispatches on the view id, so each button in the title layout needs a matching
        // case there.
        ViewUtil.setOnClickListenerToButton((ViewGroup)findViewById(R.id.root_view), this);
        
        m_prefs = Prefs.getInstance(getApplicationContext());
    }

    public void onStart() {
    	super.onStart();
    	
    }
    
	public void onDestroy() {
		super.onDestroy();
		
	}

	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.settings:
			i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			break;
			
		case R.id.take_photo:	// Take photo (camera)
			i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes the full photo into the file from prepareImageFile. The
			// CAMERA_ACTIVITY result later reads that same file back through getLastPreparedFile.
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(m_prefs.prepareImageFile()));
			startActivityForResult(i, CAMERA_ACTIVITY);
			break;

		case R.id.load_album:	// Load from album (gallery)
			i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
			// The chooser wraps the GET_CONTENT request so the user can pick the source app. The
			// result still comes back under GALLERY_ACTIVITY, with the picked URI in data.
			i = Intent.createChooser(i, getResources().getString(R.string.select_photo));
			startActivityForResult(i, GALLERY_ACTIVITY);
			break;
			
		case R.id.take_two_photos:
			// On the Free price tier this button only shows a toast. Every other tier opens the
			// two-shot camera.
			if (Prefs.price == Prefs.Price.Free)
				Toast.makeText(this, R.string.pro_only, Toast.LENGTH_SHORT).show();
			else {
				i = new Intent(this, TwoShotCameraActivity.class);
				startActivityForResult(i, TWOSHOT_CAMERA_ACTIVITY);
			}
			break;
			
		case R.id.quamera:
			i = new Intent(Intent.ACTION_VIEW);
			Uri u = Uri.parse("http://publisher.example/product");
			i.setData(u);
			startActivity(i);
			break;
		}
	}
		
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as the user backing out, is ignored without a
		// message.
		if (requestCode == GALLERY_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				boolean bSuccess = false;
				
				// Get URI
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					// Get image path
					String path;
					if (selectedImageUri.getScheme().equals("content")) {
						path = ImageUtil.getImgPathFromContentUri(this, selectedImageUri);
					}
					else {
						path = selectedImageUri.getPath();
					}
					
					if (path != null) {
						// A null path or a false return from setImage leaves bSuccess false, which
						// shows the invalid-image toast.
						bSuccess = m_appData.setImage(path);
					}
				}
				if (bSuccess) {
					gotoEditActivity();
				}
				else {
					// Failed to load the image
					Toast.makeText(this, R.string.image_not_valid, Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (requestCode == CAMERA_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				// The image is read from the file handed to the camera app, not from the returned
				// intent.
				String path = m_prefs.getLastPreparedFile().getAbsolutePath();
				if (m_appData.setImage(path))
					gotoEditActivity();
				else
					Toast.makeText(this, R.string.image_not_valid, Toast.LENGTH_SHORT).show();
			}
		}
		else if (requestCode == TWOSHOT_CAMERA_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				// These are the paths TwoShotCameraActivity writes. The right image is set only
				// after the left one loads, and this route goes to calibration rather than
				// editing.
				if (m_appData.setImage("/sdcard/left.jpg")) {
					m_appData.setRightImage("/sdcard/right.jpg");
					Intent i = new Intent(this, CalibActivity.class);
					startActivity(i);
				}
				else
					Toast.makeText(this, R.string.image_not_valid, Toast.LENGTH_SHORT).show();
			}
		}
	}
		
	/**
	 * Prefs.EDIT_METHOD holds the chosen edit method. Only "smart" or "manual" skips the popup; null or
	 * any other value shows it.
	 */
	private void gotoEditActivity() {
		// Get the edit method setting from the preference
		String method = m_prefs.getStringValue(Prefs.EDIT_METHOD);
		if (method != null && (method.equals("smart") || method.equals("manual"))) {
			Intent i = new Intent(this, EditActivity.class);
			i.putExtra("mode", method);
			startActivity(i);
		}
		else {
			EditMethodPopup popup = new EditMethodPopup(this);
			popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					Intent i = new Intent(TitleActivity.this, EditActivity.class);
					// The popup always has an edit method here, because its onCreate selects smart
					// before any user input.
					i.putExtra("mode", popup.editMethod);
					startActivity(i);
				}
			});
			// Showing a dialog on a finishing activity can fail with a window error, so the popup
			// is skipped then.
			if (!isFinishing()) {
				popup.show();
			}
		}
	}
	
	/**
	 * The dialog lets the user choose smart or manual editing. It closes only through its next
	 * button, which also fires the dismiss listener set in gotoEditActivity.
	 */
	private class EditMethodPopup extends Dialog implements View.OnClickListener {
		
		private Button m_btnSmart;
		private Button m_btnManual;
		
		public String editMethod;

		public EditMethodPopup(Context ctx) {
			super(ctx, R.style.frameless_dialog);
		}
		
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.edit_method_popup);
			
			// Back cannot close the dialog, so the next button is the only way out.
			setCancelable(false);
			
			m_btnSmart = (Button)findViewById(R.id.smart);
			m_btnManual = (Button)findViewById(R.id.manual);
			
			m_btnSmart.setOnClickListener(this);
			m_btnManual.setOnClickListener(this);
			findViewById(R.id.next).setOnClickListener(this);
			
			// Smart is preselected, so editMethod is never null when next is pressed.
			onClick(m_btnSmart);
		}
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.next:
				// Check if "Do not show again" is selected
				CheckBox cb = (CheckBox)findViewById(R.id.do_not_show_again);
				// The choice is stored only when the box is checked. gotoEditActivity then finds
				// smart or manual in Prefs and skips this popup next time.
				if (cb.isChecked()) {
					// Store the edit method setting to the preference
					Prefs.getInstance(getContext().getApplicationContext()).setStringValue(Prefs.EDIT_METHOD, editMethod);
				}
				dismiss();
				break;
			case R.id.smart:
				m_btnSmart.setSelected(true);
				m_btnManual.setSelected(false);
				editMethod = "smart";
				break;
			case R.id.manual:
				m_btnSmart.setSelected(false);
				m_btnManual.setSelected(true);
				editMethod = "manual";
				break;
			}
		}
		
	}

	private AppData m_appData;
	private Prefs m_prefs;
}
