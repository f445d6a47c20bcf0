package com.quamera.afterfocus;

import com.google.android.material.tabs.TabLayout;
import com.quamera.afterfocus.ui.EffectToolbar;

/**
 * Only onTabSelected reacts: it reloads the seek bar panel for the toolbar given at construction.
 * onTabUnselected and onTabReselected do nothing.
 */
class TabSelectListener implements TabLayout.OnTabSelectedListener {
    final EffectActivity activity;
    final EffectToolbar panel;

    TabSelectListener(EffectActivity a, EffectToolbar p) {
        activity = a;
        panel = p;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.reloadSeekBarPanel(panel);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
