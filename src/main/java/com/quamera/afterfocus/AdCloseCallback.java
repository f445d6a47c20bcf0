package com.quamera.afterfocus;

import b.b.b.b.a_2;

import com.google.android.gms.ads.AdListener;

/**
 * Installed by EffectDiscardCallback through interstitialAd.setAdListener; onAdClosed() saves through
 * shareHelper, then passes null to that slot.
 */
class AdCloseCallback extends AdListener {
	final EffectDiscardCallback owner;

	AdCloseCallback(EffectDiscardCallback owner) {
		this.owner = owner;

	}

	@Override
	public void onAdClosed() {
		a_2.a(owner.activity.interstitialAd);
		owner.activity.shareHelper.save();
		owner.activity.interstitialAd.setAdListener(null);

	}

}
