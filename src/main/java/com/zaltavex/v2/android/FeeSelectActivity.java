/*
 * Lets the user choose a billing-query date range and returns it to the calling screen. onCreate
 * reads the caller's extras (registration date and a type flag), binds the views with a default
 * range from registration date to today, and then attaches listeners. A preset dialog rewrites the
 * start and end text views and sets isCustom, which alone decides whether tapping those views
 * opens the wheel date picker. On submit both texts are parsed as yyyy-MM-dd, checked for order,
 * and returned under result code 2 as extras keyed start and end.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavex.v2.android.util.ToolUtil;
import com.zaltavex.v2.android.view.wheelview.NumericWheelAdapter;
import com.zaltavex.v2.android.view.wheelview.OnWheelChangedListener;
import com.zaltavex.v2.android.view.wheelview.WheelView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 账单查询
 */
public class FeeSelectActivity extends Activity {
	private RelativeLayout backlayout;
	private RelativeLayout submitlayout;
	private LinearLayout selectlayout;
	private TextView select_date_text;
	private TextView start;
	private TextView end;
	/**
	 * Set to 0 when there are no extras, and getInt also yields 0 when the key is absent; at
	 * submit it picks the component set on the result intent.
	 */
	private int type;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Becomes true only when the preset list's custom entry is chosen; while it is false the start
	 * and end click handlers ignore taps.
	 */
	private Boolean isCustom = false;// 是否自定义时间段
	/**
	 * Filled from the start and end text views at submit, with the placeholder text turned into an
	 * empty string.
	 */
	private String startdate = "";
	private String enddate = "";
	/**
	 * Null when the extras lack this key; it is the initial start date and is restored by the
	 * first and default presets.
	 */
	private String enterTime; //用户注册时间
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fee_select);
		// initData must run before initView, because initView writes enterTime into the start
		// view.
		initData();
		initView();
		// The listeners need the views that initView has just bound.
		setListener();
	}

	private void initView() {
		selectlayout=(LinearLayout) this.findViewById(R.id.select_date);
		select_date_text=(TextView) this.findViewById(R.id.select_date_txt);
		start=(TextView) findViewById(R.id.starttime);
		end=(TextView) findViewById(R.id.endtime);
		backlayout=(RelativeLayout) findViewById(R.id.backlayout);
		submitlayout=(RelativeLayout) findViewById(R.id.submitayout);
		start.setText(enterTime);
		end.setText(dateFormat.format(new Date()));
	}

	// 取出上个页面传递过来的值
	private void initData() {

		if (getIntent().getExtras() != null) {
			enterTime = getIntent().getExtras().getString("enterTime");
			Log.i("FeeSelectActivity", "enterTime:" + enterTime);
			type=getIntent().getExtras().getInt("type");
		} else {
			enterTime = "";
			type=0;
		}
	}

	private void setListener() {
		backlayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
					Intent intent = new Intent();
					// Back returns RESULT_OK with an empty intent, so the caller receives no
					// range; onKeyDown takes the same path.
					FeeSelectActivity.this.setResult(RESULT_OK, intent);
					FeeSelectActivity.this.finish();
					FeeSelectActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		selectlayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		/* 用户点击开始时间 */
		start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isCustom) {// 自定义时间
					showDateTimePicker(start);
				}

			}
		});

		/* 用户点击结束时间 */
		end.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isCustom) {
					showDateTimePicker(end);
				}
			}
		});
		submitlayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startdate = start.getText().toString();
				enddate = end.getText().toString();

				// The custom preset leaves this placeholder in both views until a date is picked,
				// and it is cleared here so it is never returned as a date.
				if ("选择日期".equals(startdate)) {
					startdate = "";
				}
				if ("选择日期".equals(enddate)) {
					enddate = "";
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				long ss = 0;
				long es = 0;
				// An empty or unparseable text throws ParseException at the first parse that
				// fails, and the exception is only printed; if the start fails, both values stay
				// 0, and with both texts empty the order check below passes.
				try {
					ss = dateFormat.parse(startdate).getTime();
					es = dateFormat.parse(enddate).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				/* 用户点提交时判断开始时间不能大于结束时间 */
				if (!"".equals(enddate) && ss > es) { // 开始时间大于结束时间时
					Toast.makeText(FeeSelectActivity.this,"开始时间不能大于结束时间！", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					// Type 0 sets FeeDetailActivity as the intent's component and any other value
					// sets CheckDocListActivity; in both cases the range travels in the extras.
					if (type==0) {
						intent.setClass(FeeSelectActivity.this, FeeDetailActivity.class);
					}else{
					     intent.setClass(FeeSelectActivity.this, CheckDocListActivity.class);
					}
					Bundle bundle = new Bundle();
					bundle.putString("start", startdate);
					bundle.putString("end", enddate);
					intent.putExtras(bundle);
					// Result code 2 differs from the RESULT_OK used by back, so the caller can
					// tell a submitted range from a plain return.
					FeeSelectActivity.this.setResult(2, intent);
					FeeSelectActivity.this.finish();
					FeeSelectActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}	
			}
		});
	}
	/**
	 * 弹出对话框
	 */
	private void showDialog() {
		// 为了更好地实现对不同分辨率的支持，需要动态设置对话框的宽度。
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The dialog is 50 px narrower than the screen, so a 1080 px wide screen gives a 1030 px
		// dialog.
		final int dialogWidth = dm.widthPixels - 50;

		LayoutInflater inflater = LayoutInflater.from(FeeSelectActivity.this);
		View dialogview = inflater.inflate(R.layout.dialog_items, null);
		ListView listView = (ListView) dialogview.findViewById(R.id.dialog_list);
		final Button cancel = (Button) dialogview.findViewById(R.id.cancel);
		// The order of this array must match the switch positions in the item click handler below.
		final String[] lists = getResources().getStringArray(R.array.select_array);
		MyArrayAdapter adapter = new MyArrayAdapter(FeeSelectActivity.this, lists);
		listView.setAdapter(adapter);

		final Dialog mdialog = new Dialog(FeeSelectActivity.this);
		mdialog.setContentView(dialogview);

		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent); // 透明背景
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);
		mdialog.show();

		// 点击某项时，按所选时间段设置开始和结束日期
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select_date_text.setText(lists[position]);
				// Positions follow R.array.select_array; any position beyond 4 falls back to the
				// same range as position 0.
				switch (position) {
				case 0: // 注册以来
					start.setText(enterTime);
					end.setText(dateFormat.format(new Date()));
					isCustom = false;
					break;
				case 1: // 今天
					String today = dateFormat.format(new Date());
					start.setText(today);
					end.setText(today);
					isCustom = false;
					break;
				case 2: // 本周
					start.setText(dateFormat.format(ToolUtil.getWeekSunday()));
					end.setText(dateFormat.format(ToolUtil.getWeekSatueday()));
					isCustom = false;
					break;
				case 3: { // 本月
					// This local yyyy-MM formatter shadows the field; the start is the 1st of the
					// current month, and the end day is whatever ToolUtil.getDateMonthDays()
					// returns.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
					String month = dateFormat.format(new Date());
					start.setText(month + "-01");
					end.setText(month + "-" + ToolUtil.getDateMonthDays());
					isCustom = false;
					break;
				}
				case 4: // 自定义时间
					// Both views get the placeholder, which the submit handler later detects and
					// turns into empty strings.
					String txt = "选择日期";
					start.setText(txt);
					end.setText(txt);
					isCustom = true;
					break;
				default:
					start.setText(enterTime);
					end.setText(dateFormat.format(new Date()));
					isCustom = false;
					break;
				}
				mdialog.dismiss();
			}
		});

		// 当单击取消的时候，关闭 Dialog 对话框
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mdialog.dismiss();
			}
		});
	}
	/**
	 * Feeds the preset strings to the dialog list; getItem returns the string and getItemId
	 * returns the position itself.
	 */
	public class MyArrayAdapter extends BaseAdapter {
		private Context mContext;
		private String[] list = new String[] {};

		public MyArrayAdapter(Context context, String[] lists) {
			mContext = context;
			list = lists;
		}

		public int getCount() {
			return list.length;
		}

		public Object getItem(int position) {
			return list[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row from dialog_list_items on each call and puts the string at that position
		 * into its txt view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_list_items, null);

			TextView textView = (TextView) view.findViewById(R.id.txt);
			textView.setText(list[position]);
			return view;
		}

	}
	
	/**
	 * Holds the most recently opened date picker dialog; the sure and cancel buttons dismiss
	 * whatever it holds at click time.
	 */
	private Dialog dialog;
	/**
	 * A year wheel index is the offset from START_YEAR, so index 0 is 1900 and year Y sits at Y -
	 * 1900.
	 */
	private static int START_YEAR = 1900, END_YEAR = 2048;

	/**
	 * 弹出时间选择对话框
	 * @param textView 点中的信息展示框
	 */
	private void showDateTimePicker(final TextView textView) {
		// 为了更好地实现对不同分辨率的支持，需要动态设置对话框的宽度。
		DisplayMetrics dm = getResources().getDisplayMetrics();
		final int dialogWidth = dm.widthPixels - 50;
		final int halfHeight = getResources().getDisplayMetrics().heightPixels / 2;

		Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which matches the index of the month wheel because that
		// wheel lists 1 to 12.
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DATE);
		// 大月份的月份
		final List<String> list_big = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
		// 小月份
		final List<String> list_little = Arrays.asList("4", "6", "9", "11");

		LayoutInflater inflater = (LayoutInflater) FeeSelectActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_layout, null);

		dialog = new Dialog(FeeSelectActivity.this);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent); // 透明背景
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);
		dialog.show();

		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// The day index is the day minus one, so the 7th is item 6.
		wv_day.setCurrentItem(day - 1);

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			// A year change only alters February's length, but the day adapter is rebuilt on every
			// change using the month wheel's index plus one.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			// newValue is the month wheel index, so index 1 gives month 2 and takes the leap-year
			// branch using the year wheel's current year.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		/* 设置各wheel的监听 */
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		// 根据屏幕密度来指定字体大小
		int textSize = 0;
		// Text size scales with screen density, so 18 at density 3.0 gives 54.
		textSize = (int) (18 * dm.density);
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

		// The wheels are preloaded from the tapped view's text when it holds dashes; the
		// placeholder has none, so indexOf returns -1 and the wheels stay on today.
		String time = textView.getText().toString().trim();
		if (!time.equals("")) {
			int y, m, d;

			int one = time.indexOf('-');
			int two = time.lastIndexOf('-');

			if (one > 0 && two > 0) {
				// Example: 2000-03-07 gives one=4 and two=7, so y=2000, m=3 and d=7, and the
				// wheels move to items 100, 2 and 6.
				y = Integer.parseInt(time.substring(0, one));
				m = Integer.parseInt(time.substring(one + 1, two));
				d = Integer.parseInt(time.substring(two + 1));

				wv_year.setCurrentItem(y - START_YEAR);
				wv_month.setCurrentItem(m - 1);
				wv_day.setCurrentItem(d - 1);
			}
		}

		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);

		// 确定
		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The 00 pattern pads month and day to two digits, so month index 2 becomes 03 and
				// the text matches the yyyy-MM-dd format parsed at submit.
				String parten = "00";
				DecimalFormat decimal = new DecimalFormat(parten);
				textView.setText(new StringBuilder()
				.append((wv_year.getCurrentItem() + START_YEAR)).append("-")
				.append(decimal.format(wv_month.getCurrentItem() + 1)).append("-")
				.append(decimal.format(wv_day.getCurrentItem() + 1)));
				dialog.dismiss();
				textView.setError(null);
			}
		});
		// 取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back-key press ends the screen the same way as the back layout, with RESULT_OK
		// and no extras.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			FeeSelectActivity.this.setResult(RESULT_OK, intent);
			FeeSelectActivity.this.finish();
			FeeSelectActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			return false;
		}
		return false;
	}
}
