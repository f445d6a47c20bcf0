/*
 * Lists the outcomes a web login or upload can end with, and the two callbacks that each receive
 * one such outcome.
 */
package com.quamera.share;

public class WebShare {
	public enum ActionResult {
		Success,
		UploadFailed,
		LoginFailed,
		CannotConnectServer,
		UserCanceled,
		LoginSuccessButWrongSite
	};
	
	public interface LoginCompleteListener {
		public void onLoginComplete(ActionResult result);
	}
	
	public interface UploadCompleteListener {
		public void onUploadComplete(ActionResult result);
	}
}
