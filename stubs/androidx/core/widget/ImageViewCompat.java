// Stand-in for androidx ImageViewCompat: tints an image.
package androidx.core.widget;

import android.content.res.ColorStateList;
import android.widget.ImageView;

public class ImageViewCompat {
	public static void setImageTintList(ImageView view, ColorStateList tint) {
		view.setImageTintList(tint);
	}
}
