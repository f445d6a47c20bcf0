// Stand-in for androidx's AlertDialog.Builder (obfuscated name s, as callers use it): builds and
// shows a platform AlertDialog.
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class s {
	private final AlertDialog.Builder m_builder;

	public s(Context context) {
		m_builder = new AlertDialog.Builder(context);
	}

	/** setMessage */
	public s a(CharSequence message) {
		m_builder.setMessage(message);
		return this;
	}

	/** setPositiveButton */
	public s c(int textId, DialogInterface.OnClickListener listener) {
		m_builder.setPositiveButton(textId, listener);
		return this;
	}

	/** show */
	public AlertDialog c() {
		return m_builder.show();
	}
}
