/*
 * Keeps global display and memory values that are set once at startup and read by static helpers.
 */
package com.quamera.util;

public class D
{
  public static void setDipToPx( float f )
  {
    m_dipToPx = f;
  }
  
  public static float getDipToPx()
  {
    return m_dipToPx;
  }
  
  /**
   * Throws until setDipToPx is called. With a ratio of 1.5, DIP(10) gives 15, and fractions are
   * truncated.
   */
  public static int DIP( float dip )
  {
    if( m_dipToPx == 0.0f )
      throw new RuntimeException();
    return (int) ( m_dipToPx * dip );
  }
  
  public static void setHeapSize( long size )
  {
    HEAP_SIZE = size;
    // The threshold is 23 MiB, which is 24117248 bytes.
    if( HEAP_SIZE < 23 * 1024 * 1024 )
      HAS_SMALL_MEMORY = true;
    else
      HAS_SMALL_MEMORY = false;
  }
  
  private static float m_dipToPx = 0.0f;
  public static long HEAP_SIZE;
  public static boolean HAS_SMALL_MEMORY;
}
