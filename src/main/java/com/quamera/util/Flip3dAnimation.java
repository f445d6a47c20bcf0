/*
 * Builds each frame's transformation matrix from a Camera turned about the Y axis to the current
 * angle, then moves that turn so it happens around the given centre and not around the view's
 * top-left corner.
 */
package com.quamera.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the Y axis from one angle to another, around the given centre.
 */
public class Flip3dAnimation extends Animation
{
  public Flip3dAnimation( float fromDegrees, float toDegrees, float centerX, float centerY )
  {
    m_fromDegrees = fromDegrees;
    m_toDegrees = toDegrees;
    m_centerX = centerX;
    m_centerY = centerY;
  }

  @Override
  protected void applyTransformation( float interpolatedTime, Transformation t )
  {
    // Linear in the interpolated time: from 0 to 90 degrees at time 0.5 gives 45.
    float degrees = m_fromDegrees + ( m_toDegrees - m_fromDegrees ) * interpolatedTime;
    Matrix matrix = t.getMatrix();
    m_camera.save();
    m_camera.rotateY( degrees );
    m_camera.getMatrix( matrix );
    m_camera.restore();
    // Moving the centre to the origin first and back afterwards makes the rotation pivot on the
    // centre.
    matrix.preTranslate( -m_centerX, -m_centerY );
    matrix.postTranslate( m_centerX, m_centerY );
  }

  private final float m_fromDegrees;
  private final float m_toDegrees;
  private final float m_centerX;
  private final float m_centerY;
  private final Camera m_camera = new Camera();
}
