package com.quamera.afterfocus;

import android.preference.Preference;

import com.quamera.afterfocus.ui.PickerDialog;

/**
 * On a preference click, opens a picker dialog titled from setting 11 and wires it to a
 * PickerCallback that later refreshes this preference's summary.
 */
class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;
    final Preference preference;

    PreferenceClickListener(SettingsActivity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        (new PickerDialog(activity, activity.settings.getString(11), new PickerCallback(this))).show();

        // Returning true marks the click as handled.
        return true;
    }
}
