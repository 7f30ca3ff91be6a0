/*
 * Shows a paged list of lab check records for one followed account. The account comes from up to
 * three string lists in the launching intent, and records come from the server or, when offline,
 * from a local cache keyed by request URL. GetDataTask loads page 1 and replaces checkLists; it
 * runs on start, on pull-down, after a date range comes back from FeeSelectActivity, and after
 * confirming a person in the dialog. GetDataTaskByMore runs from the footer text, fetches the next
 * page and appends it. Both tasks share page, sumpages, total, checkLists and the
 * startDate/endDate range. The flag field decides whether a waiting dialog or the pull-to-refresh
 * header shows progress. Tapping a row opens CheckDetailActivity with that record's fields.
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
import com.zaltavex.v2.android.entity.CheckList;
import com.zaltavex.v2.android.entity.Parameter;
import com.zaltavex.v2.android.receiver.WifiReceiver;
import com.zaltavex.v2.android.util.HttpHelper;
import com.zaltavex.v2.android.util.MTAUtil;
import com.zaltavex.v2.android.util.ViewUtil;
import com.zaltavex.v2.android.view.PullToRefreshView;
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
 * 检验医嘱单界面
 */
public class CheckDocListActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener {
	/*******************************成员变量*******************************************/
	private TextView titleTextView;// 标题
	/**
	 * Created on the first view update, when the ListView still has no adapter; later updates only
	 * swap its list and notify.
	 */
	private MyCheckListAdapter adapter;
	private MyArrayAdapter myArrayAdapter;
	private RelativeLayout backlayout, selectlayout, more;
	private LinearLayout line, selectpersonlayout;
	private ListView listView;
	private TextView norecord, topTitle, bottomText;
	private PullToRefreshView mPullToRefreshView;// 刷新列表
	private View headview, bottomview;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static CheckDocListActivity instance = null;
	/**
	 * inpNo, hospitalid and enterTime are copied from the selected account map and sent with every
	 * request; enterTime holds epoch milliseconds as text, parsed with Long.parseLong before
	 * formatting.
	 */
	private String userid, inpNo = "", titleString, hospitalid = "",
			enterTime;// 部分参数
	/**
	 * Index into accounts, not into the raw first/second/third lists; it comes from the "postion"
	 * extra and changes when a dialog row is tapped.
	 */
	private int selectedIndex;// 选中的账户位置
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);
	private SimpleDateFormat dateFormatHMS = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	/**
	 * Rows currently shown; ListView positions are shifted by one because of the header view.
	 * GetDataTask replaces this list and GetDataTaskByMore grows a copy of it.
	 */
	private List<CheckList> checkLists = new ArrayList<CheckList>();// 首次加载数据
	/**
	 * Holds only the page most recently fetched by load-more, before it is appended to checkLists.
	 */
	private List<CheckList> morecheckLists = new ArrayList<CheckList>();// 动态加载数据
	// 1.第一个数组
	// 2.第二个数组
	// 3.第三个数组
	private ArrayList<String> first = new ArrayList<String>(), second = new ArrayList<String>(), third = new ArrayList<String>();
	/**
	 * total is set from the server's "total" field; getPages turns it into sumpages, and page <
	 * sumpages decides whether the footer is shown.
	 */
	private int total, sumpages;// 总数/总页数
	/**
	 * 1-based page number; GetDataTask resets it to 1, load-more increments it before the request
	 * and decrements it if the request throws.
	 */
	private int page = 1;// 初始化第几页
	/**
	 * One map per usable account list, with string keys inpNo, nc, name, hospital, hospitalid,
	 * enterTime and selected ("true"/"false"); MyArrayAdapter shares this same list object.
	 */
	private ArrayList<Map<String, String>> accounts = new ArrayList<Map<String, String>>();

	/******************************系统方法*******************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_list_main);
		// initData must run before initView, because initView reads accounts and selectedIndex to
		// set the title.
		instance = this;
		// 判断当前网络状态
		isNetWork();
		// 初始化数据
		initData();
		// 初始化view
		initView();
		// 初始化事件
		setListener();
	}

	/**
	 * 判断当前网络状态
	 */
	private void isNetWork() {
		// Only warns; loading continues, and the tasks then read cached responses instead of the
		// network.
		if (WifiReceiver.isNetworkUnavailable()) {
			Toast.makeText(CheckDocListActivity.this,
					"当前无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
		}
		MTAUtil mta = new MTAUtil(this);
		mta.onSendEvent(7);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		userid = IhealthSharePreference.getStringData(
				CheckDocListActivity.this, IhealthConfig.KEY_UID);
		// Without extras, first/second/third stay empty, no account is added and the no-account
		// dialog opens.
		if (getIntent().getExtras() != null) {
			// 选中的账户位置
			selectedIndex = getIntent().getExtras().getInt("postion");
			first = getIntent().getExtras().getStringArrayList("first");
			second = getIntent().getExtras().getStringArrayList("second");
			third = getIntent().getExtras().getStringArrayList("third");
		}

		// accounts ends up with zero to three entries in the order first, second, third; a skipped
		// list does not leave a gap.
		setArrayListToMap(first);
		setArrayListToMap(second);
		setArrayListToMap(third);

		// The chosen map is marked "true" so the person dialog opens with it ticked; with no
		// accounts, mode 1 shows the no-binding layout, whose button closes the screen.
		if (accounts.size() > 0) {
			inpNo = accounts.get(selectedIndex)
					.get("inpNo");
			hospitalid = accounts.get(selectedIndex)
					.get("hospitalid");
			enterTime = accounts.get(selectedIndex)
					.get("enterTime");
			accounts.get(selectedIndex).put("selected",
					"true");
		} else {
			showSelectPersonDialog(1);
		}
	}

	/**
	 * Adds a map only when the list is non-empty and its first element is not empty; such a list
	 * must then hold at least 15 entries, since index 14 is read.
	 */
	private void setArrayListToMap(ArrayList<String> list) {
		if (list.size() > 0 && !"".equals(list.get(0))
				&& list.get(0) != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("inpNo", list.get(0));
			map.put("nc", list.get(2));
			map.put("name", list.get(3));
			map.put("hospital", list.get(7));
			map.put("hospitalid", list.get(8));
			map.put("enterTime", list.get(14));
			map.put("selected", "false");
			accounts.add(map);
		}
	}

	/**
	 * 获取网络数据
	 */
	private void getData() {
		// Each call starts a fresh GetDataTask; the current value of flag decides which progress
		// indicator it uses.
		GetDataTask repTask = new GetDataTask();
		repTask.execute();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		topTitle = (TextView) findViewById(R.id.title);
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		listView = (ListView) findViewById(R.id.checklist);
		// Kept invisible until the first load; both update methods switch it to visible.
		listView.setVisibility(View.INVISIBLE);
		line = (LinearLayout) findViewById(R.id.line);
		line.setVisibility(View.GONE);
		headview = LayoutInflater.from(CheckDocListActivity.this).inflate(
				R.layout.check_doc_list_head, null);
		// The header occupies ListView position 0, so the item click handler subtracts one to
		// index checkLists.
		listView.addHeaderView(headview);
		headview.setVisibility(View.GONE);
		selectlayout = (RelativeLayout) findViewById(R.id.selectayout);
		bottomview = LayoutInflater.from(this).inflate(R.layout.bottom, null);
		more = (RelativeLayout) bottomview.findViewById(R.id.bottom_refresh);
		bottomText = (TextView) bottomview.findViewById(R.id.bottom_txt);
		// Footer holding the "load more" text; it stays gone until a load finds more pages than
		// the current one.
		listView.addFooterView(bottomview);
		listView.setFooterDividersEnabled(false);
		bottomview.setVisibility(View.GONE);
		norecord = (TextView) findViewById(R.id.norecord);
		selectpersonlayout = (LinearLayout) findViewById(R.id.selectpersonlayout);
		titleTextView = (TextView) findViewById(R.id.title);
		if (accounts.size() > 0) {
			titleTextView.setText(accounts
					.get(selectedIndex).get("name"));
		}
		// The header refresh starts at once, and the first request follows 1000 ms later with an
		// empty date range; flag is still false, so GetDataTask then calls
		// onHeaderRefreshComplete.
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// 页面一进入，一开始的刷新
		mPullToRefreshView.setFooterViewGone();
		mPullToRefreshView.headerRefreshing(false);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				startDate = "";
				endDate = "";
				getData();
			}
		}, 1000);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
	}

	/**
	 * 监听事件
	 */
	private void setListener() {
		// Returns RESULT_OK with an empty intent, the same as the hardware back key in onKeyDown.
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});

		selectlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 pairs with onActivityResult, which reacts only when
				// FeeSelectActivity returns result code 2 with "start" and "end" extras.
				Intent intent = new Intent(CheckDocListActivity.this,
						FeeSelectActivity.class);
				Bundle bundle = new Bundle();
				// 区分检验和费用
				bundle.putInt("type", 1);
				// Sends the admission time as a yyyy-MM-dd date, or an empty string when it is
				// unknown.
				if (!"".equals(enterTime) && enterTime != null) {
					bundle.putString("enterTime", dateFormat.format(new Date(
							Long.parseLong(enterTime))));
				} else {
					bundle.putString("enterTime", "");
				}
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});

		selectpersonlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With at least one account the dialog lists them (mode 0); otherwise mode 1 shows
				// the no-binding layout.
				if (accounts.size() > 0) {
					showSelectPersonDialog(0);
				} else {
					showSelectPersonDialog(1);
				}
			}
		});

		/**
		 * 点击列表 响应详细列表
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is the header and positions past checkLists.size() are the footer;
				// with 10 rows, positions 1–10 map to indices 0–9 and 11 is ignored.
				if (arg2 != 0 && arg2 <= checkLists.size()) {
					Intent intent = new Intent();
					intent.setClass(CheckDocListActivity.this,
							CheckDetailActivity.class);
					Bundle bundle = new Bundle();
					// 部分参数
					bundle.putString("report", checkLists.get(arg2 - 1)
							.getReportNo().trim());
					bundle.putString("type",
							checkLists.get(arg2 - 1).getType());
					bundle.putString("inpNo", inpNo);
					bundle.putString("hospitalid", hospitalid);
					bundle.putString("sender", checkLists.get(arg2 - 1)
							.getSender());
					bundle.putString("checker", checkLists.get(arg2 - 1)
							.getChecker());
					bundle.putString("reCheck", checkLists.get(arg2 - 1)
							.getReCheck());
					// Each timestamp is epoch milliseconds as text; null or empty becomes "",
					// otherwise it is formatted as yyyy-MM-dd HH:mm:ss in the device's default
					// time zone.
					if (checkLists.get(arg2 - 1).getReportTime() != null
							&& !"".equals(checkLists.get(arg2 - 1)
									.getReportTime())) {
						bundle.putString("reportTime", dateFormatHMS
								.format(new Date(Long
										.parseLong(checkLists.get(arg2 - 1)
												.getReportTime()))));
					} else {
						bundle.putString("reportTime", "");
					}
					if (checkLists.get(arg2 - 1).getRecordTime() != null
							&& !"".equals(checkLists.get(arg2 - 1)
									.getRecordTime())) {
						bundle.putString("recordTime", dateFormatHMS
								.format(new Date(Long
										.parseLong(checkLists.get(arg2 - 1)
												.getRecordTime()))));
					} else {
						bundle.putString("recordTime", "");
					}
					if (checkLists.get(arg2 - 1).getCheckTime() != null
							&& !"".equals(checkLists.get(arg2 - 1)
									.getCheckTime())) {
						bundle.putString("checkTime", dateFormatHMS
								.format(new Date(Long
										.parseLong(checkLists.get(arg2 - 1)
												.getCheckTime()))));
					} else {
						bundle.putString("checkTime", "");
					}
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				}
			}
		});

		/** 动态加载更多数据 */
		bottomText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// page is incremented inside the delayed runnable, just before the task starts, so
				// doInBackground requests the next page.
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.i("FeeDetailActivity", "底部加载数据");
						page++;
						GetDataTaskByMore repTask = new GetDataTaskByMore();
						repTask.execute();
					}
				}, 1000);
			}
		});
	}

	/**
	 * 选择关注人弹出框
	 */
	private void showSelectPersonDialog(int select) {
		// The dialog is made 50 pixels narrower than the screen and centered.
		int w = getResources().getDisplayMetrics().widthPixels - 50;
		View dialogview = LayoutInflater.from(CheckDocListActivity.this)
				.inflate(R.layout.dialog_items, null);
		LinearLayout layout = (LinearLayout) dialogview
				.findViewById(R.id.layoutlist);
		LinearLayout nobind = (LinearLayout) dialogview
				.findViewById(R.id.nobind_layout);
		ListView listView = (ListView) dialogview
				.findViewById(R.id.dialog_list);
		Button sure = (Button) dialogview.findViewById(R.id.cancel);
		TextView title = (TextView) dialogview.findViewById(R.id.title);
		title.setText("选择关注人");
		sure.setText("确定");
		// 0 shows the account list; any other value shows the no-binding layout and makes the
		// confirm button close the activity.
		if (select == 0) {
			listView.setVisibility(View.VISIBLE);
			nobind.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nobind.setVisibility(View.VISIBLE);
		}
		// The adapter holds the accounts list itself, so the selection edits in the row handler
		// appear after notifyDataSetChanged.
		myArrayAdapter = new MyArrayAdapter(CheckDocListActivity.this,
				accounts);
		listView.setAdapter(myArrayAdapter);
		final Dialog mdialog = new Dialog(CheckDocListActivity.this);
		mdialog.setContentView(dialogview);
		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		lp.width = w; // 宽度
		dialogWindow.setAttributes(lp);
		mdialog.show();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A tap only moves the tick: the tapped entry becomes the single "true" one; with
				// three accounts, tapping row 2 leaves rows 0 and 1 "false". The activity's inpNo
				// and related fields change only on confirm.
				selectedIndex = arg2;
				accounts.get(arg2).put("selected", "true");
				int length = accounts.size();
				for (int i = 0; i < length; i++) {
					if (i != arg2) {
						if ("true".equals(accounts.get(i).get("selected"))) {
							accounts.get(i).put("selected", "false");
						}
					}
				}
				myArrayAdapter.setList(accounts);
				myArrayAdapter.notifyDataSetChanged();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.dismiss();
				// For mode 0, confirm adopts the ticked account, clears the date range and sets
				// flag so the reload shows a waiting dialog instead of the pull header.
				if (select == 0) {
					titleString = accounts.get(selectedIndex).get(
							"name");
					inpNo = accounts.get(selectedIndex).get("inpNo");
					enterTime = accounts.get(selectedIndex).get(
							"enterTime");
					hospitalid = accounts.get(selectedIndex).get(
							"hospitalid");
					titleTextView.setText(titleString);
					// 获取最新数据
					startDate = "";
					endDate = "";
					flag = true;
					GetDataTask repTask = new GetDataTask();
					repTask.execute();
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
	 * Scales each axis independently to hit exactly w by h with filtering; a 200x100 bitmap zoomed
	 * to 100x100 uses factors 0.5 and 1.0.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newbmp;
	}

	/**
	 * 计算总页数
	 * 
	 * @param count
	 */
	private void getPages(int count) {
		// Ceiling division of count by the parsed page size: with a page size of 10, count 25
		// gives 2 plus 1 for the remainder, so 3 pages; count 0 gives 0.
		int pageSize = Integer.parseInt(C.PAGESIZE);
		sumpages = count / pageSize;
		if (count % pageSize > 0)
			sumpages += 1;
	}

	/**
	 * Runs after a page-1 load: shows the list and header, or the "no record" text when empty;
	 * shows the footer only while page < sumpages; then scrolls to the top.
	 */
	private void updateViewOfHeadRrefesh() {
		if (listView.getVisibility() == View.INVISIBLE) {
			listView.setVisibility(View.VISIBLE);
		}
		int length = checkLists.size();
		if (length > 0) {
			listView.setVisibility(View.VISIBLE);
			headview.setVisibility(View.VISIBLE);
			norecord.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			norecord = (TextView) findViewById(R.id.norecord);
			norecord.setText("暂无记录！");
			norecord.setVisibility(View.VISIBLE);
		}
		// After a fresh load page is 1, so the footer appears only when sumpages is at least 2.
		if (page < sumpages) {
			bottomview.setVisibility(View.VISIBLE);
		} else {
			bottomview.setVisibility(View.GONE);
		}
		listView.setSelection(0);
		if (listView.getAdapter() == null) {
			adapter = new MyCheckListAdapter(CheckDocListActivity.this,
					checkLists);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(checkLists);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs after a load-more, whether it succeeded or not; it never touches the "no record" text.
	 */
	private void updateViewOfBottomRrefesh() {
		if (listView.getVisibility() == View.INVISIBLE) {
			listView.setVisibility(View.VISIBLE);
		}
		int length = checkLists.size();
		if (length > 0) {
			headview.setVisibility(View.VISIBLE);
		}
		if (page < sumpages) {
			bottomview.setVisibility(View.VISIBLE);
		} else {
			bottomview.setVisibility(View.GONE);
		}
		// Scrolls to (page - 1) * 10; after page 3 loads, that is position 20.
		listView.setSelection((page - 1) * 10);
		if (listView.getAdapter() == null) {
			adapter = new MyCheckListAdapter(CheckDocListActivity.this,
					checkLists);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(checkLists);
			adapter.notifyDataSetChanged();
		}
	}

	/** 开始时间 */
	private String startDate = "";
	/** 结束时间 */
	private String endDate = "";
	/** 是否需要出现动画展示信息 */
	private boolean flag = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A date range comes back only as result code 2 for request 1; this path reloads page 1
		// with a waiting dialog.
		if (requestCode == 1 && resultCode == 2) {
			startDate = data.getExtras().getString("start");
			endDate = data.getExtras().getString("end");
			flag = true;
			GetDataTask repTask = new GetDataTask();
			repTask.execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 键盘监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back closes the screen; false is returned for every key, so no
		// key event is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}
		return false;
	}

	/**
	 * 下拉刷新前的事件
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a 1000 ms delay, clears the date range and reloads page 1; flag is normally false
		// here, so the task ends the header refresh itself.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("CheckDocListActivity", "头部加载数据");
				startDate = "";
				endDate = "";
				// 获取网络数据数据
				getData();
			}
		}, 1000);
	}

	/**
	 * AsyncTask封装的异步加载
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Loads page 1 and replaces checkLists; mDialog is set only when flag is true, and the
		 * other fields carry results from the background thread to onPostExecute.
		 */
		private Dialog mDialog;
		private String url = "";
		private boolean accountDisabled = false;
		private boolean failed = false;

		protected void onPostExecute(Void result) {
			if (mDialog != null)
				mDialog.dismiss();
			// A disabled account opens the login screen and finishes this activity and
			// IhealthActivity.instance; the views below are still updated.
			if (accountDisabled) {
				Toast.makeText(CheckDocListActivity.this, "该帐号已被停用!",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(CheckDocListActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				IhealthActivity.instance.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
			updateViewOfHeadRrefesh();
			// flag is read before being reset, so only header-driven loads call
			// onHeaderRefreshComplete, and the next load uses the header again.
			if (!flag) {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			flag = false;
			if (failed)
				Toast.makeText(CheckDocListActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			if (flag) {
				mDialog = ViewUtil.showWaitingView(
						CheckDocListActivity.this, "加载数据中...");
			} else {
				mPullToRefreshView.headerRefreshing(false);
			}
			// A fresh load discards any earlier load-more state, so the footer text is reset to
			// its default and made clickable again.
			bottomText.setText("加载更多");
			bottomText.setClickable(true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread and writes the shared page field before the URL is
			// built.
			page = 1;
			Parameter parameter = new Parameter();
			parameter.setUserId(userid);
			parameter.setInpNo(inpNo);
			parameter.setStartTime(startDate);
			parameter.setEndTime(endDate);
			parameter.setHospitalId(hospitalid);
			parameter.setPage(String.valueOf(page));
			parameter.setPagesize(C.PAGESIZE);
			// The full URL, including page and date range, is also the cache key, so offline reads
			// return only a response saved for exactly the same parameters.
			url = HttpHelper.getUrl(IhealthConfig.METHOD_CHECKLIST, C.Url, parameter);
			SQLHandle db = new SQLHandle(CheckDocListActivity.this);
			try {
				String result;
				// A response is cached only when "success" is the string "true"; a JSON boolean
				// true is a Boolean and does not match equals on a String.
				if (WifiReceiver.isNetworkUnavailable()) {
					result = db.getWebData(url);
				} else {
					result = HttpHelper.getWebData(url);
					JSONObject jsonobject = new JSONObject(result);
					Object success = jsonobject
							.get("success");
					if ("true".equals(success)) {
						db.saveWebData(url, result);
					}
				}
				// Any non-success response leaves the list empty from here on; an exception thrown
				// before this line keeps the previous rows.
				checkLists = new ArrayList<CheckList>();
				JSONObject jsonobject = new JSONObject(result);
				if ("true".equals(jsonobject.get("success"))) {
					// total and sumpages are updated only on success.
					total = jsonobject.getInt("total");
					getPages(total);
					Type listType = new TypeToken<ArrayList<CheckList>>() {
					}.getType();
					Gson gson = new Gson();
					checkLists = gson.fromJson(
							jsonobject.getString("rows"), listType);
					accountDisabled = false;
				} else if ("该帐号已被停用!".equals(jsonobject.get("message"))) {
					accountDisabled = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			db.close();
			return null;
		}
	}

	/**
	 * AsyncTask封装的异步加载
	 */
	private class GetDataTaskByMore extends AsyncTask<Void, Void, Void> {
		/**
		 * Fetches the page number already incremented by the footer click and appends its rows to
		 * checkLists.
		 */
		private Dialog mDialog;
		private String url = "";
		private boolean accountDisabled = false;
		private boolean failed = false;

		protected void onPostExecute(Void result) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			if (accountDisabled) {
				Toast.makeText(CheckDocListActivity.this, "该帐号已被停用!",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(CheckDocListActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				IhealthActivity.instance.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
			// The footer is restored and made clickable whatever the outcome, so the user can try
			// again.
			bottomText.setText("加载更多");
			bottomText.setClickable(true);
			updateViewOfBottomRrefesh();
			if (failed)
				Toast.makeText(CheckDocListActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			// The footer is disabled while the request runs.
			bottomText.setText("正在加载数据...");
			bottomText.setClickable(false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Parameter parameter = new Parameter();
			parameter.setUserId(userid);
			parameter.setInpNo(inpNo);
			parameter.setHospitalId(hospitalid);
			parameter.setPage(String.valueOf(page));
			parameter.setPagesize(C.PAGESIZE);
			parameter.setStartTime(startDate);
			parameter.setEndTime(endDate);
			url = HttpHelper.getUrl(IhealthConfig.METHOD_CHECKLIST, C.Url, parameter);
			SQLHandle db = new SQLHandle(CheckDocListActivity.this);
			try {
				String result;
				if (WifiReceiver.isNetworkUnavailable()) {
					result = db.getWebData(url);
				} else {
					result = HttpHelper.getWebData(url);
					JSONObject jsonobject = new JSONObject(result);
					Object success = jsonobject
							.get("success");
					if ("true".equals(success)) {
						db.saveWebData(url, result);
					}
				}
				morecheckLists = new ArrayList<CheckList>();
				JSONObject jsonobject = new JSONObject(result);
				if ("true".equals(jsonobject.get("success"))) {
					// total is refreshed, but sumpages is not recomputed on this path.
					total = jsonobject.getInt("total");
					Type listType = new TypeToken<ArrayList<CheckList>>() {
					}.getType();
					Gson gson = new Gson();
					morecheckLists = gson.fromJson(
							jsonobject.getString("rows"), listType);
					int length = morecheckLists.size();
					if (length > 0) {
						// Appends to a copy instead of the list the adapter holds, so the
						// adapter's list is not changed from the background thread; the copy is
						// handed over in updateViewOfBottomRrefesh.
						checkLists = new ArrayList<CheckList>(checkLists);
						for (int i = 0; i < length; i++) {
							checkLists.add(morecheckLists.get(i));
						}
					}
					accountDisabled = false;
				} else if ("该帐号已被停用!".equals(jsonobject.get("message"))) {
					accountDisabled = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				// Rolls page back so the next tap asks for the same page again.
				page--;
			}
			db.close();
			return null;
		}
	}

	/************************************临时对象****************************************/
	/**
	 * ListView Holder对象
	 */
	public static class CheckListHolder {
		/**
		 * Row subviews are looked up once per inflated row and stored as the view's tag.
		 */
		public TextView type, date, keywords, checkType;
		public ImageView more, newmsg;
		public TextView sumnum, num;
		public ImageView error, image;
		public RelativeLayout typeLayout;
	}

	/**
	 * 列表适配器
	 */
	public class MyCheckListAdapter extends BaseAdapter {
		private Context mContext;
		private List<CheckList> mdayfeelist = new ArrayList<CheckList>();

		/**
		 * Keeps the passed list itself, not a copy; setList swaps the reference and callers then
		 * call notifyDataSetChanged.
		 */
		public MyCheckListAdapter(Context context, List<CheckList> list) {
			mContext = context;
			mdayfeelist = list;
		}

		private void setList(List<CheckList> list) {
			mdayfeelist = list;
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
			CheckListHolder holder;
			// Inflates and caches the subviews only for a new row; a recycled row reuses the
			// holder from its tag.
			if (convertView == null) {
				holder = new CheckListHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.check_list_items, null);
				holder.type = (TextView) convertView
						.findViewById(R.id.type);
				holder.date = (TextView) convertView
						.findViewById(R.id.checktime);
				holder.keywords = (TextView) convertView
						.findViewById(R.id.keywords);
				holder.more = (ImageView) convertView
						.findViewById(R.id.more);
				holder.newmsg = (ImageView) convertView
						.findViewById(R.id.newmsg);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.sumnum = (TextView) convertView
						.findViewById(R.id.sumnum);
				holder.checkType = (TextView) convertView
						.findViewById(R.id.checktype);
				holder.typeLayout = (RelativeLayout) convertView
						.findViewById(R.id.typelayout);
				convertView.setTag(holder);
			} else {
				holder = (CheckListHolder) convertView.getTag();
			}

			// Each text field is blanked for a null or empty value, so a recycled row shows no
			// stale text.
			if (mdayfeelist.get(position).getType() != null
					&& !"".equals(mdayfeelist.get(position).getType())) {
				holder.type.setText(mdayfeelist.get(position).getType());
			} else {
				holder.type.setText("");
			}
			// checkTime is epoch milliseconds as text, shown here as a yyyy-MM-dd date only.
			if (mdayfeelist.get(position).getCheckTime() != null
					&& !"".equals(mdayfeelist.get(position).getCheckTime())) {
				holder.date
						.setText(dateFormat.format(new Date(Long
								.parseLong(mdayfeelist.get(position)
										.getCheckTime()))));
			} else {
				holder.date.setText("");
			}
			if (mdayfeelist.get(position).getReportNo() != null
					&& !"".equals(mdayfeelist.get(position).getReportNo())) {
				holder.keywords.setText("单号："
						+ mdayfeelist.get(position).getReportNo());
			} else {
				holder.keywords.setText("");
			}
			// The new-message icon and the total count are hidden on every row, and the type
			// background is set on every call.
			holder.newmsg.setVisibility(View.GONE);
			// An empty or null count shows as "0".
			if ("".equals(mdayfeelist.get(position).getNum())
					|| mdayfeelist.get(position).getNum() == null) {
				holder.num.setText("0");
			} else {
				holder.num.setText(mdayfeelist.get(position).getNum());
			}
			holder.sumnum.setVisibility(View.GONE);
			holder.typeLayout.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.message_type));

			return convertView;
		}
	}

	/**
	 * 弹出框列表适配器
	 */
	private class MyArrayAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();

		/**
		 * Shares the accounts list of the activity.
		 */
		public MyArrayAdapter(Context context,
				ArrayList<Map<String, String>> lists) {
			mContext = context;
			arrayList = lists;
		}

		private void setList(ArrayList<Map<String, String>> lists) {
			arrayList = lists;
		}

		public int getCount() {
			return arrayList.size();
		}

		public Object getItem(int position) {
			return arrayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = LayoutInflater.from(mContext).inflate(
					R.layout.fee_dialog_select_list_item, null);
			TextView name = (TextView) row.findViewById(R.id.item_name);
			TextView hospital = (TextView) row
					.findViewById(R.id.item_hospital);
			TextView inpno = (TextView) row
					.findViewById(R.id.item_hospitalnum);
			ImageView image = (ImageView) row.findViewById(R.id.item_image);
			name.setText(arrayList.get(position).get("name"));
			hospital.setText(arrayList.get(position).get("hospital"));
			inpno.setText(arrayList.get(position).get("inpNo"));
			// The background follows the "selected" string; any value other than "true" or "false"
			// leaves the image background unchanged.
			if ("true".equals(arrayList.get(position).get("selected"))) {
				image.setBackgroundResource(R.drawable.fee_dialog_selected_bg);
			} else if ("false".equals(arrayList.get(position).get("selected"))) {
				image.setBackgroundResource(R.drawable.fee_dialog_bg);
			}

			return row;
		}
	}
}
