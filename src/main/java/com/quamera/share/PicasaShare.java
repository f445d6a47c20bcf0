/*
 * Signs in to a Google account and uploads photos to Picasa Web Albums. login posts the
 * credentials to ClientLogin and keeps the id and the Auth token taken from the reply. getLoginKey
 * and loginFromKey store and restore that pair as two URL-encoded parts joined by ";", and
 * loginFromKey checks the token with a GET of the user's feed before accepting it. uploadPhoto
 * sends an Atom entry and the JPEG file as one multipart/related request. The single uploader is
 * reset before each request because its headers are added per request.
 */
package com.quamera.share;

import com.quamera.util.HttpUploader;
import com.quamera.util.HttpUploader.FormField;
import com.quamera.util.HttpUploader.FormFieldType;
import com.quamera.util.HttpUtil;
import com.quamera.util.XmlUtil;

import java.io.File;

public class PicasaShare {
	private HttpUploader m_uploader = new HttpUploader("AfterFocus", "--PicasawebOPFG890--");

	private String m_id;
	private String m_authKey;
	private String m_userIdUrl;
	
	public static class PicasaAlbum {
		public String albumID;
		public String albumName;
	}
	
	public WebShare.ActionResult login(String id, String passwd) {
		StringBuilder authKey = new StringBuilder();
		
		WebShare.ActionResult res = login("lh2", m_uploader, id, passwd, authKey);
		
		// Id and token are stored only on success, so a failed attempt keeps any earlier login.
		if(res == WebShare.ActionResult.Success) {
			m_id = id;
			m_authKey = authKey.toString();
		}
		
		return res;
	}
	
	/**
	 * No connection gives CannotConnectServer; a non-2xx status or a body without "Auth=" gives
	 * LoginFailed; otherwise the token is appended to authKey.
	 */
	public static WebShare.ActionResult login(String svc, HttpUploader uploader, String id, String passwd, StringBuilder authKey) {
		FormField[] form = new FormField[] {
            new FormField(FormFieldType.Data, "accountType", "GOOGLE"),
            new FormField(FormFieldType.Data, "Email", id),
            new FormField(FormFieldType.Data, "Passwd", passwd),
            new FormField(FormFieldType.Data, "service", svc),
            new FormField(FormFieldType.Data, "source", "AfterFocus")
        };
		
        StringBuilder outString = new StringBuilder();
        boolean bSuccess = uploader.postForm("https://www.google.com/accounts/ClientLogin", form, outString);
        WebShare.ActionResult result = WebShare.ActionResult.Success;
        if(!bSuccess) {
        	result = WebShare.ActionResult.CannotConnectServer;
        }
        else {
	        int code = uploader.getResponseCode();
	        if(code >= 200 && code < 300) {
	        	String response = outString.toString();
        		int idxAuth = response.indexOf("Auth=");
        		if(idxAuth == -1) {
        			result = WebShare.ActionResult.LoginFailed;
        		}
        		else {
        			int idxLF = response.indexOf("\n", idxAuth);
        			if(idxLF == -1)
        				idxLF = response.length();
        			
        			// Takes the text after "Auth=" up to the next newline or the end; e.g.
        			// "SID=a\nAuth=xyz\n" yields "xyz".
        			String auth = response.substring(idxAuth + 5, idxLF);
        			authKey.append(auth);
        			result = WebShare.ActionResult.Success;
        		}
	        }
	        else {
	        	result = WebShare.ActionResult.LoginFailed;
	        }
        }
        
        return result;
	}
	
	/**
	 * True only after a successful login or loginFromKey.
	 */
	public boolean isLoginned() {
		return m_id != null && m_authKey != null;
	}
	
	public String getLoginKey() {
		// Each part is URL-encoded so a ";" inside the id or token cannot split the key wrongly
		// when it is parsed back.
		return HttpUtil.urlEncode(m_id, false) + ";" + HttpUtil.urlEncode(m_authKey, false); 
	}
	
	public WebShare.ActionResult loginFromKey(String key) {
		if(key == null)
			return WebShare.ActionResult.LoginFailed;
		
		String tokens[] = key.split(";");
		// Exactly two parts are required; e.g. "id;" splits to a single part and is rejected.
		if(tokens.length != 2)
			return WebShare.ActionResult.LoginFailed;
		
		String id = HttpUtil.urlDecode(tokens[0], false);
		String authKey = HttpUtil.urlDecode(tokens[1], false);
		
		// The stored auth token is checked against the user's album feed
		m_uploader.reset();
		m_uploader.addHeader("Authorization", "GoogleLogin auth=" + authKey);
		m_uploader.addHeader("GData-Version", "2");
		// The feed body is discarded; only the status code decides whether the token is still
		// accepted.
		if(!m_uploader.submit("https://picasaweb.google.com/data/feed/api/user/default", "GET", null, new StringBuilder()))
			return WebShare.ActionResult.CannotConnectServer;
		int code = m_uploader.getResponseCode();
		if(code < 200 || code >= 300)
			return WebShare.ActionResult.LoginFailed;
		
		m_id = id;
		m_authKey = authKey;
		return WebShare.ActionResult.Success;
	}
	
	public String uploadPhoto(String albumID, String filePath, String title, boolean bNeedImageUrl) {
		m_uploader.reset();
		
		String url;
		// A null albumID uploads to the user's default album.
		if(albumID == null)
			url ="https://picasaweb.google.com/data/feed/api/user/default/albumid/default";
		else
			url = "https://picasaweb.google.com/data/feed/api/user/default/albumid/" + albumID;
		
        m_uploader.addHeader("Authorization", "GoogleLogin auth=" + m_authKey);
        m_uploader.addHeader("GData-Version", "2");
        
        String metaStrFormat = 
        		"<entry xmlns=\"http://www.w3.org/2005/Atom\">" +
        				"<title>%s</title>" +
        				"<summary>%s</summary>" +
        				"<category scheme=\"http://schemas.google.com/g/2005#kind\" " +
        					"term=\"http://schemas.google.com/photos/2007#photo\"/>" +
        				"</entry>";
        
        String fileName = new File(filePath).getName();
        // The file name becomes the entry title and the caption becomes its summary, with tag
        // characters removed and "&" escaped so the XML stays well formed.
        String metaStr = String.format(metaStrFormat, fileName, HttpUtil.removeXMLTagChar(title).replace("&", "&amp;"));
        
        // Two parts with their own headers: the Atom metadata first, then the file bytes sent as
        // image/jpeg.
        FormField fields[] = new FormField[] {
        		new FormField(FormFieldType.Data, null, metaStr, null, "Content-Type: application/atom+xml\r\n\r\n"),
        		new FormField(FormFieldType.File, null, filePath, filePath, "Content-Type: image/jpeg\r\nContent-Transfer-Encoding: binary\r\n\r\n")
        };
		
		StringBuilder outString = new StringBuilder();
		boolean bSuccess = m_uploader.uploadMultipart(url, fields, "multipart/related", null, outString);
		if(bSuccess) {
			int responseCode = m_uploader.getResponseCode();
			if(200 <= responseCode && responseCode < 300) {
				// Returns the src of the uploaded entry's content when bNeedImageUrl is set (null
				// if the reply lacks it), otherwise "Success"; transfer failures and non-2xx
				// statuses return null.
				return bNeedImageUrl ? 
						XmlUtil.getTextContent(
								XmlUtil.selectSingleNode(
									XmlUtil.loadXML(outString.toString()),
						            "/entry/content/@src")) : "Success";
			}
		}
		
        return null;
	}
}
