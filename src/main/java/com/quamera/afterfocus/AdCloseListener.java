package com.quamera.afterfocus;

import app.common.ui.util.ValueMapper;

import com.google.android.gms.ads.AdListener;

class AdCloseListener extends AdListener {

    final EffectActivity activity;

    AdCloseListener(EffectActivity activity) {
        this.activity = activity;
    }

    /**
     * Loads the next interstitial before notifying shareHelper, then passes null to the ad's setAdListener().
     */
    @Override
    public void onAdClosed() {
        ValueMapper.loadInterstitial(activity.interstitialAd);
        activity.shareHelper.onAdClosed();

        activity.interstitialAd.setAdListener(null);
    }
}
