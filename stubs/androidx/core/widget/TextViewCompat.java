// Stand-in for androidx TextViewCompat: sets a text appearance the way the running SDK allows.
package androidx.core.widget;

import android.os.Build;
import android.widget.TextView;

public class TextViewCompat {
	public static void setTextAppearance(TextView view, int resId) {
		if (Build.VERSION.SDK_INT >= 23)
			view.setTextAppearance(resId);
		else
			view.setTextAppearance(view.getContext(), resId);
	}
}
