/*
 * Sets the secondary blur strength from the seek bar once the user releases it, and then
 * re-renders.
 */
package com.quamera.afterfocus;

import android.widget.SeekBar;

import app.common.ui.util.ValueMapper;

class SecondaryBlurSeekListener implements SeekBar.OnSeekBarChangeListener {

    final EffectActivity activity;

    SecondaryBlurSeekListener(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // These bounds, 0.001 to 0.05, are wider than the main blur slider's 0.0007 to 0.03.
        // Progress changes made during the drag are ignored.
        float strength = ValueMapper.mapProgress(seekBar.getProgress(),
                0.001F,
                0.05F);
        activity.appData.blurSettings.secondaryBlurStrength = strength;
        activity.applyEffects();
    }
}
