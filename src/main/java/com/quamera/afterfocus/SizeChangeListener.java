package com.quamera.afterfocus;

import android.preference.Preference;

/**
 * Stores a size preference change in settings slot 3, after first clamping the value.
 */
class SizeChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    SizeChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A value that is not an integer makes parseInt throw a NumberFormatException here.
        int currentValue = Integer.parseInt(newValue.toString());

        // Zero and anything above 1024 are stored as 1024, so 2048 becomes 1024, and 800 is kept
        // as it is.
        if(currentValue == 0 || currentValue > 1024) {
            currentValue = 1024;
        }

        activity.settings.setInt(3, currentValue);

        return true;
    }
}
