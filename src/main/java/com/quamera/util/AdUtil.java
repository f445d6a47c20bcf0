/*
 * Places one banner ad, centered horizontally, in a LinearLayout the caller supplies, and starts
 * loading it. The returned view is later passed to releaseAdMob to stop loading. The ad listener
 * answers every event with no action.
 */
package com.quamera.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdUtil
{
  public static AdView setupAdMob( Activity act, LinearLayout container )
  {
    container.setVisibility( View.VISIBLE );

    final AdView adView = new AdView( act, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID" );
    adView.setAdListener( new AdListener() {
      @Override
      public void onDismissScreen(Ad ad) {
      }

      @Override
      public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
      }

      @Override
      public void onLeaveApplication(Ad ad) {
      }

      @Override
      public void onPresentScreen(Ad ad) {
      }

      @Override
      public void onReceiveAd(Ad ad) {
      }            
    } );
    adView.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    container.addView( adView );
    // This cast holds only after addView, because LinearLayout swaps in its own LayoutParams type
    // for the plain ViewGroup params set above.
    android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams)adView.getLayoutParams();
    lp.gravity = Gravity.CENTER_HORIZONTAL;

    // Initiate a generic request to load it with an ad
    AdRequest req = new AdRequest();
    // Registers the emulator as a test device for this request.
    req.addTestDevice( AdRequest.TEST_EMULATOR );      
    adView.loadAd( req );
    
    return adView;
  }
  
  public static void releaseAdMob( AdView adView )
  {
    adView.stopLoading();
  }
}
