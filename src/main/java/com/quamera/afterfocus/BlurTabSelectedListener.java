/*
 * Switches the blur effect when a tab is chosen. Positions 0, 1 and 2 select lens, motion and zoom
 * blur in the shared blur settings. The options toolbar is then refreshed and the effect is
 * applied again.
 */
package com.quamera.afterfocus;

import com.google.android.material.tabs.TabLayout;
import com.quamera.afterfocus.data.AppData;

class BlurTabSelectedListener implements TabLayout.OnTabSelectedListener {

    final EffectActivity activity;

    BlurTabSelectedListener(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Any other position leaves effectId unchanged, but the options toolbar is still refreshed
        // and the image re-rendered.
        switch (tab.getPosition()) {
        case 0: {
            activity.appData.blurSettings.effectId = AppData.BlurEffectId.LensBlur;
            break;
        }
        case 1: {
            activity.appData.blurSettings.effectId = AppData.BlurEffectId.MotionBlur;
            break;
        }
        case 2: {
            activity.appData.blurSettings.effectId = AppData.BlurEffectId.ZoomBlur;
            break;
        }
        }

        EffectActivity activity = this.activity;
        activity.selectDisplayBlurOptions(activity.blurToolbar);

        activity.applyEffects();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
