/*
 * Binds a seek bar to the secondary effect strength: the bar starts from the stored strength
 * passed through a_2.a with 0 and 100, and each change stores the new value and reapplies the
 * effects.
 */
package com.quamera.afterfocus;

import android.view.View;
import android.widget.SeekBar;

import b.b.b.b.a_2;
import com.quamera.afterfocus.ui.SeekBarCallback;

class SecondarySeekListener implements SeekBarCallback {
	final EffectActivity activity;
	SecondarySeekListener(EffectActivity activity) {
		this.activity = activity;
	}

	@Override
	public int bindSeekBar(View view, SeekBar seekBar) {
		seekBar.setProgress(a_2.a((float) activity.appData.secondarySettings.strength, 0.0F, 100.0F));
		return activity.appData.secondarySettings.strength;
	}
	@Override
	public void updateVisibility() {
		// The sticker item of filter2Toolbar is enabled only while the secondary strength is above
		// zero.
		activity.filter2Toolbar.setItemEnabled(R.id.sticker, activity.appData.secondarySettings.strength > 0);
	}
	@Override
	public void onValueChanged(int strength) {
		activity.appData.secondarySettings.strength = (int) a_2.a(strength, 0.0F, 100.0F);
		activity.applyEffects();
	}
	@Override
	public void onTrackingStopped(int value) {
	}
}
