/*
 * Shows a hospital's city and address and hands route planning to a map app. onCreate reads the
 * intent extras before building the views, so the address label and every navigate() call use the
 * same values. Each of the three buttons builds a directions URL with its own travel mode. The
 * back bar and the hardware back key both go through goBack, which returns RESULT_OK and plays a
 * slide animation.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 交通概况：显示医院地址，驾车/公交/步行交给地图应用导航
 */
public class HospotalTrafficActivity extends Activity {
	private RelativeLayout backlayout;
	private TextView title;
	private TextView map;
	private Button car;
	private Button bus;
	private Button walk;
	/**
	 * Both start as "" so the label and the URL never contain "null" when the extras leave these
	 * keys out.
	 */
	private String city = "";
	private String address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_traffic_main);
		// Must run before initView, because initView writes city and address into the map label.
		getData();
		initView();
		setLinstener();
	}

	private void getData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("city") != null) {
				city = bundle.getString("city");
			}
			// room 也是地址
			if (bundle.getString("address") != null) {
				address = bundle.getString("address");
			} else if (bundle.getString("room") != null) {
				address = bundle.getString("room");
			}
		}
	}

	private void initView() {
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		title = (TextView) findViewById(R.id.title);
		title.setText("交通概况");
		map = (TextView) findViewById(R.id.map);
		// City goes on the first line and the address on the second; with no extras the label
		// holds only a line break.
		map.setText(city + "\n" + address);
		car = (Button) findViewById(R.id.car);
		bus = (Button) findViewById(R.id.bus);
		walk = (Button) findViewById(R.id.walk);
	}

	private void setLinstener() {
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigate("d");
			}
		});
		bus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigate("r");
			}
		});
		walk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigate("w");
			}
		});
	}

	// dirflg: d 驾车, r 公交, w 步行
	private void navigate(String mode) {
		// Uri.encode escapes spaces, '&' and non-ASCII characters so the whole address stays one
		// daddr value; the bus button, for example, makes the URL end in "&dirflg=r".
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(address) + "&dirflg=" + mode));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未找到地图应用", Toast.LENGTH_SHORT).show();
		}
	}

	private void goBack() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
		// Called after finish so the closing transition uses these slide animations.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first key event, so holding the back key calls goBack once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
		}
		return false;
	}
}
