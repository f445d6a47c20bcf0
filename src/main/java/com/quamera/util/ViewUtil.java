package com.quamera.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

public class ViewUtil
{
  /**
   * Sets the listener on every Button and ImageButton under the group, at any depth.
   */
  public static void setOnClickListenerToButton( ViewGroup group, View.OnClickListener listener )
  {
    for( int i = 0; i < group.getChildCount(); i++ )
    {
      View v = group.getChildAt( i );
      if( v instanceof ViewGroup )
        setOnClickListenerToButton( (ViewGroup) v, listener );
      else if( v instanceof Button || v instanceof ImageButton )
        v.setOnClickListener( listener );
    }
  }
}
