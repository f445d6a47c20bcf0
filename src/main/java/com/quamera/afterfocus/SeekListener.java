/*
 * Edits a primary or secondary level in the adjust settings. The mode picks which set: 0 is the
 * first, 1 is the second, and 2 is both. Levels are converted to and from bar positions through
 * ValueMapper with bounds -100 and 100. Every progress change writes the level or levels and
 * re-renders the preview. Closing the bar deselects the toolbar item.
 */
package com.quamera.afterfocus;

import android.view.View;
import android.widget.SeekBar;

import com.quamera.afterfocus.ui.SeekBarCallback;

import common.ui.view.util.ValueMapper;

class SeekListener implements SeekBarCallback {
    final EffectActivity activity;
    final int mode;
    final boolean primary;
    final int itemId;

    SeekListener(EffectActivity activity, int mode, boolean primary, int itemId) {
        this.activity = activity;
        this.mode = mode;
        this.primary = primary;
        this.itemId = itemId;
    }

    @Override
    public int onSetup(View seekBarContainer, SeekBar seekBar) {
        int value = 0;

        // Mode 2 starts the bar from the first set's level, and the second set's level is
        // overwritten only once the bar moves. Any mode other than 0 or 2 reads the second set.
        if(mode == 0 || mode == 2) {
            value = primary ? activity.appData.adjustSettings.firstPrimaryLevel : activity.appData.adjustSettings.firstSecondaryLevel;
        } else {
            value = primary ? activity.appData.adjustSettings.secondPrimaryLevel : activity.appData.adjustSettings.secondSecondaryLevel;
        }

        seekBar.setProgress(ValueMapper.mapToInt((float)value, -100f, 100f));

        // The raw level is returned, not the bar position.
        return value;
    }

    @Override
    public void onStopTracking(int progress) {
    }

    @Override
    public void onProgress(int progress) {
        int value = (int)ValueMapper.mapToFloat(progress, -100f, 100f);

        // These checks are separate ifs, so mode 2 writes the same value into both sets.
        if(mode == 0 || mode == 2) {
            if(primary) {
                activity.appData.adjustSettings.firstPrimaryLevel = value;
            } else {
                activity.appData.adjustSettings.firstSecondaryLevel = value;
            }
        }

        if(mode == 1 || mode == 2) {
            if(primary) {
                activity.appData.adjustSettings.secondPrimaryLevel = value;
            } else {
                activity.appData.adjustSettings.secondSecondaryLevel = value;
            }
        }

        activity.renderPreview();
    }

    @Override
    public void onClosed() {
        // Uses the item id given at construction.
        activity.filterToolbar.setItemSelected(itemId, false);
    }
}
