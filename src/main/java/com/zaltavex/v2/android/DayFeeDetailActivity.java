/*
 * Shows one day's fees, split by fee category, for one inpatient number at one hospital, and opens
 * a per-category detail screen when a row is tapped. The "ishome" extra picks the mode. In home
 * mode the screen builds a list of followed people from three string lists, lets the user pick one
 * in a dialog, and finds the day from a summary request. Otherwise the date, inpatient number and
 * hospital id come straight from the extras. GetDataTask fills feeLists and title on a background
 * thread, and its onPostExecute hands them to updateView on the UI thread.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavex.v2.android.base.C;
import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;
import com.zaltavex.v2.android.data.SQLHandle;
import com.zaltavex.v2.android.entity.FeeList;
import com.zaltavex.v2.android.entity.Parameter;
import com.zaltavex.v2.android.entity.SumFeeList;
import com.zaltavex.v2.android.receiver.WifiReceiver;
import com.zaltavex.v2.android.util.HttpHelper;
import com.zaltavex.v2.android.util.MTAUtil;
import com.zaltavex.v2.android.util.ViewUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 当天费用详情
 * 
 */
public class DayFeeDetailActivity extends Activity {
	/**
	 * Static reference to the latest created screen, assigned in onCreate.
	 */
	public static DayFeeDetailActivity instance;
	// 顶部布局
	private RelativeLayout backlayout;
	// 标题
	private TextView topTitle;
	// 总标题
	private TextView dayFeetitle;
	// 当前时间
	private String title;
	// 内容listview
	private ListView listView;
	// 数据库
	private SQLHandle sqlHandle;
	private List<Map<String, Object>> dayfeelist = new ArrayList<Map<String, Object>>();
	// 图片
	private Integer[] images = { R.drawable.fee_drug, R.drawable.check_bg,
			R.drawable.fee_search, R.drawable.fee_radiate,
			R.drawable.fee_diagnosis, R.drawable.fee_operation,
			R.drawable.fee_other, R.drawable.fee_huli_bg,
			R.drawable.fee_shuxue_bg, R.drawable.fee_zhongchengyao_bg,
			R.drawable.fee_zhongyao_bg, R.drawable.check_bg,
			R.drawable.fee_other, R.drawable.fee_other };
	// 名称
	private String[] names = { "001", "002", "003", "004", "005", "006",
			"007", "008", "009", "010", "011", "012", "013", "014" };
	// 实体存的名称
	private List<String> namelist = new ArrayList<String>();
	/**
	 * yyyy-MM-dd format shared by the title, the "today" check in initView, and the datetime
	 * parameter of the fee list request.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);
	// 存集合
	private List<FeeList> feeLists = new ArrayList<FeeList>();
	// 用户id
	private String userid;
	private MyArrayAdapter myArrayAdapter;
	// 住院号
	private String inpNo;
	private String hospitalid;
	// 存弹出对话框标题
	private String titleString;
	// listview头
	private View view;
	// 暂无记录
	private TextView norecord;
	// 分割线
	private LinearLayout line;
	// 首页传过来的数据
	private ArrayList<String> first = new ArrayList<String>();
	private ArrayList<String> second = new ArrayList<String>();
	private ArrayList<String> third = new ArrayList<String>();
	// 接口下载存的账户信息
	private ArrayList<SumFeeList> sumFeeLists = new ArrayList<SumFeeList>();
	// 存账户的ArrayList
	private ArrayList<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
	// 判断是否从todayfeelist到各点击进入的界面
	private boolean ishome = false;
	// 选中的位置
	private int selectedIndex;
	// 选择关注人布局
	private LinearLayout selectpersonlayout;
	/**
	 * Entry time copied from the chosen account's map, both in initData and when the dialog is
	 * confirmed.
	 */
	private String enterTime;
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_fee_detail);
		instance = this;
		// 流量统计
		isNetWork();
		// initData must run before initView, which reads title, ishome and accounts. initView must
		// run before setListener and getData, because both use the views it looks up.
		initData();
		initView();
		getData();
		setListener();
	}

	/**
	 * 流量统计
	 */
	private void isNetWork() {
		// The toast only warns; the statistics event below is still sent.
		if (WifiReceiver.isNetworkUnavailable()) {
			Toast.makeText(this, "当前无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
		}

		MTAUtil t = new MTAUtil(this);
		t.onSendEvent(5);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// User id from shared preferences, sent as a parameter with every request.
		userid = IhealthSharePreference.getStringData(this, IhealthConfig.KEY_UID);
		if (getIntent().getExtras() != null) {
			ishome = getIntent().getExtras().getBoolean("ishome");
			if (ishome) {
				// The "postion" index counts only lists that passed the check in
				// setArrayListToMap. For example, if first is empty and second and third are
				// valid, index 0 picks second's account.
				selectedIndex = getIntent().getExtras().getInt("postion");
				first = getIntent().getExtras().getStringArrayList("first");
				second = getIntent().getExtras().getStringArrayList("second");
				third = getIntent().getExtras().getStringArrayList("third");
				title = getIntent().getExtras().getString("title");
				setArrayListToMap(first);
				setArrayListToMap(second);
				setArrayListToMap(third);
				// With no valid account, the dialog opens in its no-bind mode, and its button
				// closes this screen.
				if (accounts.size() > 0) {
					inpNo = accounts.get(selectedIndex).get("inpNo");
					hospitalid = accounts.get(selectedIndex).get("hospitalid");
					// Marks the preselected account so MyArrayAdapter draws it as checked.
					accounts.get(selectedIndex).put("selected", "true");
					enterTime = accounts.get(selectedIndex).get("enterTime");
				} else {
					showSelectPersonDialog(1);
				}
			} else {
				// 其它界面进入详情
				title = getIntent().getExtras().getString("title");
				inpNo = getIntent().getExtras().getString("inpNo");
				hospitalid = getIntent().getExtras().getString("hospitalid");
			}
		} else {
			// With no extras, all keys are empty; initView then replaces the empty title with
			// today's date.
			title = "";
			inpNo = "";
			hospitalid = "";
		}

	}

	/**
	 * 把ArrayList数据储存到Map中
	 * 
	 * @param list
	 */
	private void setArrayListToMap(ArrayList<String> list) {
		// Fields are read by fixed position (0, 2, 3, 7, 8, 14), so a valid list needs at least 15
		// entries. A list that is empty or has a blank first entry adds no account.
		if (list.size() > 0 && !"".equals(list.get(0))
				&& list.get(0) != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("inpNo", list.get(0));
			map.put("nc", list.get(2));
			map.put("name", list.get(3));
			map.put("hospital", list.get(7));
			map.put("hospitalid", list.get(8));
			map.put("enterTime", list.get(14));
			// Each new account starts unselected.
			map.put("selected", "false");
			accounts.add(map);
		}
	}

	/**
	 * 加载数据
	 */
	private void getData() {
		GetDataTask dataTask = new GetDataTask();
		dataTask.execute();
	}

	// 把名称对应图片
	private int getImage(String val) {
		// Codes that match no entry fall back to images[0].
		int intValue = images[0];
		// names and images are parallel arrays, so code "003" maps to images[2].
		for (int n = 0, len = names.length; n < len; n++) {
			if (val.equals(names[n])) {
				intValue = images[n];
				break;
			}
		}
		return intValue;
	}

	/**
	 * 判断集合是否存在名称内容
	 * 
	 * @param val
	 * @return
	 */
	private boolean getListName(String val) {
		// Returns true and records the value the first time it is seen; returns false for a
		// repeat.
		if (namelist.contains(val)) {
			return false;
		} else {
			namelist.add(val);
			return true;
		}
	}

	private void initView() {
		topTitle = (TextView) findViewById(R.id.title);
		dayFeetitle = (TextView) findViewById(R.id.day_fee_title);
		// The literal today label is turned into today's date, so the request sends a date. A
		// title equal to today's date shows the today label. Any other title shows as the date
		// plus the fee suffix.
		if (title != null && !"".equals(title)) {
			if ("今日费用".equals(title)) {
				topTitle.setText("今日费用");
				title = dateFormat.format(new Date());
			} else if (title.equals(dateFormat.format(new Date()))) {
				topTitle.setText("今日费用");
			} else {
				topTitle.setText(title + "费用");
			}
		} else {
			// An empty title becomes today's date, and the top title keeps its layout default.
			title = dateFormat.format(new Date());
		}
		// In home mode the top title shows the selected person's name instead of the date.
		if (ishome) {
			if (accounts.size() > 0) {
				topTitle.setText(accounts.get(selectedIndex).get("name"));
			} else {
				topTitle.setText("关注人");
			}
			dayFeetitle.setVisibility(View.VISIBLE);
			dayFeetitle.setText("今日费用");
		} else {
			dayFeetitle.setVisibility(View.GONE);
		}
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		listView = (ListView) findViewById(R.id.dayfeelist);
		view = LayoutInflater.from(this).inflate(
				R.layout.day_fee_detail_list_head, null);
		// The header takes list position 0, so every fee row is shifted down by one. It stays
		// hidden until data arrives.
		listView.addHeaderView(view);
		view.setVisibility(View.GONE);
		line = (LinearLayout) findViewById(R.id.line);
		norecord = (TextView) findViewById(R.id.norecord);
		selectpersonlayout = (LinearLayout) findViewById(R.id.selectpersonlayout);
		if (ishome) {
			selectpersonlayout.setVisibility(View.VISIBLE);
		} else {
			selectpersonlayout.setVisibility(View.GONE);
		}
	}

	private void updateView() {
		// Builds a new adapter over the current feeLists on each call. The header and divider are
		// shown only when there are rows.
		if (feeLists.size() > 0) {
			line.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			norecord.setVisibility(View.GONE);
			MyDayFeeListAdapter adapter = new MyDayFeeListAdapter(
					DayFeeDetailActivity.this, feeLists);
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
			norecord.setVisibility(View.VISIBLE);
			norecord.setText("暂无记录！");
		}
	}

	/**
	 * 添加监听
	 */
	private void setListener() {
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Back sends RESULT_OK with an empty intent, the same as the hardware back key and
				// the dialog's no-bind button.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so a tap at position n uses feeLists.get(n - 1). A tap
				// at position 3 opens the third fee.
				if (position != 0) {
					Intent intent = new Intent(DayFeeDetailActivity.this,
							DayCostDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("timedate", title);
					bundle.putString("inpno", inpNo);
					bundle.putString("hospitalid", hospitalid);
					// A null or empty code or fee type is sent as "", so the next screen always
					// gets a string.
					if (feeLists.get(position - 1).getItemClassCode() != null
							&& !"".equals(feeLists.get(position - 1)
									.getItemClassCode())) {
						bundle.putString("itemClassCode", feeLists.get(
								position - 1).getItemClassCode());
					} else {
						bundle.putString("itemClassCode", "");
					}
					if (feeLists.get(position - 1).getFeeType() != null
							&& !"".equals(feeLists.get(position - 1)
									.getFeeType())) {
						bundle.putString("feename", feeLists
								.get(position - 1).getFeeType());
					} else {
						bundle.putString("feename", "");
					}
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				}
			}
		});
		selectpersonlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With accounts, the picker list is shown; without any, the no-bind panel is
				// shown.
				if (accounts.size() > 0) {
					showSelectPersonDialog(0);
				} else {
					showSelectPersonDialog(1);
				}
			}
		});
	}

	/**
	 * 展示选择人的对话框
	 * 
	 * @param select
	 */
	private void showSelectPersonDialog(int select) {
		// The dialog width is the screen width less 50 pixels; a 1080-pixel screen gives 1030.
		int w = getResources().getDisplayMetrics().widthPixels - 50;
		final Dialog mdialog;
		View dialogview;
		dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_items,
				null);
		LinearLayout layout = (LinearLayout) dialogview
				.findViewById(R.id.layoutlist);
		LinearLayout nobind = (LinearLayout) dialogview
				.findViewById(R.id.nobind_layout);
		ListView listView = (ListView) dialogview.findViewById(R.id.dialog_list);
		Button btn = (Button) dialogview.findViewById(R.id.cancel);
		TextView tv = (TextView) dialogview.findViewById(R.id.title);
		tv.setText("选择关注人");
		btn.setText("确定");
		// 用于设置选择的对话框显示
		if (select == 0) {
			listView.setVisibility(View.VISIBLE);
			nobind.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nobind.setVisibility(View.VISIBLE);
		}
		// 设置适配器
		myArrayAdapter = new MyArrayAdapter(this, accounts);
		listView.setAdapter(myArrayAdapter);
		mdialog = new Dialog(DayFeeDetailActivity.this);
		mdialog.setContentView(dialogview);
		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow
				.setBackgroundDrawableResource(android.R.color.transparent);
		lp.width = w;
		dialogWindow.setAttributes(lp);
		mdialog.show();
		// 设置点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row is set to "true" and every other row to "false", so exactly one
				// row is selected after a tap.
				selectedIndex = position;
				accounts.get(position).put("selected", "true");
				int size = accounts.size();
				for (int i = 0; i < size; i++) {
					if (i != position && "true".equals(accounts.get(i).get("selected"))) {
						accounts.get(i).put("selected", "false");
					}
				}
				myArrayAdapter.setList(accounts);
				myArrayAdapter.notifyDataSetChanged();
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.dismiss();
				// The picker mode loads whatever selectedIndex holds, even if no row was tapped. A
				// new GetDataTask re-reads the summary, so the date is derived again for the
				// chosen person.
				if (select == 0) {
					titleString = accounts.get(selectedIndex).get("name");
					inpNo = accounts.get(selectedIndex).get("inpNo");
					enterTime = accounts.get(selectedIndex).get("enterTime");
					hospitalid = accounts.get(selectedIndex).get("hospitalid");
					topTitle.setText(titleString);
					GetDataTask getDataTask = new GetDataTask();
					getDataTask.execute();
				} else {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
				}
			}
		});
	}

	/**
	 * 图片缩放复位
	 * 
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// Each axis is scaled on its own, so the aspect ratio can change. Going from 200x100 to
		// 100x100 gives scales of 0.5 and 1.0.
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newbmp;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back is handled, not auto-repeats. The method returns false in
		// every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}
		return false;
	}

	/**
	 * 获得数据线程
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Shared by both requests; it is also the key for the SQL response cache.
		 */
		private String url = "";
		// 等待界面
		private Dialog dialog = null;
		/**
		 * Set by whichever request parsed last, so a later successful fee list reply resets a true
		 * value from the summary reply.
		 */
		private boolean accountDisabled = false;
		private boolean failed = false;

		@Override
		protected void onPostExecute(Void result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// A disabled account opens the login screen and finishes both this screen and
			// FeeDetailActivity's instance.
			if (accountDisabled) {
				Toast.makeText(DayFeeDetailActivity.this, "该帐号已被停用!",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(DayFeeDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				FeeDetailActivity.instance.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
			// The day label is updated only when the summary returned rows; by then title holds
			// the derived date.
			if (sumFeeLists.size() > 0) {
				dayFeetitle.setText(title + "费用");
			}
			updateView();
			// failed is set by an exception in either request.
			if (failed)
				Toast.makeText(DayFeeDetailActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// 显示等待界面
			dialog = ViewUtil.showWaitingView(DayFeeDetailActivity.this,
					"加载数据...");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String jsonString = "";
			// Opened once per run and closed after both requests.
			SQLHandle handle = new SQLHandle(DayFeeDetailActivity.this);
			// The summary request runs only in home mode. It sends an empty time range and asks
			// for the first page of C.PAGESIZE rows, and is used only to find the date.
			if (ishome) {
				Parameter parameter = new Parameter();
				parameter.setUserId(userid);
				parameter.setStartTime("");
				parameter.setEndTime("");
				parameter.setInpNo(inpNo);
				parameter.setHospitalId(hospitalid);
				parameter.setPage("1");
				parameter.setPagesize(C.PAGESIZE);
				url = HttpHelper.getUrl(IhealthConfig.METHOD_SUMFEELIST,
						C.Url, parameter);
				try {
					// Offline, the cached JSON stored under the same URL is read. Online, the
					// reply is fetched and cached only when it succeeded, so the cache keeps the
					// last good reply per URL.
					if (WifiReceiver.isNetworkUnavailable()) {
						jsonString = handle.getWebData(url);
					} else {
						jsonString = HttpHelper.getWebData(url);
						// 判断是否返回成功
						if ("true".equals(new JSONObject(jsonString).get(
								"success"))) {
							// 保存JSON数据
							handle.saveWebData(url, jsonString);
						}
					}
					sumFeeLists = new ArrayList<SumFeeList>();
					JSONObject jsonObject = new JSONObject(jsonString);
					// Only a success value equal to the string "true" counts. The "rows" field is
					// then parsed into the list by Gson.
					if ("true".equals(jsonObject.get("success"))) {
						Type listType = new TypeToken<ArrayList<SumFeeList>>() {
						}.getType();
						Gson gson = new Gson();
						sumFeeLists = gson.fromJson(
								jsonObject.getString("rows"), listType);
						accountDisabled = false;
					} else {
						Object message = jsonObject.get("message");
						// Any other failure message leaves accountDisabled unchanged.
						if ("该帐号已被停用!".equals(message)) {
							accountDisabled = true;
						}
					}
					// The first row's feeDate is a millisecond timestamp string, parsed with
					// Long.parseLong and formatted as yyyy-MM-dd. With no rows, title becomes "",
					// so the fee list request carries an empty datetime. A non-numeric feeDate
					// throws, which sets failed.
					if (sumFeeLists.size() > 0) {
						String s = sumFeeLists.get(0).getFeeDate();
						title = dateFormat.format(new Date(Long.parseLong(s)));
					} else {
						title = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					failed = true;
				}
			}
			// Runs in both modes. Outside home mode, title comes from the extras or from initView.
			Parameter pmr = new Parameter();
			pmr.setUserId(userid);
			pmr.setDatetime(title);
			pmr.setInpNo(inpNo);
			pmr.setHospitalId(hospitalid);
			url = HttpHelper.getUrl(IhealthConfig.METHOD_FEELIST,
					C.Url, pmr);
			try {
				if (WifiReceiver.isNetworkUnavailable()) {
					jsonString = handle.getWebData(url);
				} else {
					jsonString = HttpHelper.getWebData(url);
					if ("true".equals(new JSONObject(jsonString)
							.get("success"))) {
						handle.saveWebData(url, jsonString);
					}
				}
				// Reset before parsing, so a reply without success leaves an empty list and
				// updateView shows the no-record text.
				feeLists = new ArrayList<FeeList>();
				JSONObject jsonObject = new JSONObject(jsonString);
				// 判断数据是否有下载下来
				if ("true".equals(jsonObject.get("success"))) {
					// 根据key得到值
					Type listType = new TypeToken<ArrayList<FeeList>>() {
					}.getType();
					Gson gson = new Gson();
					feeLists = gson.fromJson(jsonObject.getString("rows"),
							listType);
					accountDisabled = false;
				} else {
					Object message = jsonObject.get("message");
					if ("该帐号已被停用!".equals(message)) {
						accountDisabled = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			handle.close();
			return null;
		}
	}

	/**
	 * 加载listview适配器
	 */
	public class MyDayFeeListAdapter extends BaseAdapter {

		private Context mContext;
		private List<FeeList> mdayfeelist = new ArrayList<FeeList>();

		public MyDayFeeListAdapter(Context ctx, List<FeeList> list) {
			mContext = ctx;
			// Keeps the caller's list reference; setList also only swaps the reference, so callers
			// must notify the adapter themselves.
			mdayfeelist = list;
		}

		private void setList(List<FeeList> list) {
			this.mdayfeelist = list;
		}

		@Override
		public int getCount() {
			return mdayfeelist.size();
		}

		@Override
		public Object getItem(int position) {
			return mdayfeelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DayFeeListHolder holder;
			// Inflates each row once and caches its child views in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				holder = new DayFeeListHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.day_fee_detail_list_items, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.day_fee_image);
				holder.name = (TextView) convertView
						.findViewById(R.id.day_fee_name);
				holder.dayfee = (TextView) convertView
						.findViewById(R.id.day_fee_cost);
				holder.more = (ImageView) convertView.findViewById(R.id.more);
				convertView.setTag(holder);
			} else {
				holder = (DayFeeListHolder) convertView.getTag();
			}
			// A blank code shows fee_other; a code not in names shows images[0] through getImage.
			if (mdayfeelist.get(position).getItemClassCode() != null
					&& !"".equals(mdayfeelist.get(position).getItemClassCode())) {
				holder.image.setBackgroundResource(getImage(mdayfeelist.get(
						position).getItemClassCode()));
			} else {
				holder.image.setBackgroundResource(R.drawable.fee_other);
			}
			if (mdayfeelist.get(position).getFeeType() != null
					&& !"".equals(mdayfeelist.get(position).getFeeType())) {
				holder.name.setText(mdayfeelist.get(position).getFeeType());
			} else {
				holder.name.setText("");
			}
			if (mdayfeelist.get(position).getFee() != null
					&& !"".equals(mdayfeelist.get(position).getFee())) {
				// The fee is shown as given, with a ￥ prefix; a blank fee shows empty text.
				holder.dayfee.setText("￥" + mdayfeelist.get(position).getFee());
			} else {
				holder.dayfee.setText("");
			}
			return convertView;
		}
	}

	/**
	 * Cached child views of one fee row, stored as the row's tag.
	 */
	public static class DayFeeListHolder {
		public ImageView image;
		public TextView name;
		public TextView refund;
		public TextView dayfee;
		public ImageView more;
	}

	/**
	 * listview适配器
	 * 
	 */
	private class MyArrayAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();

		// 传进一个ArrayList和Context对象
		public MyArrayAdapter(Context c, ArrayList<Map<String, String>> list) {
			this.mContext = c;
			// Keeps the same accounts list the activity edits, not a copy made here.
			this.arrayList = list;
		}

		private void setList(ArrayList<Map<String, String>> list) {
			this.arrayList = list;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 设置显示的样式
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call; convertView is not reused.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.fee_dialog_select_list_item, null);
			TextView nametv = (TextView) view.findViewById(R.id.item_name);
			TextView hospitaltv = (TextView) view
					.findViewById(R.id.item_hospital);
			TextView hosnumtv = (TextView) view
					.findViewById(R.id.item_hospitalnum);
			ImageView image = (ImageView) view.findViewById(R.id.item_image);
			nametv.setText(arrayList.get(position).get("name"));
			hospitaltv.setText(arrayList.get(position).get("hospital"));
			hosnumtv.setText(arrayList.get(position).get("inpNo"));
			// "true" draws the selected background and "false" the plain one; any other value
			// keeps the layout's default.
			if ("true".equals(arrayList.get(position).get("selected"))) {
				image.setBackgroundResource(R.drawable.fee_dialog_selected_bg);
			} else if ("false".equals(arrayList.get(position).get("selected"))) {
				image.setBackgroundResource(R.drawable.fee_dialog_bg);
			}
			return view;
		}
	}
}
