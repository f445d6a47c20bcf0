/*
 * Builds signed Flickr REST requests and reads their XML replies. FlickrParams keeps request
 * parameters in a key-sorted map, so the signature, the query string and the form fields all list
 * them in the same order. The signature is the MD5 hex of the shared secret followed by every key
 * and value joined together. callFlickrAPI builds the URL from the params, fetches and parses the
 * reply, and hands the document to a FlckrReturnValues holder. It reports success only when the
 * root rsp element's stat attribute is "ok"; callers then read fields from the holder with paths
 * relative to rsp.
 */
package com.quamera.share;

import com.quamera.util.HttpUploader.FormField;
import com.quamera.util.HttpUploader.FormFieldType;
import com.quamera.util.HttpUtil;
import com.quamera.util.XmlUtil;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class FlickrAPICaller {
	public static final String FLICKR_API_KEY = "YOUR_FLICKR_API_KEY";
	public static final String PUBLIC_SECRET = "YOUR_FLICKR_SECRET";

	public static final String FLICKR_API_ENDPOINT_URL = "http://api.flickr.com/services/rest/";

	public static class FlickrParams {
		/**
		 * Sorted by key, so every loop below walks the parameters in the same alphabetical order
		 * the signature is computed over.
		 */
		private TreeMap<String, String> m_params = 
				new TreeMap<String, String>();

		public void clear() {
			m_params.clear();
		}

		public void addParam(String key, String value) {
			m_params.put(key, value);
		}

		public String get(String key) {
			return m_params.get(key);
		}

		public String getMethod() {
			return get("method");
		}

		/**
		 * Concatenates secret, then key and value for each entry in key order; e.g. {method=m,
		 * api_key=k} gives secret+"api_key"+"k"+"method"+"m". Returns null if the digest step
		 * throws.
		 */
		public String makeMD5HashedSig() {
			String sig = PUBLIC_SECRET;
			for (Map.Entry<String, String> entry : m_params.entrySet()) {
				sig += entry.getKey() + entry.getValue();
			}

			String s;
			try {
				java.security.MessageDigest m;
				m = java.security.MessageDigest.getInstance("MD5");
				byte[] md5HashedSig = m.digest(sig.getBytes());
				// Signum 1 makes the digest bytes read as an unsigned number; toString drops
				// leading zero digits, so the loop pads back to 32 hex characters.
				s = new BigInteger(1, md5HashedSig).toString(16);
				while (s.length() < 32) {
					s = "0" + s;
				}
			} catch (Exception e) {
				s = null;
			}
			return s;
		}
		
		public String buildURL(String endPoint) {
			String sParam = new String();
			for (Map.Entry<String, String> entry : m_params.entrySet()) {
				sParam += entry.getKey() + "=" + HttpUtil.urlEncode(entry.getValue(), false) + "&";
			}
			// Removes the trailing "&"; with no parameters the string is empty and this substring
			// throws, so at least one parameter must be added first.
			sParam = sParam.substring(0, sParam.length() - 1);
			
			// A null endPoint selects the REST endpoint; api_sig is appended last and is not part
			// of the signed data.
			String url = String.format("%s?%s&api_sig=%s", 
					endPoint == null ? FLICKR_API_ENDPOINT_URL : endPoint,
					sParam, makeMD5HashedSig());
			return url;
		}
		
		/**
		 * Array length is parameter count + 1 for api_sig + extraFieldCount; e.g. 11 params and 1
		 * extra give 13 slots, api_sig at index 11, and the extra slots are left null for the
		 * caller to fill.
		 */
		public FormField[] getSignedFormFields(int extraFieldCount) {
			FormField[] fields = new FormField[m_params.entrySet().size() + 1 + extraFieldCount];
			
			// signed param
			int i = 0;
			for (Map.Entry<String, String> entry : m_params.entrySet()) {
				fields[i] = new FormField(FormFieldType.Data, entry.getKey(), entry.getValue(), null);
				++i;
			}
			
			// api_sig
			fields[i] = new FormField(FormFieldType.Data, "api_sig", makeMD5HashedSig(), null);
			
			return fields;
		}

	}
	
	public static class FlckrReturnValues {
		private Document m_doc;
		
		public void clear() {
			m_doc = null;
		}
		
		/**
		 * Without bFullPath the path is taken relative to the root, e.g. "frob" becomes
		 * "/rsp/frob". Returns null when no document has been stored.
		 */
		public String get(String path, boolean bFullPath) {
			String ret = null;
			if(m_doc != null) {
				String s = bFullPath ? path : ("/rsp/" + path);
				Node node = XmlUtil.selectSingleNode(m_doc, s);
				ret = XmlUtil.getTextContent(node);
			}
			return ret;
		}
	}

	public FlickrAPICaller() {
	}

	
	/**
	 * Any exception (bad URL, I/O, parse) yields false and leaves ret holding whatever document it
	 * had before.
	 */
	public boolean callFlickrAPI(FlickrParams params, FlckrReturnValues ret) {
		boolean bSuccess = false;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);

		try {
			DocumentBuilder builder = factory.newDocumentBuilder();

			String sURL = params.buildURL(null);
			URL url = new URL(sURL);
			InputStream is = url.openStream();
			Document doc;
			try {
				doc = builder.parse(new InputSource(is));
			} finally {
				// Closes the stream even when parsing throws.
				is.close();
			}

			String expression = "/rsp/@stat";

			Node statNode = XmlUtil.selectSingleNode(doc, expression);
			// Stored before the stat check, so callers can still read an error reply when stat is
			// not "ok".
			ret.m_doc = doc;
			String stat = XmlUtil.getTextContent(statNode);
			if(stat != null) {
				bSuccess = stat.equals("ok");
			}
		} catch (Exception e) {
			bSuccess = false;
		}

		return bSuccess;
	}
}
