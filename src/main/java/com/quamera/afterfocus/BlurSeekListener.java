/*
 * Links a seek bar to the blur amounts in the activity's adjust settings. The slot picks the
 * target: 0 drives the first amount, 1 the second, and 2 both. Every progress change writes the
 * value and re-renders the preview. onSetup either shows the stored amount or, when the listener
 * is not enabled, resets the bar to 100 and writes that back.
 */
package com.quamera.afterfocus;

import android.view.View;
import android.widget.SeekBar;

import com.quamera.afterfocus.ui.SeekBarCallback;

class BlurSeekListener implements SeekBarCallback {
    final EffectActivity activity;
    final boolean enabled;
    final int slot;

    BlurSeekListener(EffectActivity activity, boolean enabled, int slot) {
        this.activity = activity;
        this.enabled = enabled;
        this.slot = slot;
    }

    private void applyValue(int value) {
        // Slot 2 matches both checks, so a single bar sets both amounts to the same value.
        if(slot == 0 || slot == 2) {
            activity.appData.adjustSettings.firstAmount = value;
        }

        if(slot == 1 || slot == 2) {
            activity.appData.adjustSettings.secondAmount = value;
        }

        activity.renderPreview();
    }

    @Override
    public int onSetup(View seekBarContainer, SeekBar seekBar) {
        int value = 100;

        if(enabled) {
            // With slot 2 neither branch matches, so an enabled slot-2 bar starts at 100 and not
            // at a stored amount.
            if(slot == 0) {
                value = activity.appData.adjustSettings.firstAmount;
            } else if(slot == 1) {
                value = activity.appData.adjustSettings.secondAmount;
            }
            seekBar.setProgress(value);

            return value;
        }

        // When not enabled, the stored amounts are forced to 100 through applyValue so they match
        // the bar, which also re-renders the preview.
        seekBar.setProgress(value);
        applyValue(value);

        return 100;
    }

    @Override
    public void onStopTracking(int progress) {
    }

    @Override
    public void onProgress(int progress) {
        applyValue(progress);
    }

    @Override
    public void onClosed() {
    }
}
