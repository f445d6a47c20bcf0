package com.quamera.afterfocus;

import android.widget.CheckBox;

import com.quamera.ui.ConfirmCallback;

/**
 * Handles the confirm dialog for an effect checkbox. Result 0 keeps the checkbox state and
 * reapplies effects, and any other result unchecks the box.
 */
class CheckBoxListener implements ConfirmCallback {
    EffectActivity activity;
    CheckBox checkbox;

    CheckBoxListener(EffectActivity a, CheckBox check) {
        activity = a;
        checkbox = check;
    }

    @Override
    public void onResult(int result) {
        if(result == 0) {
            activity.appData.blurSettings.optionEnabled = checkbox.isChecked();
            activity.applyEffects();
        } else {
            checkbox.setChecked(false);
        }
    }
}
