/*
 * Signs HTTP requests with OAuth 1.0 using HMAC-SHA1 and sends them over HttpURLConnection.
 * submitToWeb takes the query out of the URL and passes it, with the POST form and the
 * credentials, to buildSignedOAuthParameters. That method merges all parameters, sorts them,
 * builds the base string, and returns only the oauth_* fields plus oauth_signature.
 * submitOAuthParamsToWeb puts those fields into the Authorization header, writes any POST body,
 * and appends the response text to the caller's StringBuilder. It returns the HTTP status code.
 */
package com.quamera.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A class provides simple functions for OAuth
 */
public class OAuth 
{
	final static private String TAG = "OAuth";
	
	/**
	 * A name-to-value form kept in a TreeMap. Keys iterate in ascending order, and adding an
	 * existing name replaces its value, so the last add wins.
	 */
	public static class HttpForm
	{
		private TreeMap<String, String> data = new TreeMap<String, String>();
		
		public void add(String name, String value)
		{
			data.put(name, value);
		}
		public String getValue(String key)
		{
			return data.get(key);
		}
		public Set<Map.Entry<String, String>> entrySet()
		{
			return data.entrySet();
		}
		/**
		 * Joins name=value pairs with '&' in key order. Names and values are written as stored,
		 * with no encoding added here.
		 */
		public String buildFormAsQueryString()
		{
			StringBuilder query = new StringBuilder();
			boolean bFirst = true;
            
			for (Map.Entry e : entrySet()) 
			{
				if (bFirst)
					bFirst = false;
				else
					query.append("&");
                
                String pair = e.getKey().toString() + "=" + e.getValue().toString();
                query.append(pair);
			}
            
			return query.toString();
		}
		/**
		 * Produces the comma-separated name="value" list used inside an OAuth Authorization
		 * header, in key order.
		 */
		public String buildHeaderString()
		{
			StringBuilder query = new StringBuilder();
			boolean bFirst = true;
            
			for (Map.Entry e : entrySet()) 
			{
				if (bFirst)
					bFirst = false;
				else
					query.append(",");
                
                String pair = e.getKey().toString() + "=\"" + e.getValue().toString() + "\"";
                query.append(pair);
			}
            
			return query.toString();
		}
		public String buildFormAsSortedQueryString()
		{
			Vector<String> params_strings = new Vector<String>();
			
			for (Map.Entry e : entrySet()) 
			{
                String param = e.getKey().toString() + "=" + e.getValue().toString();
			    params_strings.add(param);
			}
			// Sorts the whole name=value strings, not just the names, and the order can differ
			// from key order. Keys "a" and "a1" come out as "a1=..." before "a=...", because '1'
			// sorts before '='.
			Collections.sort(params_strings);
            
			StringBuilder params = new StringBuilder();
			for (String s : params_strings)
			{
				if (params.length() > 0)
				{
					params.append('&');
				}
				params.append(s);
			}
			
			return params.toString();
		}
		/**
		 * A null query gives a null form. A piece without exactly one '=' is dropped: "flag", "k="
		 * and "a=b=c" are all skipped. Values stay percent-encoded as they appeared in the URL.
		 */
		public static HttpForm createFromQueryString(String query)
		{
			HttpForm ret;
			if (query == null)
				ret = null;
			else
			{
				ret = new HttpForm();
				
				String[] tokens = query.split("&");
				for (int i = 0; i < tokens.length; i++)
				{
					String[] subTokens = tokens[i].split("=");
					if (subTokens.length == 2)
						ret.add(subTokens[0], subTokens[1]);
				}
			}
			return ret;
		}
		
		/**
		 * Returns the raw, still-encoded query, or null when the URL has none or does not parse.
		 */
		public static String getQueryString(String url)
		{
			String s = null;
			try
			{
				URI uri;
				uri = new URI(url);
				s = uri.getRawQuery();
			}
			catch (URISyntaxException e)
			{
			}
			return s;
		}
	} 
	
	/**
	 * The response body goes to retString, and the returned value is the HTTP status, or -1 when
	 * no status could be read. For POST, postParameters must be non-null, because the body is
	 * built from it.
	 */
	public static int submitToWeb(String url, String httpMethod, HttpForm postParameters, 
			String consumerKey, String consumerSecret, 
			String oauthToken, String oauthTokenSecret,
			String callback, String pin, StringBuilder retString)
	{
		String query = HttpForm.getQueryString(url);
		HttpForm getParameters = HttpForm.createFromQueryString(query);
		
		//Sign the request parameters
		HttpForm oauth_signed = buildSignedOAuthParameters(getParameters, 
			url, httpMethod, postParameters,
			consumerKey, consumerSecret,
			oauthToken, oauthTokenSecret,
			callback, pin);
		
		//Send the signed request
		int nResponseCode = submitOAuthParamsToWeb(oauth_signed, url, httpMethod, postParameters, retString);
		return nResponseCode;
	}
	
	/**
	 * When passedParameters is non-null, that form itself receives the POST and oauth entries, so
	 * the caller's object is changed. A POST field with the same name as a query field replaces
	 * it, and the oauth fields added last replace either.
	 */
	public static HttpForm buildSignedOAuthParameters(HttpForm passedParameters,
		String base_url,
		String method,
		HttpForm postParameters,
		String consumerKey,
		String consumerSecret, 
		String requestToken,
		String requestTokenSecret,
		String callback,
		String pin)
	{
		String timestamp = OAuthCreateTimestamp();
	    String nonce = OAuthCreateNonce();
	
	    HttpForm p = new HttpForm();
	    p.add("oauth_timestamp", timestamp);
	    p.add("oauth_nonce", nonce);
	    p.add("oauth_version", "1.0");
	    p.add("oauth_signature_method", "HMAC-SHA1");
	    p.add("oauth_consumer_key", consumerKey);
	
	    if (requestToken != null)
	    {
	    	p.add("oauth_token", requestToken);
	    }
	    if (callback != null)
	    {
	    	p.add("oauth_callback", callback);
	    }
	    if (pin != null)
	    {
	    	p.add("oauth_verifier", pin);
	    }
	    
	    HttpForm concatenatedList;
	    if (passedParameters == null)
	    {
	    	concatenatedList = new HttpForm();
	    }
	    else
	    {
	    	concatenatedList = passedParameters;
	    }
	    // Form body fields are signed only for POST. For other methods postParameters takes no
	    // part in the signature.
	    if (method.equals("POST") && postParameters != null)
	    {
	    	for (Map.Entry<String, String> entry: postParameters.entrySet())
	    	{
	    		concatenatedList.add(entry.getKey(), entry.getValue());
	    	}
	    }
	    for (Map.Entry<String, String> entry: p.entrySet())
    	{
	    	concatenatedList.add(entry.getKey(), entry.getValue());
    	}
	    
	    String NormalUrl = OAuthNormalizeUrl(base_url);
	    String concatenatedListNormal = concatenatedList.buildFormAsSortedQueryString();
	
	    String ElementString = OAuthConcatenateRequestElements(method, NormalUrl, concatenatedListNormal);
	    // The signing key is the consumer secret and the token secret joined by '&'. With no
	    // token, as when requesting a temporary token, the key ends in a bare '&'.
	    String signature = OAuthCreateSignature(ElementString, consumerSecret, requestTokenSecret);
	
	    p.add("oauth_signature", signature);
	
	    // Holds the oauth_* fields and the already URL-encoded signature. The query and POST
	    // parameters are not included, since they travel in the URL and the body.
	    return p;
	}
	
	/**
	 * Without POST, the request method is left at HttpURLConnection's default, GET. Response lines
	 * are appended with their line breaks removed.
	 */
	private static int submitOAuthParamsToWeb(
    		HttpForm p, 
    		String url,
    		String httpMethod, 
    		HttpForm postParameters,  
    		StringBuilder outString)
    {
		int nResponseCode = -1;
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection)new URL(url).openConnection();
			
			connection.setRequestProperty("User-Agent", "Photoshake");
			
			String headerStr = "OAuth " + OAuthBuildHeader(p);
			connection.setRequestProperty("Authorization", headerStr);
			
			Log.d(TAG, "Authorization header set");
    			
			if (httpMethod.equals("POST"))
			{
				connection.setRequestMethod("POST");
    				
				connection.setDoOutput(true);
				connection.setDoInput(true);
    				
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    					
				connection.connect();
    				
				OutputStream os = new BufferedOutputStream(connection.getOutputStream());
				
    					
				// The body is the form's unencoded query string as UTF-8 bytes, matching the
				// form-urlencoded content type only as far as the values are already encoded.
				byte[] postDataUTF8 = postParameters.buildFormAsQueryString().getBytes("utf-8");
				os.write(postDataUTF8);
				os.flush();
				os.close();
			}
			// For an error status getInputStream throws an IOException, and the handler below
			// still recovers the status code.
			nResponseCode = connection.getResponseCode();
			connection.getResponseMessage();
			InputStream is = connection.getInputStream();
    				
			BufferedReader r = new BufferedReader(new InputStreamReader(is), 1000);
			for (String line = r.readLine(); line != null; line =r.readLine())
    		{
				outString.append(line);
    		}
    		is.close();
    		connection.disconnect();
		}
		catch (IOException e)
		{
            // Rereads the status so the caller can tell an HTTP error from a network failure. If
            // the connection was never opened, the null access here is caught and -1 is returned.
            try
            {
                nResponseCode = connection.getResponseCode();
            }
            catch (Exception e2)
            {
                nResponseCode = -1;
            }
            if (connection != null)
            {
                connection.disconnect();
            }
		}
		catch (Exception e)
		{
			if (connection != null)
			{
				connection.disconnect();
			}
			nResponseCode = -1;
		}
		return nResponseCode;
    }
    
    private static String OAuthCreateNonce()
    {
    	char chars[] = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z',
    			'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
    			'0','1','2','3','4','5','6','7','8','9'};
    	
    	StringBuilder nonce = new StringBuilder();
    	// The loop runs 17 times, so the nonce is 17 characters, each drawn from the 62 letters
    	// and digits.
    	for (int i = 0; i <= 16; i++)
    	{
    		nonce.append(chars[(int)(Math.random() * chars.length)]);
    	}
    	return nonce.toString();
    }
    /**
     * Seconds since the Unix epoch as a decimal string, e.g. 1500000000999 ms becomes
     * "1500000000".
     */
    private static String OAuthCreateTimestamp()
    {
    	long time_ms = Calendar.getInstance().getTimeInMillis();
    	Long time_s = new Long(time_ms / 1000);
    	return time_s.toString();
    }
    private static String OAuthNormalizeUrl(String base_url)
    {
    	String normalized = null;
    	try 
    	{
    		URI uri;
			uri = new URI(base_url).normalize();
			// The query is left out; its parameters are signed with the others.
			normalized = uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath();
		} 
    	catch (URISyntaxException e)
		{
		}
    	return normalized;
    }
    /**
     * The signature value is already encoded by OAuthCreateSignature. The other values are quoted
     * as stored.
     */
    private static String OAuthBuildHeader(HttpForm p)
    {
    	StringBuilder query = new StringBuilder();
        boolean bFirst = true;
        
        for (Map.Entry e : p.entrySet()) 
        {
        	if (bFirst)
        		bFirst = false;
        	else
        		query.append(",");
                
        	String pair = e.getKey().toString() + "=\"" + e.getValue().toString() + "\""; 
        	query.append(pair);
        }
                
    	return query.toString();
    }
    private static String OAuthConcatenateRequestElements(String method, String normalUrl, String concatenatedList)
    {
    	String ret = null;
    	String Method = method;

    	String Url = HttpUtil.urlEncode(normalUrl, true);
    	// The sorted parameter string is encoded once more as a whole, so its '&' and '='
    	// separators are escaped inside the base string.
    	String Parameters = HttpUtil.urlEncode(concatenatedList, true);
    
    	ret = Method + "&" + Url + "&" + Parameters;
	
    	return ret;
    }
    private static String OAuthCreateSignature(String ConcatenateRequestElements, String consumer_secret, String request_token_secret)
    {
    	String ret = null;
    	String Key = HttpUtil.urlEncode(consumer_secret, true);
        	
    	String token_secret;
    	if (request_token_secret != null)
    	{
    		token_secret = HttpUtil.urlEncode(request_token_secret, true);
    	}
    	else
    	{
    		token_secret = "";
    	}
    	Key = Key + "&" + token_secret;
    		
    	try
    	{
    		byte[] keyBytes = Key.getBytes("utf-8");
    		byte[] text = ConcatenateRequestElements.getBytes("utf-8");
    				
    		SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
    				
    		Mac mac = Mac.getInstance("HmacSHA1");
    		mac.init(signingKey);

    		byte[] rawHmac = mac.doFinal(text);
    		// The HMAC-SHA1 digest is Base64 encoded and then URL-encoded so it can be placed
    		// directly in the header. Any failure here returns null.
    		String b64Hmac = new String(Base64Coder.encode(rawHmac));
    		ret = HttpUtil.urlEncode(b64Hmac, true);
    	}
    	catch (Exception e)
    	{
    	}
        	
    	return ret;
    }
}
