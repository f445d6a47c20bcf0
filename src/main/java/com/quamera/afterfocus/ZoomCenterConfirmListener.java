/*
 * Copies the center picked in a zoom-blur center view into the shared effect parameters when the
 * dialog button is pressed, then re-applies the effects so the new center takes effect. It reaches
 * the activity through the given SetCenterClickListener.
 */
package com.quamera.afterfocus;

import android.content.DialogInterface;

import com.quamera.afterfocus.ui.SetZoomBlurCenterView;

class ZoomCenterConfirmListener implements DialogInterface.OnClickListener {

	final SetCenterClickListener clickListener;
	final SetZoomBlurCenterView zoomCenterView;
	
	ZoomCenterConfirmListener( SetCenterClickListener clickListener, SetZoomBlurCenterView zoomCenterView ) {
		this.clickListener = clickListener;
		this.zoomCenterView = zoomCenterView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		clickListener.activity.appData.effectParams.centerX = zoomCenterView.getCenterX();
		clickListener.activity.appData.effectParams.centerY = zoomCenterView.getCenterY();
		clickListener.activity.applyEffects();
	}
}
