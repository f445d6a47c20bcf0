package com.quamera.afterfocus;

import com.google.android.gms.ads.b_2;
import com.quamera.ui.ConfirmCallback;

class EffectDiscardCallback implements ConfirmCallback {
	final EffectActivity activity;
	EffectDiscardCallback(EffectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(int result) {
            if (result == 0) {
            	activity.interstitialAd.a(new AdCloseCallback(this));
            	
            	// When b() is true, c() runs and AdCloseCallback saves later; otherwise save now
            	// and clear the callback.
            	if(true == activity.interstitialAd.b())
            	    activity.interstitialAd.c();
            	else
            	{
            		activity.shareHelper.save();
            		activity.interstitialAd.a((b_2) null);
            	}
	        }
	}
	}
