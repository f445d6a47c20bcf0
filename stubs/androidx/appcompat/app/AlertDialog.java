// Stand-in for androidx's AlertDialog: its Builder builds and shows a platform AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
	public static class Builder {
		private final android.app.AlertDialog.Builder m_builder;

		public Builder(Context context) {
			m_builder = new android.app.AlertDialog.Builder(context);
		}

		public Builder setMessage(CharSequence message) {
			m_builder.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			m_builder.setPositiveButton(textId, listener);
			return this;
		}

		/**
		 * Returns a platform AlertDialog in this stub, unlike androidx, which returns its own
		 * AlertDialog.
		 */
		public android.app.AlertDialog show() {
			return m_builder.show();
		}
	}
}
