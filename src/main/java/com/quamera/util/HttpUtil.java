/*
 * Wraps the platform URL encoder and decoder, with a flag that writes spaces as %20 instead of +,
 * and strips angle brackets from a string.
 */
package com.quamera.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class HttpUtil
{
  public static String urlEncode( String s, boolean bPercent20ForSpace )
  {
    String encoded = URLEncoder.encode( s );
    if( bPercent20ForSpace )
    {
      encoded = encoded.replace( "+", "%20" );
    }
    return encoded;
  }
  
  public static String urlDecode( String s, boolean bPercent20ForSpace )
  {
    if( bPercent20ForSpace )
    {
      // URLDecoder turns + into a space, so both forms decode to a space.
      s = s.replace( "%20", "+" );
    }
    return URLDecoder.decode( s );
  }
  
  public static String removeXMLTagChar( String s )
  {
    return s.replace( "<", "" ).replace( ">", "" );
  }
}
