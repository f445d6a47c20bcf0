package com.quamera.afterfocus;

import com.quamera.ui.ConfirmCallback;

/**
 * Refreshes the owning preference's summary after the picker dialog closes, but only when the
 * result index is 0.
 */
class PickerCallback implements ConfirmCallback {
    final PreferenceClickListener owner;

    PickerCallback(PreferenceClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int index) {
        if(index != 0) {
            return;
        }

        owner.preference.setSummary(owner.activity.settings.getSummaryText((String)null));
    }
}
