// Stand-in for an obfuscated androidx helper (ImageViewCompat.setImageTintList): tints an image.
package b.b.b.b;

import android.content.res.ColorStateList;
import android.widget.ImageView;

public class a_2 {
	public static void a(ImageView view, ColorStateList tint) {
		view.setImageTintList(tint);
	}
}
