/*
 * Updates the main blur strength only when the user releases the seek bar, and then re-renders the
 * effect once.
 */
package com.quamera.afterfocus;

import android.widget.SeekBar;

import app.common.ui.util.ValueMapper;

class BlurStrengthSeekListener implements SeekBar.OnSeekBarChangeListener {

    final EffectActivity activity;

    BlurStrengthSeekListener(EffectActivity activity) {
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
        // Progress is converted with the bounds 0.0007 and 0.03. Changes made during the drag are
        // ignored, so applyEffects runs once per drag rather than on every step.
        float strength = ValueMapper.mapProgress(seekBar.getProgress(), 0.0007F, 0.03F);
        activity.appData.blurSettings.blurStrength = strength;
        activity.applyEffects();
    }
}
