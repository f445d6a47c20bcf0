/*
 * Edits the bokeh setting, where -1 means off. The stored value and the bar position are converted
 * through ValueMapper with the same two bounds, and effects are recomputed only when the user
 * releases the bar.
 */
package com.quamera.afterfocus;

import android.view.View;
import android.widget.SeekBar;

import com.quamera.afterfocus.ui.SeekBarCallback;

import common.ui.view.util.ValueMapper;

class BokehSeekListener implements SeekBarCallback {
    final EffectActivity activity;

    BokehSeekListener(EffectActivity a) {
        activity = a;
    }

    @Override
    public int onSetup(View seekBarContainer, SeekBar seekBar) {
        int value = activity.appData.blurSettings.bokeh;
        // A stored -1 shows as position 0, so the off state appears as the bar's start.
        seekBar.setProgress((value == -1) ? 0 : (int)ValueMapper.mapToFloat(value, 250f, 150f));

        return activity.appData.blurSettings.bokeh;
    }

    @Override
    public void onStopTracking(int progress) {
        // Positions 0 and 1 both count as off and store -1 instead of a mapped value.
        if(progress < 2) {
            activity.appData.blurSettings.bokeh = -1;
        } else {
            int value = ValueMapper.mapToInt((float)progress, 250f, 150f);
            activity.appData.blurSettings.bokeh = value;
        }

        activity.applyEffects();
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onClosed() {
        // The toolbar item stays selected only for a positive bokeh, so off (-1) leaves it
        // unselected.
        activity.effectToolbar.setItemSelected(R.id.bokeh, activity.appData.blurSettings.bokeh > 0);
    }
}
