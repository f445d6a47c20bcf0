/*
 * Sends HTTP requests with a fixed user agent and a shared list of extra headers, and collects the
 * response body into the caller's StringBuilder. uploadMultipart streams a multipart body of text
 * fields and files and reports file progress. postForm URL-encodes fields into a body and hands it
 * to submit, which sends any method with an optional body. Each request stores its status code,
 * readable later through getResponseCode, and the boolean result is true once a status code was
 * received.
 */
package com.quamera.util;

import android.util.Pair;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class HttpUploader
{
  /**
   * One part of a request. For the File type, m_value is a local path to read; for Data, it is the
   * text to send. A non-null m_partHeader replaces the generated part header.
   */
  public static class FormField
  {
    public FormField()
    {
    }
    
    public FormField( FormFieldType type, String name, String value )
    {
      m_type = type;
      m_name = name;
      m_value = value;
    }

    public FormField( FormFieldType type, String name, String value, String orgPath )
    {
      this( type, name, value );
      m_orgPath = orgPath;
    }

    public FormField( FormFieldType type, String name, String value, String orgPath, String partHeader )
    {
      this( type, name, value, orgPath );
      m_partHeader = partHeader;
    }
    
    private String m_name, m_value, m_orgPath, m_partHeader;
    private FormFieldType m_type = FormFieldType.Data;
  }
  
  public enum FormFieldType
  {
    Data,
    File,
  }
  
  public interface UploadProgressListener
  {
    boolean onProgress( long uploadedBytes, long totalBytes );
  }

  public HttpUploader( String userAgent, String boundary )
  {
    m_userAgent = userAgent;
    m_boundary = boundary;
    m_buffer = new byte[ BUFFER_SIZE ];
  }
  
  public void addHeader( String key, String value )
  {
    m_additionalHeaders.add( new Pair<String, String>( key, value ) );
  }
  
  public void clearHeaders()
  {
    m_additionalHeaders.clear();
  }
  
  public void reset()
  {
    clearHeaders();
  }
  
  public int getResponseCode()
  {
    return m_responseCode;
  }
  
  public boolean uploadMultipart( String url, FormField[] form, String multipartContentType, UploadProgressListener progressListener, StringBuilder outString )
  {
    m_responseCode = 0;
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection)( new URL( url ).openConnection() );
      conn.setRequestProperty( "User-Agent", m_userAgent );
      // With boundary B and no type given, the header reads multipart/form-data; boundary="B".
      String contentType = String.format( "%s; boundary=\"%s\"", multipartContentType != null ? multipartContentType : "multipart/form-data", m_boundary );
      conn.setRequestProperty( "Content-Type", contentType );
      // Extra headers are applied after the defaults, so one named User-Agent or Content-Type
      // replaces them.
      for( Pair<String, String> headerPair : m_additionalHeaders )
      {
        conn.setRequestProperty( headerPair.first, headerPair.second );
      }
      conn.setRequestMethod( "POST" );
      conn.setDoOutput( true );
      conn.setDoInput( true );
      conn.connect();

      BufferedOutputStream os = new BufferedOutputStream( conn.getOutputStream() );
      for( FormField f : form )
      {
        // Each part opens with --B and CRLF, then its header ending in a blank line, then its
        // content and a closing CRLF. The body ends with --B--.
        os.write( String.format( "--%s\r\n", m_boundary ).getBytes() );
        if( f.m_type == FormFieldType.File )
        {
          // The filename sent is m_orgPath when given, else the full local path. The default
          // header declares image/jpeg whatever the file holds.
          String orgFileName;
          if( f.m_orgPath != null )
            orgFileName = f.m_orgPath;
          else
            orgFileName = f.m_value;
          String partHeader;
          if( f.m_partHeader == null )
            partHeader = String.format( "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\nContent-Type: image/jpeg\r\n\r\n", f.m_name, orgFileName );
          else
            partHeader = f.m_partHeader;
          os.write( partHeader.getBytes() );
          // copy file content
          long totalBytes = new File( f.m_value ).length();
          FileInputStream fis = new FileInputStream( f.m_value );
          long totalUploadBytes=0;
          try
          {
            while( true )
            {
              int curReadBytes = fis.read( m_buffer );
              if( curReadBytes == -1 )
                break;
              os.write( m_buffer, 0, curReadBytes );
              totalUploadBytes += curReadBytes;
              // Called after each chunk of up to 4096 bytes with the running and total counts; for
              // a 10000-byte file that is 4096, then 8192, then 10000.
              if( progressListener != null )
                progressListener.onProgress( totalUploadBytes, totalBytes );
            }
          }
          finally
          {
            fis.close();
          }
        }
        else if( f.m_type == FormFieldType.Data )
        {
          String partHeader;
          if( f.m_partHeader == null )
            partHeader = String.format( "Content-Disposition: form-data; name=\"%s\"\r\n\r\n", f.m_name );
          else
            partHeader = f.m_partHeader;
          os.write( partHeader.getBytes() );
          os.write( f.m_value.getBytes() );
        }
        os.write( "\r\n".getBytes() );
      }
      os.write( String.format( "--%s--\r\n", m_boundary ).getBytes() );
      os.flush();

      // Any exception from here on leaves the code set, so the call still returns true; this
      // includes getInputStream throwing for an error status. A failure before this point leaves
      // the code at 0 and returns false.
      m_responseCode = 0;
      m_responseCode = conn.getResponseCode();
      InputStream is = conn.getInputStream();
      BufferedReader r = new BufferedReader( new InputStreamReader( is ), 1000 );
      String line = r.readLine();
      while( line != null )
      {
        outString.append( line );
        line = r.readLine();
      }
      is.close();
    }
    catch( Exception e )
    {
    }
    finally
    {
      if( conn != null )
        conn.disconnect();
    }    
    return m_responseCode == 0 ? false : true;
  }
  
  public boolean postForm( String url, FormField[] fields, StringBuilder outString )
  {
    // This header is in the shared list for this call only.
    Pair<String, String> contentType = new Pair<String, String>( "Content-Type", "application/x-www-form-urlencoded" );
    m_additionalHeaders.add( contentType );
    // Fields a=1 and b="x y" build "a=1&b=x+y&", and the trailing & is cut off. With no fields the
    // string is empty, and substring(0, -1) throws.
    String formData = "";
    for( FormField f : fields )
    {
      String entry = String.format( "%s=%s", f.m_name, HttpUtil.urlEncode( f.m_value, false ) );
      formData += entry + "&";
    }
    formData = formData.substring( 0, formData.length() - 1 );
    try
    {
      return submit( url, "POST", formData, outString );
    }
    finally
    {
      // Removed in finally so later requests on this uploader don't inherit the form content type,
      // whatever submit returns or throws.
      m_additionalHeaders.remove( contentType );
    }
  }

  public boolean submit( String url, String method, String formData, StringBuilder outString )
  {
    m_responseCode = 0;
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection)( new URL( url ).openConnection() );
      conn.setRequestProperty( "User-Agent", m_userAgent );
      for( Pair<String, String> headerPair : m_additionalHeaders )
      {
        conn.setRequestProperty( headerPair.first, headerPair.second );
      }
      conn.setRequestMethod( method );
      // GET sends no body, so output is enabled and the body written only for other methods. A
      // null formData sends an empty body.
      if( method.equals( "GET" ) == false )
        conn.setDoOutput( true );
      conn.setDoInput( true );
      conn.connect();

      if( method.equals( "GET" ) == false )
      {
        BufferedOutputStream os = new BufferedOutputStream( conn.getOutputStream() );
        if( formData != null )
          os.write( formData.getBytes() );
        os.flush();
      }

      m_responseCode = 0;
      m_responseCode = conn.getResponseCode();
      InputStream is = conn.getInputStream();
      BufferedReader r = new BufferedReader( new InputStreamReader( is ), 1000 );
      String line = r.readLine();
      while( line != null )
      {
        outString.append( line );
        line = r.readLine();
      }
      is.close();
    }
    catch( Exception e )
    {
    }
    finally
    {
      if( conn != null )
        conn.disconnect();
    }    
    return m_responseCode == 0 ? false : true;
  }

  private byte[] m_buffer;
  private int m_responseCode;
  /**
   * Shared by every request from this instance until clearHeaders or reset; postForm adds and
   * removes its own entry.
   */
  private Vector<Pair<String, String>> m_additionalHeaders = new Vector<Pair<String, String>>();
  private final int BUFFER_SIZE = 4096;
  private String m_userAgent, m_boundary;
}
