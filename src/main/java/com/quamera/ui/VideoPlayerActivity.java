/*
 * Plays one video full screen with standard playback controls and closes itself when playback
 * finishes. onCreate builds the layout in code, reads the video address from the starting intent
 * and starts playback at once. The completion callback then finishes the activity.
 */
package com.quamera.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener
{
  private VideoView m_video;
  
  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    // Must come before setContentView, because window features can't be requested once content is
    // set.
    requestWindowFeature( Window.FEATURE_NO_TITLE );
    
    FrameLayout fl = new FrameLayout( this );
    fl.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ) );
    m_video = new VideoView( this );
    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
    flp.gravity = Gravity.CENTER;
    m_video.setLayoutParams( flp );
    fl.addView( m_video );
    setContentView( fl );

    MediaController mc = new MediaController( this );
    m_video.setMediaController( mc );
    m_video.setOnCompletionListener( this );
    // The launching intent has to carry the address as the string extra named "uri".
    Uri uri = Uri.parse( getIntent().getStringExtra( "uri" ) );
    m_video.setVideoURI( uri );
    m_video.start();
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public void onCompletion(MediaPlayer mp)
  {
    finish();
  }
}
