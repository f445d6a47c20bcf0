/*
 * Finishes a switch between cut tools once the transition animation ends: removes the old view,
 * releases the old controller, makes the new one current and visible, records the new mode and
 * clears the switching flag. onEnter and then onSwitchComplete run last, after all that state is
 * in place.
 */
package com.quamera.afterfocus;

import android.view.View;
import android.view.animation.Animation;

class ToolSwitchAnimListener implements Animation.AnimationListener {
	final CutToolActivity activity;
	final CutToolController newTool; 
	final View newView, oldView;
	final boolean hardwareAccelerated;
	final AnalysisMode newMode;
	
	ToolSwitchAnimListener(CutToolActivity activity, boolean hardwareAccelerated, View oldView, View newView,
			CutToolController newTool, AnalysisMode newMode) {
		this.activity = activity; 
		this.hardwareAccelerated = hardwareAccelerated;
		this.oldView = oldView;
		this.newView = newView;
		this.newTool = newTool; 
		this.newMode = newMode;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		// Both views get a hardware layer only when hardware acceleration was requested for the
		// switch.
		if (hardwareAccelerated) {
			oldView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			newView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		activity.container.removeView(oldView);
		// The old editor is released before the field is replaced, since afterwards the activity
		// no longer holds it.
		activity.editor.release();
		activity.editor = newTool;
		activity.editor.getView().setVisibility(View.VISIBLE);
		activity.mode   = newMode;
		activity.switching = false;
		activity.editor.onEnter();
		activity.onSwitchComplete();
		
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}
}
