/*
 * Shows a web page for signing in inside a dialog, with a title bar above it and OK and Cancel
 * buttons below. onCreate builds a vertical layout (title, WebView, button row) sized for the
 * screen orientation, and the WebView loads the URL given to the constructor. Every close path
 * dismisses the dialog and then calls the OnClosedListener: true for OK, false for Cancel or a
 * page load error. So the listener must be set before the dialog can close. A spinner is shown
 * while pages load and hidden when they finish, and cookies are cleared when the dialog stops.
 */
package com.quamera.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.facebook.android.Util;

public class FlickrLoginDialog extends Dialog {
	public interface OnClosedListener
	{
		public void onClosed(boolean bOK);
	};

	/**
	 * Width and height in density-independent units; onCreate multiplies by screen density and
	 * rounds, e.g. density 1.5 in portrait gives 280*1.5+0.5 = 420 by 450*1.5+0.5 = 675 pixels.
	 */
	static final float[] DIMENSIONS_LANDSCAPE = new float[] { 460, 260 };
	static final float[] DIMENSIONS_PORTRAIT = new float[] { 280, 450 };
	static final int MARGIN = 4;
	static final int PADDING = 2;

	private String m_loginUrl;
	private ProgressDialog mSpinner;
	private WebView mWebView;
	private LinearLayout mContent;
	private TextView mTitle;
	
	private OnClosedListener m_listener;

	/**
	 * Only stores the URL; it is loaded when onCreate sets up the WebView.
	 */
	public FlickrLoginDialog(Context context, String loginUrl) {
		super(context);
		m_loginUrl = loginUrl;
	}
	
	public void setOnClosedListener(OnClosedListener listener) {
		m_listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");
		// mContent must exist before the setUp methods run, because each one adds its view to it,
		// stacking title, page and buttons in call order.
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		setUpTitle();
		setUpWebView();
		setUpButton();
		
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Portrait only when width is strictly less than height; a square screen uses the
		// landscape size.
		float[] dimensions = display.getWidth() < display.getHeight() ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
		LayoutParams lp = new LayoutParams((int) (dimensions[0] * scale + 0.5f),
                (int) (dimensions[1] * scale + 0.5f));
		addContentView(mContent, lp);
	}
	
	@Override
	protected void onStop() {
		// Clears WebView cookies when the dialog stops, so a later sign-in page does not reuse
		// this session.
		Util.clearCookies(getContext());
	}
	
	private void setUpTitle() {
        // A window feature must be requested before content is added, which holds because onCreate
        // calls this before addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTitle = new TextView(getContext());
        mTitle.setText("Flickr");
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setBackgroundColor(Color.RED);
        mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
        mContent.addView(mTitle);
	}
	
    private void setUpWebView() {
        mWebView = new WebView(getContext());      
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.setWebViewClient(new FlickrWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(m_loginUrl);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Weight 1 lets the page take all height left between the title and the button row.
        layoutParams.weight = 1;
        mWebView.setLayoutParams(layoutParams);
        mContent.addView(mWebView);
	}
	
	private void setUpButton() {
		LinearLayout ll = new LinearLayout(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		ll.setLayoutParams(layoutParams);
		
		Button btnOk = new Button(getContext());
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnOk.setLayoutParams(layoutParams);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// OK reports true whether or not the page actually completed a sign-in; the
				// listener has to verify the result itself.
				dismiss();
				m_listener.onClosed(true);
			}
		});
		ll.addView(btnOk);
		
		Button btnCancel = new Button(getContext());
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnCancel.setLayoutParams(layoutParams);
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				m_listener.onClosed(false);
			}
		});
		ll.addView(btnCancel);

		mContent.addView(ll);
	}

	
	private class FlickrWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    Log.d("FLickr-WebView", "Redirect URL: " + url);
		    view.loadUrl(url);
		    return true;
		}
		
	    @Override
	    public void onReceivedError(WebView view, int errorCode,
	            String description, String failingUrl) {
	        super.onReceivedError(view, errorCode, description, failingUrl);
	        // A load error closes the dialog and reports the same false as Cancel.
	        FlickrLoginDialog.this.dismiss();
	        m_listener.onClosed(false);
	    }
	    
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("Flickr-WebView", "Webview loading URL: " + url);
			super.onPageStarted(view, url, favicon);
			// Exceptions from showing or hiding the spinner are ignored so they cannot interrupt
			// page loading.
			try {
				mSpinner.show();
			} catch (Exception e) {
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String title = mWebView.getTitle();
			// Replaces the "Flickr" title with the loaded page's title when it has one.
			if (title != null && title.length() > 0) {
			       mTitle.setText(title);
			}
			try {
				    mSpinner.dismiss();
			} catch (Exception e) {
			}
		}
		

	}
}
