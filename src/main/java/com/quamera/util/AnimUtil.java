/*
 * Runs a two-half flip that swaps which of two views is shown inside a frame. The first view turns
 * from 0 to 90 degrees. Its end callback then hides it, shows the second view and turns that one
 * from -90 to 0. The caller's listener is attached to the second half, so it fires once the whole
 * swap ends.
 */
package com.quamera.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class AnimUtil
{
  public static void startFlip3dTransition( FrameLayout frame, final View firstView, final View secondView, Animation.AnimationListener listener )
  {
    firstView.setVisibility( View.VISIBLE );
    secondView.setVisibility( View.GONE );

    // Both halves pivot on the frame's center and last 500 ms each, 1000 ms in all. The frame must
    // already be laid out, or its width and height are 0 and the pivot sits at 0, 0.
    final Animation flipFirst = new Flip3dAnimation( 0, 90, frame.getWidth()/2, frame.getHeight()/2 );
    flipFirst.setDuration( 500 );
    flipFirst.setFillAfter( true );
    flipFirst.setInterpolator( new AccelerateInterpolator() );
    final Animation flipSecond = new Flip3dAnimation( -90, 0, frame.getWidth()/2, frame.getHeight()/2 );
    flipSecond.setDuration( 500 );
    flipSecond.setFillAfter( true );
    flipSecond.setInterpolator( new DecelerateInterpolator() );
    flipFirst.setAnimationListener( new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd( Animation animation )
      {
        firstView.setVisibility( View.GONE );
        secondView.setVisibility( View.VISIBLE );
        secondView.startAnimation( flipSecond );
      }

      @Override
      public void onAnimationRepeat( Animation animation )
      {
      }
      
      @Override
      public void onAnimationStart(Animation animation)
      {
      }
    } );
    flipSecond.setAnimationListener( listener );
    firstView.startAnimation( flipFirst );
  }
}
