package com.quamera.afterfocus;

import b.b.b.b.a_2;

import com.google.android.gms.ads.b_2;

/**
 * Installed by EffectDiscardCallback through interstitialAd.a; a() saves through shareHelper, then
 * passes null to that slot.
 */
class AdCloseCallback extends b_2 {
	final EffectDiscardCallback owner;

	AdCloseCallback(EffectDiscardCallback owner) {
		this.owner = owner;

	}

	@Override
	public void a() {
		a_2.a(owner.activity.interstitialAd);
		owner.activity.shareHelper.save();
		owner.activity.interstitialAd.a((b_2) null);

	}

}
