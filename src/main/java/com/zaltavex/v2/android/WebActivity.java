/*
 * Shows a hospital information page in a WebView; the "msg" extra selects the page and its title.
 * initView either loads the chosen URL or, when the URL is empty, shows a no-record message. The
 * web client shows the progress bar while navigating and hides it when a page finishes. For each
 * page start it also sends a HEAD request on a worker thread; a 404 status is posted to mHandler,
 * which replaces the page with the message on the UI thread. Both the back area and the back key
 * return RESULT_OK and close the screen with a slide animation.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavex.v2.android.base.C;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebActivity extends Activity{
	private ProgressBar bar;
	private WebView webView;
	
	private RelativeLayout backlayout;
	private TextView titleTextView;
	private TextView norecord;
	private String url="http://wap.baidu.com";
	private int msg;
	private String name;
	private String title;
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.web);
		
		initData();
		initView();
		setLinstener();
	}
	
	private void initData(){
		// Without extras, url keeps its initial value and title stays null. A "msg" outside 0–3
		// does the same, while a missing "msg" reads as 0.
		if(getIntent().getExtras()!=null){
			msg=getIntent().getExtras().getInt("msg");
			switch(msg){
			case 0://医院简介
				url=C.HospitalIntroURL + "sample_clinic.html";
				title="医院简介";
				break;
			case 1://科室简介
				name=getIntent().getExtras().getString("room");
				Log.i("WebActivity---name>", ""+name);
				// Example: room "surgery" loads C.HospitalIntroURL + "surgery.html". A missing or
				// empty room gives an empty url, which initView shows as no record.
				if(name!=null&&!"".equals(name)){
					url=C.HospitalIntroURL+name+".html";
				}else{
					url="";
				}
				title="科室简介";
				break;
			case 2://交通概况
				url=C.HospitalIntroURL + "traffic.html";
				title="交通概况";
				break;
			case 3://科室导航
				url=C.HospitalIntroURL;
				title="科室导航";
				break;
			}
		}
	}
	
	private void initView(){
		backlayout=(RelativeLayout)findViewById(R.id.backlayout);
		webView=(WebView)findViewById(R.id.web);
		bar=(ProgressBar)findViewById(R.id.progress);
		titleTextView=(TextView)findViewById(R.id.title);
		titleTextView.setText(title);
		norecord=(TextView)findViewById(R.id.norecord);
		norecord.setVisibility(View.GONE);

		// An empty url skips the WebView entirely and shows the no-record text, so mHandler is
		// never involved.
		if("".equals(url)){
			webView.setVisibility(View.GONE);
			norecord.setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);
			norecord.setText("暂无记录！");
		}else{
			webView.loadUrl(url);
			webView.setWebViewClient(new myWebViewClient());
			webView.getSettings().setJavaScriptEnabled(true);
		}
	}
	
	private void setLinstener(){
		backlayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent();
				setResult(RESULT_OK, intent);
				finish();
				 WebActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
	
	private class myWebViewClient extends WebViewClient 
	{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	    	Log.i("WebActivity", "12");
	    	bar.setVisibility(View.VISIBLE);
	        // Loading the link in this view and returning true keeps navigation inside the screen
	        // and shows the progress bar again.
	        view.loadUrl(url);
	        return true; 
	    }  
	    
	    
	    public void onLoadResource(WebView view, String url) 
	    {
	    	Log.i("WebActivity", "13");
	    	super.onLoadResource(view, url);
	    }
	

		@Override
		public void onPageFinished(WebView view, String url) {
			bar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			Log.i("WebActivity", "14");
			// 检查页面是否存在
			new Thread(new Runnable() {	
				public void run() {
					Message msg = new Message();
					Log.i("myWebViewClient", "url:"+url+"   status:"+getRespStatus(url));
					// Only a 404 hides the page. Other codes, and the -1 returned on an I/O error,
					// leave it visible.
					if (getRespStatus(url) == 404) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.i("WebActivity", "1");
		}
	    
	}
	
	// 判断页面是否存在
	private int getRespStatus(String url) {
		// Returns -1 when execute throws an IOException, so callers cannot tell a failed request
		// apart from an unknown status.
		int status = -1;
		try {
			HttpHead head = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(head);
			status = resp.getStatusLine().getStatusCode();
			client.getConnectionManager().shutdown();
		} catch (IOException e) {
		}
		return status;
	}
	
	/**
	 * Created with the activity on the UI thread, so handleMessage can change views that the
	 * worker thread cannot touch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.i("WebActivity", "2");
				webView.setVisibility(View.GONE);
				norecord.setVisibility(View.VISIBLE);
				bar.setVisibility(View.GONE);
				
				// When a room name was passed, the message names that department; otherwise it
				// falls back to the generic no-record text.
				norecord.setText(name != null ? "暂无"+name+"科室的信息！" : "暂无记录！");
				break;
			}
		}
	};
	
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    // Only the first press finishes the screen; repeat events from a held key are ignored.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
	    {
	    	 Intent intent=new Intent();
			 setResult(RESULT_OK, intent);
			 finish();
			 WebActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	    }
	    return false;
	  }
}
