/*
 * Drives a panel's expand or collapse by copying each animated value into the collapsible view's
 * layout height and setting the params again so the new height is laid out; the animator must
 * produce Integer values for the cast.
 */
package com.quamera.afterfocus;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ToolHeightAnimListener implements ValueAnimator.AnimatorUpdateListener {
	final CollapsiblePanel host;
	ToolHeightAnimListener(CollapsiblePanel host) {
		this.host = host;
	}
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Update height.
		int animatedValue = (int)animation.getAnimatedValue();
		ViewGroup.LayoutParams lp = this.host.collapsibleView.getLayoutParams();
		lp.height = animatedValue;
		this.host.collapsibleView.setLayoutParams(lp);
	}
}
