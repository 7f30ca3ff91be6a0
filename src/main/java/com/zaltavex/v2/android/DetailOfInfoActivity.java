/*
 * Shows one message's sender, receiver, send time and body, taken from a string list passed as the
 * "content" extra. onCreate reads that list before building views, because initView fills the text
 * views from it. The back button and the back key both close the screen with RESULT_OK, without
 * the slide animation used elsewhere.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DetailOfInfoActivity extends Activity{

	private RelativeLayout backlayout;
	private TextView sender;
	private TextView receiver;
	private TextView receivertime;
	private TextView content;
    private ArrayList<String> list=new ArrayList<String>();
    /**
     * Formats the send time in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_of_info);
		getData();
		initView();
		setLinstener();
 	}
    private void getData(){
    	if(getIntent().getExtras()!=null){
		      list = getIntent().getExtras().getStringArrayList("content");	
		}
    }
	private void initView() {
		backlayout=(RelativeLayout) findViewById(R.id.backlayout);
		sender=(TextView) findViewById(R.id.sender);
		receiver=(TextView) findViewById(R.id.receiver);
		receivertime=(TextView) findViewById(R.id.sendtime);
		content=(TextView) findViewById(R.id.content);
		// list holds sender, receiver, send time in millis and content
		if(list.size()>0){
			// Each value is treated as missing when it is the text "null", empty, or null; a
			// missing value leaves just the label.
			if(!"null".equals(list.get(0))&&!"".equals(list.get(0))&&list.get(0)!=null){
				sender.setText("发送人:"+list.get(0));
			}else{
				sender.setText("发送人:");
			}
			if(!"null".equals(list.get(1))&&!"".equals(list.get(1))&&list.get(1)!=null){
				receiver.setText("接收人:"+list.get(1));
			}else{
				receiver.setText("接收人:");
			}if(!"null".equals(list.get(2))&&!"".equals(list.get(2))&&list.get(2)!=null){
				// Index 2 must hold epoch milliseconds as decimal text, because the Long.parseLong
				// call here is not guarded.
				receivertime.setText(dateFormat.format(new Date(Long.parseLong(list.get(2)))));
			}else{
				receivertime.setText("");
			}
			// The body is shown as given, without the null checks applied to the other entries.
			content.setText(list.get(3));
		}
	}
	private void setLinstener() {
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				DetailOfInfoActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			Intent intent = new Intent();
			DetailOfInfoActivity.this.setResult(RESULT_OK, intent);
			DetailOfInfoActivity.this.finish();
		}
		return false;
	}
	
}
