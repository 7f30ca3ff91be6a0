/*
 * Shows a paged list of messages for one followed person, identified by inpNo and hospitalid, and
 * lets the user page through it and open single messages. onCreate checks the network, reads the
 * intent extras, sets up the views and listeners, and schedules the first load one second later.
 * GetDataTask reloads page 1 and replaces messageLists, while GetDataTaskByMore fetches the next
 * page and appends it. Both tasks write the shared fields page, total, messageLists and (for the
 * reload) sumpages on the background thread, then refresh the views in onPostExecute. In home
 * mode, a dialog built from the accounts list can switch the followed person, which reruns
 * GetDataTask with flag set.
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
import com.zaltavex.v2.android.entity.MessageList;
import com.zaltavex.v2.android.entity.Parameter;
import com.zaltavex.v2.android.receiver.WifiReceiver;
import com.zaltavex.v2.android.util.HttpHelper;
import com.zaltavex.v2.android.util.MTAUtil;
import com.zaltavex.v2.android.util.ViewUtil;
import com.zaltavex.v2.android.view.PullToRefreshView;
import com.zaltavex.v2.android.widget.MessageListViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InfoDetailActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener {

	private MessageListViewAdapter adapter;

	private View bottomView;

	private PullToRefreshView mPullToRefreshView;
	private ListView listView;

	/**
	 * Rows currently shown. GetDataTask replaces this list and GetDataTaskByMore swaps in an
	 * extended copy; each update is handed to the adapter through setList.
	 */
	private List<MessageList> messageLists = new ArrayList<MessageList>();
	private List<MessageList> moreMessageLists = new ArrayList<MessageList>();
	/**
	 * Positional string arrays from the intent; setArrayListToMap reads their indices 0, 2, 3, 7,
	 * 8 and 14.
	 */
	private ArrayList<String> first = new ArrayList<String>();
	private ArrayList<String> second = new ArrayList<String>();
	private ArrayList<String> third = new ArrayList<String>();
	/**
	 * One map per usable intent array, keyed inpNo, nc, name, hospital, hospitalid, enterTime and
	 * selected; "selected" holds the strings "true" or "false", and a dialog click leaves exactly
	 * one "true".
	 */
	private ArrayList<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
	/**
	 * Index into accounts, first taken from the "postion" extra and then from dialog row clicks.
	 */
	private int selectedIndex;
	private TextView bottomText;
	private int total;
	/**
	 * 1-based page last requested: reset to 1 by GetDataTask, raised by the footer click before
	 * GetDataTaskByMore runs, and lowered again if that task throws.
	 */
	private int page = 1;

	private RelativeLayout more;
	/**
	 * Page count computed by getPages from the server total; 0 when total is 0.
	 */
	private int sumpages;
	private String inpNo = "";
	private String hospitalid = "";
	private String name = "";
	private String userid;
	private TextView norecord, titleTextView;
	private RelativeLayout backlayout;
	/**
	 * True when the caller passed the account arrays; back then returns RESULT_OK instead of
	 * starting IhealthActivity.
	 */
	private boolean ishome = false;
	private String titleString;
	/**
	 * True only while a reload started from the person dialog is running; it picks the waiting
	 * dialog over the header spinner and is cleared in GetDataTask.onPostExecute.
	 */
	private boolean flag = false;
	private LinearLayout selectpersonlayout;
	private MyArrayAdapter myArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_detail_main);
		// initData must precede initView, which reads ishome and accounts for the title;
		// setListener needs the views found by initView.
		isNetWork();
		initData();
		initView();
		setListener();
	}

	/**
	 * 判断是否有网络
	 */
	private void isNetWork() {
		// Only warns; loading still goes ahead, and the tasks then read cached responses.
		if (WifiReceiver.isNetworkUnavailable()) {
			Toast.makeText(InfoDetailActivity.this, "当前无网络连接，请检查网络",
					Toast.LENGTH_SHORT).show();
		}
		// 发送统计事件
		new MTAUtil(this).onSendEvent(9);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		userid = IhealthSharePreference.getStringData(InfoDetailActivity.this,
				IhealthConfig.KEY_UID);
		// Without extras, inpNo, hospitalid and name stay empty and ishome stays false.
		if (getIntent().getExtras() != null) {
			ishome = getIntent().getExtras().getBoolean("ishome");
			if (ishome) {
				selectedIndex = getIntent().getExtras().getInt("postion");
				first = getIntent().getExtras().getStringArrayList("first");
				second = getIntent().getExtras().getStringArrayList("second");
				third = getIntent().getExtras().getStringArrayList("third");
				setArrayListToMap(first);
				setArrayListToMap(second);
				setArrayListToMap(third);
				// If none of the three arrays produced an account, mode 1 of the dialog is shown,
				// whose confirm button closes this screen.
				if (accounts.size() > 0) {
					inpNo = accounts.get(selectedIndex).get("inpNo");
					hospitalid = accounts.get(selectedIndex).get("hospitalid");
					accounts.get(selectedIndex).put("selected", "true");
				} else {
					showSelectPersonDialog(1);
				}
			} else {
				inpNo = getIntent().getExtras().getString("inpNo");
				hospitalid = getIntent().getExtras().getString("hospitalid");
				name = getIntent().getExtras().getString("name");
			}
		}
	}

	/**
	 * Adds an account only when the array's first element, the inpNo, is not empty; the array must
	 * then hold at least 15 elements because index 14 is read.
	 */
	private void setArrayListToMap(ArrayList<String> list) {
		if (list.size() > 0 && !"".equals(list.get(0))
				&& null != (list.get(0))) {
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
	 * Full reload used for the first load and for pull-to-refresh; flag is left false, so the
	 * header spinner is used.
	 */
	private void getData() {
		GetDataTask getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.listview);
		// Hidden until the first load finishes; both update methods make it visible again.
		listView.setVisibility(View.INVISIBLE);
		norecord = (TextView) findViewById(R.id.norecord);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bottomView = inflater.inflate(R.layout.bottom, null);
		bottomView.setVisibility(View.GONE);
		bottomText = (TextView) bottomView.findViewById(R.id.bottom_txt);
		more = (RelativeLayout) bottomView.findViewById(R.id.bottom_refresh);
		// The footer carries the load-more text, and the update methods show it only while page <
		// sumpages.
		listView.addFooterView(bottomView);// 设置列表底部视图
		listView.setFooterDividersEnabled(false); // 不显示底部分割线
		selectpersonlayout = (LinearLayout) findViewById(R.id.selectpersonlayout);
		titleTextView = (TextView) findViewById(R.id.title);
		if (ishome) {
			if (accounts.size() > 0) {
				titleTextView.setText(accounts.get(selectedIndex).get("name"));
			} else {
				titleTextView.setText("关注人");
			}
		} else {
			titleTextView.setText(name);
		}
		// The header spinner is shown at once; the first GetDataTask runs one second later and,
		// with flag false, its onPostExecute ends this header refresh.
		mPullToRefreshView.headerRefreshing(false);
		mPullToRefreshView.setFooterViewGone();
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		}, 1000);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// title back layout
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
	}

	/**
	 * Called after a full reload; for example, with a page size of 10 and total 25, sumpages is 3
	 * and page is 1, so the footer is shown. The adapter is created on the first call and reused
	 * through setList afterwards.
	 */
	private void updateViewOfHeadRrefesh() {
		if (listView.getVisibility() == View.INVISIBLE) {
			listView.setVisibility(View.VISIBLE);
		}
		int size = messageLists.size();
		// An empty result hides the list and shows the no-record text.
		if (size > 0) {
			listView.setVisibility(View.VISIBLE);
			norecord.setVisibility(View.GONE);
		} else {
			norecord.setText("暂无记录!");
			norecord.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		if (page < sumpages) {
			bottomView.setVisibility(View.VISIBLE);
		} else {
			bottomView.setVisibility(View.GONE);
		}
		listView.setSelection(0);
		if (listView.getAdapter() == null) {
			adapter = new MessageListViewAdapter(this, messageLists);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(messageLists);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called after a page is appended; the list keeps its visibility and only the footer, scroll
	 * position and adapter data change.
	 */
	private void updateViewOfBottomRrefesh() {
		if (listView.getVisibility() == View.INVISIBLE) {
			listView.setVisibility(View.VISIBLE);
		}
		
			if (page < sumpages) {
				bottomView.setVisibility(View.VISIBLE);
			} else {
				bottomView.setVisibility(View.GONE);
			}
			// Scrolls to the first row of the newly loaded page, assuming 10 rows per page; page 3
			// selects position 20.
			listView.setSelection((page - 1) * 10);

			if (listView.getAdapter() == null) {
				adapter = new MessageListViewAdapter(this, messageLists);
				listView.setAdapter(adapter);
			} else {
				adapter.setList(messageLists);
				adapter.notifyDataSetChanged();
			}
	}

	/**
	 * 监听器设置
	 */
	private void setListener() {
		// 标题返回
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home mode hands control back to the caller with RESULT_OK, while other modes
				// open IhealthActivity explicitly; onKeyDown repeats this choice.
				if (ishome) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
				} else {
					Intent intent = new Intent(InfoDetailActivity.this,
							IhealthActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
				}
			}
		});

		// 对ListView 设置ItemClick监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// Skips the footer row, whose position equals messageLists.size() because the
				// footer is added after the data rows.
				if (position < messageLists.size()) {
					ArrayList<String> content = new ArrayList<String>();
					content.add(messageLists.get(position).getSender());//0
					content.add(messageLists.get(position).getReceiver());//1
					content.add(messageLists.get(position).getSendTime());//2
					content.add(messageLists.get(position).getContent());//3
					Intent intent = new Intent(InfoDetailActivity.this,
							DetailOfInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("content", content);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				}
			}
		});
		bottomText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// page is raised inside the delayed runnable, so GetDataTaskByMore reads the new
				// value in doInBackground.
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.i("InfoDetailActivity", "底部加载数据");
						page++;
						GetDataTaskByMore getDataTaskByMore = new GetDataTaskByMore();
						getDataTaskByMore.execute();
					}
				}, 1000);
			}
		});
		selectpersonlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens only in home mode: mode 0 lists the accounts, and mode 1 shows
				// the no-bind layout.
				if (ishome) {
					if (accounts.size() > 0) {
						showSelectPersonDialog(0);
					} else {
						showSelectPersonDialog(1);
					}
				}
			}
		});
	}

	// 选择关注人的自定义dialog
	private void showSelectPersonDialog(final int select) {
		// Dialog width is the screen width in pixels minus 50.
		int screenWeight = getResources().getDisplayMetrics().widthPixels - 50;
		View dialogview = LayoutInflater.from(this).inflate(
				R.layout.dialog_items, null);
		LinearLayout layout = (LinearLayout) dialogview
				.findViewById(R.id.layoutlist);
		LinearLayout nobind = (LinearLayout) dialogview
				.findViewById(R.id.nobind_layout);
		final ListView listView = (ListView) dialogview
				.findViewById(R.id.dialog_list);
		// The button with id cancel serves as the confirm button.
		final Button sure = (Button) dialogview.findViewById(R.id.cancel);
		TextView title = (TextView) dialogview.findViewById(R.id.title);
		title.setText("选择关注人");
		sure.setText("确定");
		if (0 == select) {
			listView.setVisibility(View.VISIBLE);
			nobind.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nobind.setVisibility(View.VISIBLE);

		}
		// The adapter holds the accounts list itself, so the selection changes below alter the
		// same maps it displays.
		myArrayAdapter = new MyArrayAdapter(this, accounts);
		listView.setAdapter(myArrayAdapter);
		final Dialog mdialog = new Dialog(this);
		mdialog.setContentView(dialogview);
		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		lp.width = screenWeight;
		dialogWindow.setAttributes(lp);
		mdialog.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Marks the tapped row and clears any other "true", so one account stays selected;
				// nothing loads until confirm is pressed.
				selectedIndex = position;
				accounts.get(position).put("selected", "true");
				int size = accounts.size();
				for (int i = 0; i < size; i++) {
					if (i != position) {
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
			public void onClick(View view) {
				mdialog.dismiss();
				// Confirming without tapping a row reuses the current selectedIndex. flag is set
				// before execute so that onPreExecute shows the waiting dialog and onPostExecute
				// skips the header completion.
				if (0 == select) {
					titleString = accounts.get(selectedIndex).get("name");
					inpNo = accounts.get(selectedIndex).get("inpNo");
					hospitalid = accounts.get(selectedIndex).get("hospitalid");
					titleTextView.setText(titleString);

					flag = true;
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
	 * 调整bitmap大小
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        // Scales to exactly w by h with separate x and y factors, so the aspect ratio may change;
        // 200x100 to 100x100 gives factors 0.5 and 1.0, and the last argument turns on filtering.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,matrix, true);
        return newbmp;
	}

	/**
	 * 计算总页数
	 * @param total
	 */
	private void getPages(int total) {
		// Ceiling division: total 25 with page size 10 gives 2 plus 1 for the remainder 5, so 3
		// pages; total 0 gives 0.
		int pagesize = Integer.parseInt(C.PAGESIZE);
		sumpages = total / pagesize;
		if (total % pagesize > 0) {
			sumpages++;
		}
	}

	/**
	 * 任务执行静默类，实现线程的更新，头部加载
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Set only when the reload came from the person dialog.
		 */
		private Dialog mDialog;
		private String url = "";
		/**
		 * Set when the server reports failure with this specific account-stopped message rather
		 * than with an exception.
		 */
		private boolean accountDisabled=false;
		/**
		 * Set by any exception in doInBackground, including network and JSON errors.
		 */
		private boolean failed = false;

		@Override
		protected void onPostExecute(Void result) {
			// 关闭加载中的提示框dialog
			if (mDialog != null)
				mDialog.dismiss();
			
			// A disabled account sends the user to LoginActivity and also finishes
			// IhealthActivity.instance; the view update below still runs.
			if(accountDisabled){
				Toast.makeText(InfoDetailActivity.this, "该帐号已被停用!", Toast.LENGTH_SHORT).show();
				Intent intent =new Intent();
				intent.setClass(InfoDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				IhealthActivity.instance.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
			
			updateViewOfHeadRrefesh();
			// The header refresh is only ended for loads that started it, meaning the first load
			// and pull-to-refresh.
			if (!flag) {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			flag = false;
			if (failed)
				Toast.makeText(InfoDetailActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// 切换关注人时显示加载提示框，否则显示头部刷新
			if (flag) {
				mDialog = ViewUtil.showWaitingView(InfoDetailActivity.this,
						"加载数据中...");
			} else {
				mPullToRefreshView.headerRefreshing(false);
			}
			// Restores the footer that a running or failed load-more may have changed.
			bottomText.setText("加载更多");
			bottomText.setClickable(true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each reload restarts at page 1, so appended pages from earlier are dropped.
			page = 1;
			Parameter parameter = new Parameter();
			parameter.setUserId(userid);
			parameter.setInpNo(inpNo);
			parameter.setHospitalId(hospitalid);
			parameter.setPage(page + "");
			parameter.setPagesize(C.PAGESIZE);
			url = HttpHelper.getUrl(IhealthConfig.METHOD_MESSAGELIST, C.Url,
					parameter);
			SQLHandle hanlde = new SQLHandle(InfoDetailActivity.this);
			try {
				String str = "";
				// Offline, the cached response stored under the same URL is read; online, the
				// fresh response is cached only when its success field is "true".
				if (WifiReceiver.isNetworkUnavailable()) {
					str = hanlde.getWebData(url);
				} else {
					str = HttpHelper.getWebData(url);
					if ("true".equals(new JSONObject(str).get("success"))) {
						hanlde.saveWebData(url, str);
					}
				}
				// Once a response string is parsed, the old rows are dropped, so an unsuccessful
				// response shows the empty state.
				messageLists = new ArrayList<MessageList>();
				JSONObject object = new JSONObject(str);
				if ("true".equals(object.get("success"))) {
					// total and sumpages change only on a successful response.
					total = object.getInt("total");
					getPages(total);
					Type type = new TypeToken<ArrayList<MessageList>>(){}.getType();
					Gson gson = new Gson();
					messageLists = gson.fromJson(object.getString("rows"), type);
					accountDisabled=false;
				}else if("该帐号已被停用!".equals(object.get("message"))){
					accountDisabled=true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			// Runs after the try block whether or not it threw.
			hanlde.close();
			return null;
		}
	}

	/**
	 * 任务执行静默类，实现线程的更新，尾部加载
	 */
	private class GetDataTaskByMore extends AsyncTask<Void, Void, Void> {
		private Dialog mDialog;
		private String url = "";
		private boolean accountDisabled=false;
		private boolean failed = false;

		@Override
		protected void onPostExecute(Void result) {
			// 关闭加载中的提示框dialog
			if (mDialog != null)
				mDialog.dismiss();
			if(accountDisabled){
				Toast.makeText(InfoDetailActivity.this, "该帐号已被停用!", Toast.LENGTH_SHORT).show();
				Intent intent =new Intent();
				intent.setClass(InfoDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				IhealthActivity.instance.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
			bottomText.setText("加载更多");
			bottomText.setClickable(true);
			updateViewOfBottomRrefesh();
			if (failed)
				Toast.makeText(InfoDetailActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Disabling the footer stops repeat taps while a page is loading.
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
			// Uses the page value already raised by the footer click.
			parameter.setPage(page + "");
			parameter.setPagesize(C.PAGESIZE);
			url = HttpHelper.getUrl(IhealthConfig.METHOD_MESSAGELIST, C.Url,
					parameter);
			SQLHandle hanlde = new SQLHandle(InfoDetailActivity.this);
			try {
				String str = "";
				if (WifiReceiver.isNetworkUnavailable()) {
					str = hanlde.getWebData(url);
				} else {
					str = HttpHelper.getWebData(url);
					if ("true".equals(new JSONObject(str).get("success"))) {
						hanlde.saveWebData(url, str);
					}
				}
				moreMessageLists = new ArrayList<MessageList>();
				JSONObject object = new JSONObject(str);
				if ("true".equals(object.get("success"))) {
					// total is refreshed here, but sumpages keeps the value from the last full
					// reload.
					total = object.getInt("total");
					Type type = new TypeToken<ArrayList<MessageList>>(){}.getType();
					Gson gson = new Gson();
					moreMessageLists = gson.fromJson(object.getString("rows"), type);
					int size = moreMessageLists.size();
					if (size > 0) {
						// Builds a new list from the current rows before appending, so
						// messageLists is replaced rather than changed in place; an empty page
						// leaves it untouched.
						messageLists = new ArrayList<MessageList>(messageLists);
						for (int i = 0; i < size; i++) {
							messageLists.add(moreMessageLists.get(i));
						}
					}
					accountDisabled=false;
				}else if("该帐号已被停用!".equals(object.get("message"))){
					accountDisabled=true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				// An exception undoes the page raise, so the next footer tap asks for the same
				// page again.
				page--;
			}
			hanlde.close();
			return null;
		}
	}
	
	/**
	 * 适配器加载选择关注人布局
	 */
	private class MyArrayAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
		private Context mContext;

		public MyArrayAdapter(Context conext,
				ArrayList<Map<String, String>> lists) {
			mContext = conext;
			// The list passed in replaces the empty list created at declaration.
			arrayList = lists;
		}

		private void setList(ArrayList<Map<String, String>> lists) {
			arrayList = lists;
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

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A new row view is inflated on each call.
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.fee_dialog_select_list_item,
					null);
			TextView name = (TextView) view.findViewById(R.id.item_name);
			TextView hospital = (TextView) view
					.findViewById(R.id.item_hospital);
			TextView inpno = (TextView) view.findViewById(R.id.item_hospitalnum);
			ImageView image = (ImageView) view.findViewById(R.id.item_image);
			name.setText(arrayList.get(position).get("name"));
			hospital.setText(arrayList.get(position).get("hospital"));
			inpno.setText(arrayList.get(position).get("inpNo"));
			// The selected string picks the row's background; a missing or other value leaves the
			// layout's default.
			if ("true".equals(arrayList.get(position).get("selected"))) {
				image.setBackgroundResource(R.drawable.fee_dialog_selected_bg);
			} else if ("false".equals(arrayList.get(position).get("selected"))) {
				image.setBackgroundResource(R.drawable.fee_dialog_bg);
			}
			return view;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-to-refresh waits one second, then runs a full reload from page 1.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("InfoDetailActivity", "头部加载数据");
				getData();
			}
		}, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Only the first back press acts (repeat count 0); it navigates as the title back button
		// does, and the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
			if (ishome) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			} else {
				Intent intent = new Intent(InfoDetailActivity.this,
						IhealthActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		}
		return false;
	};
}
