package com.quamera.afterfocus;

import com.google.android.material.tabs.d;
import com.quamera.afterfocus.ui.EffectToolbar;

/**
 * Only b reacts: it reloads the seek bar panel for the toolbar given at construction. a and c do
 * nothing.
 */
class TabSelectListener implements d {
    final EffectActivity activity;
    final EffectToolbar panel;

    TabSelectListener(EffectActivity a, EffectToolbar p) {
        activity = a;
        panel = p;
    }

    @Override
    public void a(com.google.android.material.tabs.i tab) {
    }

    @Override
    public void b(com.google.android.material.tabs.i tab) {
        activity.reloadSeekBarPanel(panel);
    }

    @Override
    public void c(com.google.android.material.tabs.i tab) {
    }
}
