package com.quamera.afterfocus;

import com.quamera.ui.ConfirmCallback;

class EffectDiscardCallback implements ConfirmCallback {
	final EffectActivity activity;
	EffectDiscardCallback(EffectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(int result) {
            if (result == 0) {
            	activity.interstitialAd.setAdListener(new AdCloseCallback(this));
            	
            	// When isLoaded() is true, show() runs and AdCloseCallback saves later; otherwise save now
            	// and clear the callback.
            	if(true == activity.interstitialAd.isLoaded())
            	    activity.interstitialAd.show();
            	else
            	{
            		activity.shareHelper.save();
            		activity.interstitialAd.setAdListener(null);
            	}
	        }
	}
	}
