/*
 * Shows an about screen whose version label is "V" followed by the version string kept in shared
 * preferences. Tapping the back row or pressing the back key closes the screen with RESULT_OK and
 * a slide-out animation.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;

public class AboutActivity extends Activity {
	private RelativeLayout backlayout;
	private TextView vteTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		
		initView();
		
		setLinstener();
	}

	private void setLinstener() {
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

	private void initView() {
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		
		vteTextView = (TextView) findViewById(R.id.temp_version);
		vteTextView.setText("V" + IhealthSharePreference.getStringData(this, IhealthConfig.KEY_VERSION));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // A repeat count of 0 limits this to the first press, so holding the key does not call
	    // finish repeatedly.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	    }
	    // False is returned for every key, the back key included, so the event is reported as not
	    // consumed.
	    return false;
	}
}
