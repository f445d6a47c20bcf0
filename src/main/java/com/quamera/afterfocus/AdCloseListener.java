package com.quamera.afterfocus;

import app.common.ui.util.ValueMapper;

import com.google.android.gms.ads.b_2;

class AdCloseListener extends b_2 {

    final EffectActivity activity;

    AdCloseListener(EffectActivity activity) {
        this.activity = activity;
    }

    /**
     * Loads the next interstitial before notifying shareHelper, then passes null to the ad's a().
     */
    @Override
    public void a() {
        ValueMapper.loadInterstitial(activity.interstitialAd);
        activity.shareHelper.onAdClosed();

        activity.interstitialAd.a((b_2) null);
    }
}
