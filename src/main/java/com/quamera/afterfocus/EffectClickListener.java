/*
 * Forwards a click to the activity's fadingListener by the clicked view's id, so one instance can
 * serve many views.
 */
package com.quamera.afterfocus;

import android.view.View;

class EffectClickListener implements View.OnClickListener {
	final EffectActivity activity; 
	EffectClickListener(EffectActivity a) {
		this.activity = a;
	}
	@Override
	public void onClick(View view) {
		activity.fadingListener.handleClick(view.getId());
	}

}
