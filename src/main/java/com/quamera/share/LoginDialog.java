/*
 * Shows an alert dialog with id and password fields from the login layout. OK passes both typed
 * values to onOK, and Cancel calls onCancel, each after dismissing. The last id entered is kept in
 * a static field shared by every instance and filled in the next time a dialog is built.
 */
package com.quamera.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.quamera.afterfocus.R;

public class LoginDialog
{
	/**
	 * Static, so it outlives the dialog; it is overwritten on every OK, even with an empty id.
	 */
	private static String m_idStr;
	public interface DialogClosedListener {
		public void onOK(String id, String passwd);
		public void onCancel();
	}

	private AlertDialog m_dlg;
	private DialogClosedListener m_listener;
	
	public LoginDialog(Context context, int titleStrId, DialogClosedListener lisnr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleStrId);
		
		// inflate the login view and fill in the last used id
		LayoutInflater vi =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View mainView = vi.inflate(R.layout.login, null);
		
		if(m_idStr != null) {
			EditText et = (EditText)mainView.findViewById(R.id.id);
			et.setText(m_idStr);
		}
		
		builder.setView(mainView);
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EditText idEdit = (EditText)mainView.findViewById(R.id.id);
				final String id = idEdit.getText().toString();
				m_idStr = id;
				
				EditText passwordEdit = (EditText)mainView.findViewById(R.id.password);
				final String passwd= passwordEdit.getText().toString();
				
				dialog.dismiss();
				m_listener.onOK(id, passwd);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				m_listener.onCancel();
			}
		});
		
		m_dlg = builder.create();
		// Set after the dialog is created but before it can be shown; the click handlers read it
		// only when pressed.
		m_listener = lisnr;
	}
	
	public void show() {
		m_dlg.show();
	}
}
