/*
 * Binds a seek bar to the vignette amount of the filter settings, passing 0 and 255 to a_2.a where
 * the sticker and secondary listeners pass 0 and 100.
 */
package com.quamera.afterfocus;

import android.view.View;
import android.widget.SeekBar;

import b.b.b.b.a_2;
import com.quamera.afterfocus.ui.SeekBarCallback;

class VignetteSeekListener implements SeekBarCallback {
	final EffectActivity activity;
	VignetteSeekListener(EffectActivity activity) {
		this.activity = activity;
	}

	@Override
	public int bindSeekBar(View view, SeekBar seekBar) {
		seekBar.setProgress(a_2.a((float) activity.appData.filterSettings.vignette, 0.0F, 255.0F));
		return activity.appData.filterSettings.vignette;
	}
	@Override
	public void updateVisibility() {
		// The vignette toolbar item is enabled only while the amount is above zero; each change
		// stores the value and re-renders the preview.
		activity.filter2Toolbar.setItemEnabled(R.id.vignette, activity.appData.filterSettings.vignette > 0);
	}
	@Override
	public void onValueChanged(int vignette) {
		activity.appData.filterSettings.vignette = (int) a_2.a(vignette, 0.0F, 255.0F);
		activity.renderPreview();
	}
	@Override
	public void onTrackingStopped(int value) {
	}
}
