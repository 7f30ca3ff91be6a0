/*
 * Shows a fixed doctor web page inside a WebView, with the screen titled from the "user" intent
 * extra. MyWebViewClient keeps every followed link in the same view and shows the progress bar
 * from page start to page finish. The back button and the back key both close the screen with
 * RESULT_OK and a slide animation.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DoctorDetailActivity extends Activity{
	
	private WebView webView;
	private RelativeLayout backlayout;
	/**
	 * The page address is fixed and takes no parameters from the intent, so every launch loads the
	 * same page.
	 */
	private String url="http://203.0.113.20:8000/smart-kownledge/hospital/doctor.html";
	private TextView titleview;
	private String title;
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail);
		initData();
		initView();
		setLinstener();
 	}

	private void initData() {
		if(getIntent().getExtras()!=null){
		      title = getIntent().getExtras().getString("user");	
		}else{
			title ="";
		}
	}

	private void initView() {
		titleview=(TextView) findViewById(R.id.title);
		// An empty or missing title leaves the layout's own title text in place.
		if (!TextUtils.isEmpty(title)) {
			titleview.setText(title);
		}
		backlayout=(RelativeLayout) findViewById(R.id.backlayout);
		webView = (WebView) findViewById(R.id.webview);
		// The page load starts before the client is installed on the next line; the progress bar
		// the client uses is looked up in this same method.
		webView.loadUrl(url);
		webView.setWebViewClient(new MyWebViewClient());
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}
	
	private void setLinstener() {
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				DoctorDetailActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			Intent intent = new Intent();
			DoctorDetailActivity.this.setResult(RESULT_OK, intent);
			DoctorDetailActivity.this.finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return false;
	}
	
	/**
	 * Drives the progress bar from the page lifecycle. Load errors are passed straight to the
	 * default handling.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded back into this WebView and reported as handled, so navigation
			// never leaves the screen for an outside browser.
			view.loadUrl(url);
			return true;
		}
	}
	
}
