/*
 * Signs a user in to Flickr and uploads photos with the token obtained. loginAsync first tries a
 * stored token through loginFromKey. Otherwise it requests a frob, opens FlickrLoginDialog at the
 * auth page for that frob with write permission, and when the user presses OK exchanges the frob
 * for a token. Outcomes go to the LoginCompleteListener, and the token and user nsid are kept for
 * uploadPicture. The login calls share one params object and one reply holder, clearing the params
 * before each request, so they must not run at the same time.
 */
package com.quamera.share;

import android.content.Context;

import com.quamera.share.FlickrAPICaller.FlckrReturnValues;
import com.quamera.share.FlickrAPICaller.FlickrParams;
import com.quamera.share.FlickrLoginDialog.OnClosedListener;
import com.quamera.share.WebShare.ActionResult;
import com.quamera.share.WebShare.LoginCompleteListener;
import com.quamera.util.HttpUploader;
import com.quamera.util.HttpUploader.FormField;
import com.quamera.util.HttpUploader.FormFieldType;
import com.quamera.util.XmlUtil;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FlickrShare {

	/**
	 * Sent as its ordinal, so constant order fixes the value: None=0, Safe=1, Moderate=2,
	 * Restrict=3.
	 */
	public enum SafetyLevel {
		None,
		Safe,
		Moderate,
		Restrict
	};

	/**
	 * Also sent by ordinal: None=0, Picture=1, ScreenCapture=2, Etc=3.
	 */
	public enum ContentType {
		None,
		Picture,
		ScreenCapture,
		Etc
	};
	
	/**
	 * Defaults make an upload visible to everyone, marked safe, typed as a picture and searchable.
	 */
	public static class PictureUploadParam {
		public String m_title = "";
		public String m_desc = "";
		public String m_tag = "";
		public boolean m_isPublic = true;
		public boolean m_isFriend = true;
		public boolean m_isFamily = true;
		public SafetyLevel m_safetyLevel = SafetyLevel.Safe;
		public ContentType m_contentType = ContentType.Picture;
		public boolean m_allowSearch = true;
	}
	
	/**
	 * Shared by loginAsync and loginFromKey; each request clears and refills m_params and
	 * overwrites the document in m_ret.
	 */
	private FlickrAPICaller m_caller;
	private FlickrParams m_params;
	private FlckrReturnValues m_ret;
	
	private String m_nsid;
	/**
	 * Set only after checkToken or getToken succeeds; null until then.
	 */
	private String m_authToken;

	public FlickrShare() {
		m_caller = new FlickrAPICaller();
		m_params = new FlickrParams();
		m_ret = new FlckrReturnValues();
	}
	
	/**
	 * Returns true when the stored key worked or the sign-in dialog was shown, false only when
	 * getFrob fails. The listener is called in each case, possibly later: Success,
	 * CannotConnectServer, UserCanceled or LoginFailed.
	 */
	public boolean loginAsync(Context ctx, final String key, final LoginCompleteListener loginCompleteListener) {
		boolean bSuccess = false;
		
		// try to login with key
		if(key != null && loginFromKey(key)) {
			loginCompleteListener.onLoginComplete(ActionResult.Success);
			bSuccess = true;
		}
		else {
			m_params.clear();
			m_params.addParam("api_key", FlickrAPICaller.FLICKR_API_KEY);
			m_params.addParam("method", "flickr.auth.getFrob");
	
			bSuccess = m_caller.callFlickrAPI(m_params, m_ret);
			// Final so the dialog listener can reuse the same frob for getToken after the user
			// returns.
			final String frob;
			if(!bSuccess) {
				loginCompleteListener.onLoginComplete(ActionResult.CannotConnectServer);
			}
			else {
				frob = m_ret.get("frob", false);
				m_params.clear();
				m_params.addParam("api_key", FlickrAPICaller.FLICKR_API_KEY);
				m_params.addParam("frob", frob);
				m_params.addParam("perms", "write");
				
				// The auth page URL is signed over api_key, frob and perms; no method parameter is
				// sent to it.
				String loginURL = m_params.buildURL("http://flickr.com/services/auth/");
				FlickrLoginDialog dlg = new FlickrLoginDialog(ctx, loginURL);
				dlg.setOnClosedListener(new OnClosedListener() {
					public void onClosed(boolean bOK) {
						if (!bOK) {
							loginCompleteListener.onLoginComplete(ActionResult.UserCanceled);
						} else {
							m_params.clear();
							m_params.addParam("api_key",
									FlickrAPICaller.FLICKR_API_KEY);
							m_params.addParam("frob", frob);
							m_params.addParam("method", "flickr.auth.getToken");
	
							// Exchanges the frob obtained above for a token; runs only after OK,
							// once the user has had the chance to approve access in the page.
							boolean bSuccess = m_caller.callFlickrAPI(m_params, m_ret);
							if (!bSuccess) {
								loginCompleteListener
										.onLoginComplete(ActionResult.LoginFailed);
							} else {
								// Token and nsid come from the reply's /rsp/auth/token text and
								// /rsp/auth/user nsid attribute.
								String authToken = m_ret.get("auth/token", false);
								m_nsid = m_ret.get("auth/user/@nsid", false);
								m_authToken = authToken;
								loginCompleteListener.onLoginComplete(ActionResult.Success);
							}
						}
					};
				});
				dlg.show();
				// True here only means the dialog is open; the real outcome arrives through the
				// listener.
				bSuccess = true;
			}
		}
		
		return bSuccess;
	}
	
	/**
	 * Returns the token that loginFromKey accepts back; null before any successful login.
	 */
	public String getLoginKey() {
		return m_authToken;
	}
	
	/**
	 * Succeeds only when checkToken returns stat "ok" and the reply carries a user nsid.
	 * m_authToken changes only on success, but m_nsid is overwritten by any "ok" reply, even with
	 * null.
	 */
	public boolean loginFromKey(String key) {
		boolean bSuccess = false;
		if(key != null) {
			m_params.clear();
			m_params.addParam("api_key", FlickrAPICaller.FLICKR_API_KEY);
			m_params.addParam("auth_token", key);
			m_params.addParam("method", "flickr.auth.checkToken");
	
			bSuccess = m_caller.callFlickrAPI(m_params, m_ret);
			if (bSuccess) {
				m_nsid = m_ret.get("auth/user/@nsid", false);
				if(m_nsid != null) {
					m_authToken = key;
					bSuccess = true;
				}
				else {
					bSuccess = false;
				}
			}
		}
		
		return bSuccess;
	}
	
	public boolean uploadPicture(String filePath, PictureUploadParam param) {
		HttpUploader httpUploader = new HttpUploader("PhotoShake", "FlickrUploader---jkj---");
		httpUploader.reset();
		
		// A separate params object, so an upload does not disturb the shared login params.
		FlickrParams flParams = new FlickrParams();
		flParams.addParam("api_key", FlickrAPICaller.FLICKR_API_KEY);
		flParams.addParam("auth_token", m_authToken);
		flParams.addParam("title", param.m_title);
		flParams.addParam("description", param.m_desc);
		flParams.addParam("tags", param.m_tag);
		flParams.addParam("is_public", param.m_isPublic ? "1" : "0");
		flParams.addParam("is_friend", param.m_isFriend ? "1" : "0");
		flParams.addParam("is_family", param.m_isFamily ? "1" : "0");
		flParams.addParam("safety_level", String.valueOf(param.m_safetyLevel.ordinal()));
		flParams.addParam("content_type", String.valueOf(param.m_contentType.ordinal()));
		// The hidden field is sent as 1 when search is allowed and 2 otherwise.
		flParams.addParam("hidden", param.m_allowSearch ? "1" : "2");
		
		// One extra slot reserved and filled with the photo as the last field, after api_sig, so
		// the file itself is not part of the signature.
		FormField[] fields = flParams.getSignedFormFields(1);
		fields[fields.length - 1] = new FormField(FormFieldType.File, "photo", filePath, filePath);
		
		StringBuilder responseString = new StringBuilder();
		boolean bUploadSuccess = httpUploader.uploadMultipart("http://api.flickr.com/services/upload/", fields, null, null, responseString);
        // Success needs both a completed transfer and a reply whose rsp stat is "ok"; parse errors
        // count as failure.
        if(bUploadSuccess) {
    		 try {
    			 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    			 factory.setNamespaceAware(true);
    			 DocumentBuilder builder = factory.newDocumentBuilder();
    			 
    		 	 Document doc = builder.parse(new ByteArrayInputStream(responseString.toString().getBytes()));
    			 String expression = "/rsp/@stat";
    			
    			 Node statNode = XmlUtil.selectSingleNode(doc, expression);
    			 if(statNode != null) {
    				 String text = XmlUtil.getTextContent(statNode);
    				 if(text != null && text.equals("ok")) {
    					 return true;
    				 }
    			 }
    		 } catch(Exception e) {
    			 
    		 }
        }
		
		return false;
	}
}
