/*
 * Shows a paged list of fee records for one chosen account, with a header that gives the advance,
 * spent, refundable and remaining amounts as text and as animated colour bars. Accounts are built
 * from up to three string lists passed in the launching intent, and the selected account's inpNo
 * and hospitalid go into every request. GetDataTask reloads page 1 after a pull-down, a
 * date-filter result or an account change, while GetDataTaskByMore appends the next page. Both
 * tasks fetch from the network when it is available and cache successful responses through
 * SQLHandle, and they read that cache when offline. After each load, getData fills the header from
 * the first row and setAnim scales the bars; then an update method switches between the list and
 * the empty text and shows or hides the footer.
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
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavex.v2.android.base.C;
import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;
import com.zaltavex.v2.android.data.SQLHandle;
import com.zaltavex.v2.android.entity.Parameter;
import com.zaltavex.v2.android.entity.SumFeeList;
import com.zaltavex.v2.android.receiver.WifiReceiver;
import com.zaltavex.v2.android.util.HttpHelper;
import com.zaltavex.v2.android.util.MTAUtil;
import com.zaltavex.v2.android.util.ToolUtil;
import com.zaltavex.v2.android.util.ViewUtil;
import com.zaltavex.v2.android.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the header-refresh callback, so pulling the list down reloads the first page with the
 * date filter cleared.
 */
public class FeeDetailActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Points at the most recently created instance, because onCreate assigns it, so other classes
	 * can reach this activity statically.
	 */
	public static FeeDetailActivity instance = null;

	private ListView feelist;
	private TextView norecord;
	private ImageView back, select, advImagevView, payImageView, refundImageView,
			surplusImageView, personImageView;
	private TextView titleTextView, advTextView, payTextView, refundTextView,
			surplusTextView, bottomText, personfee;
	private TextView mBarMsg;
	private TextView mBarNum;
	private ProgressBar mProgressBar;
	private RelativeLayout backlayout,selectlayout,more;
	private LinearLayout left,right,selectpersonlayout;
	private View headview,bottomView;
	private Dialog mDialog;
	private ScaleAnimation advcaleAnimation, payScaleAnimation,
			refScaleAnimation, surScaleAnimation,perScaleAnimation;
	private String userid,titleString,enterTime;
	/**
	 * page is the 1-based page last requested, sumpages is the page count from getPages, total is
	 * the server's record count, and postion is the selected account's index into accounts.
	 */
	private int page = 1, sumpages,total,postion;
	/**
	 * Empty strings mean no date filter. onActivityResult fills them from the filter screen, and
	 * every header refresh or account change clears them again.
	 */
	private String startDate = "", endDate = "";
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Whole-unit amounts taken from the first row, truncated by an int cast. setAnim uses them
	 * only as ratios to sumfund.
	 */
	private int sumfund = 0, costfund = 0, refund = 0, surfund = 0;
	private boolean isrefresh = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);
	private int perfund = 0, totalfund = 0;
	/**
	 * Keeps at most two decimals and drops trailing zeros, so 12.5 prints as "12.5", 3.0 as "3"
	 * and 1.006 as "1.01".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");

	/**
	 * Raw account descriptors from the intent. setArrayListToMap reads them only at fixed indices.
	 */
	private ArrayList<String> first = new ArrayList<String>(),
			second = new ArrayList<String>(),
			third = new ArrayList<String>();
	/**
	 * One map per usable descriptor. "selected" holds the string "true" or "false", and
	 * MyArrayAdapter draws the row background from it.
	 */
	private ArrayList<Map<String, String>> accounts = new ArrayList<Map<String, String>>();

	private ArrayList<SumFeeList> sumFeeLists = new ArrayList<SumFeeList>();
	/**
	 * Holds only the page just fetched by GetDataTaskByMore, before it is merged into sumFeeLists.
	 */
	private ArrayList<SumFeeList> moresumFeeLists = new ArrayList<SumFeeList>();
	private MyFeeListAdapter adapter;
	private MyArrayAdapter myArrayAdapter;

	private String inpNo = "",hospitalid = "";
	/**
	 * Half the screen width in pixels, set in initView. setAnim converts it to dp as the full bar
	 * length.
	 */
	private int headwigth = 0;

	/**
	 * True when a load starts from a user choice (filter result or account confirm). GetDataTask
	 * then shows a waiting dialog instead of the pull header and skips onHeaderRefreshComplete.
	 * Every GetDataTask resets it to false.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fee_detail_main);
		instance = this;
		isNetWork();
		// initData must run before initView, because initView reads accounts and postion for the
		// title. setListener comes last because it attaches to the views found in initView.
		initData();
		initView();
		setListener();
	}

	/**
	 * Only warns when offline; loading still goes ahead and the tasks fall back to cached data. It
	 * also reports an event through MTAUtil each time the screen is created.
	 */
	private void isNetWork() {
		if (WifiReceiver.isNetworkUnavailable()) {
			Toast.makeText(FeeDetailActivity.this, "当前无网络连接，请检查网络",
					Toast.LENGTH_SHORT).show();
		}
		new MTAUtil(FeeDetailActivity.this).onSendEvent(6);
	}

	private void initData() {
		userid = IhealthSharePreference.getStringData(FeeDetailActivity.this, IhealthConfig.KEY_UID);
		// Without extras the three lists stay empty, so accounts ends up empty and the no-bind
		// dialog opens.
		if(getIntent().getExtras() != null){
			first = getIntent().getExtras().getStringArrayList("first");
			second = getIntent().getExtras().getStringArrayList("second");
			third = getIntent().getExtras().getStringArrayList("third");
			postion = getIntent().getExtras().getInt("postion");
		}
		// The order fixes the accounts index: usable lists are added first, then second, then
		// third, and skipped ones leave no gap. For example, if first is unusable, accounts[0]
		// comes from second.
		setArrayListToMap(first);
		setArrayListToMap(second);
		setArrayListToMap(third);
		if(accounts.size() > 0){
			inpNo = accounts.get(postion).get("inpNo");
			hospitalid = accounts.get(postion).get("hospitalid");
			enterTime = accounts.get(postion).get("enterTime");
			// Marks the preselected account so the selection dialog shows it checked. If accounts
			// is empty, the dialog opens in no-bind mode, and its confirm button closes this
			// screen.
			accounts.get(postion).put("selected", "true");
		}else{
			showSelectPersonDialog(1);
		}

	}

	/**
	 * Accepts a list only if element 0 is non-empty. It then reads indices 0, 2, 3, 7, 8 and 14,
	 * so an accepted list needs at least 15 elements or get throws IndexOutOfBoundsException.
	 */
	private void setArrayListToMap(ArrayList<String> list) {
		if(list.size() > 0 && (!"".equals(list.get(0))) && (list.get(0) != null)){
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

	private void initView() {
		feelist = (ListView) findViewById(R.id.feelist);
		// Stays invisible until the first load finishes; the update methods then make it visible
		// or hide it.
		feelist.setVisibility(View.INVISIBLE);
		bottomView = LayoutInflater.from(FeeDetailActivity.this).inflate(R.layout.bottom, null);
		more = (RelativeLayout) bottomView.findViewById(R.id.bottom_refresh);
		bottomText = (TextView) bottomView.findViewById(R.id.bottom_txt);
		feelist.addFooterView(bottomView);
		feelist.setFooterDividersEnabled(false);
		bottomView.setVisibility(View.GONE);
		headview = LayoutInflater.from(FeeDetailActivity.this).inflate(
				R.layout.fee_detail_head_view, null);
		right = (LinearLayout) headview.findViewById(R.id.fee_head_right_layout);
		left = (LinearLayout) headview.findViewById(R.id.fee_head_left_layout);
		// Splits the header into two equal columns; on a 1080-pixel-wide screen each side is 540
		// pixels, and that width becomes headwigth.
		int sw = getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams lparams = left.getLayoutParams();
		headwigth = sw/2;
		lparams.width = headwigth;
		left.setLayoutParams(lparams);
		ViewGroup.LayoutParams rparams = right.getLayoutParams();
		rparams.width = headwigth;
		right.setLayoutParams(rparams);

		advImagevView = (ImageView) headview
				.findViewById(R.id.advancefee_color);
		advTextView = (TextView) headview.findViewById(R.id.advancefee);
		payImageView = (ImageView) headview.findViewById(R.id.payfee_color);
		payTextView = (TextView) headview.findViewById(R.id.costfee);
		refundImageView = (ImageView) headview
				.findViewById(R.id.refundfee_color);
		refundTextView = (TextView) headview.findViewById(R.id.refundfee);
		surplusImageView = (ImageView) headview
				.findViewById(R.id.surplusfee_color);
		surplusTextView = (TextView) headview.findViewById(R.id.surplusfee);
		personfee = (TextView) headview.findViewById(R.id.personfee);
		personImageView = (ImageView) headview.findViewById(R.id.personfee_color);
		TextView titlehead = (TextView)headview.findViewById(R.id.fee_date);
		ViewGroup.LayoutParams params = titlehead.getLayoutParams();
		// The date title column also gets half the screen width, truncated by the int cast, so
		// 1081 pixels gives 540.
		int w = (int) (getResources().getDisplayMetrics().widthPixels*0.5);
		params.width = w;
		titlehead.setLayoutParams(params);

		// The header takes list position 0, which is why the item click handler subtracts 1. It is
		// added before any adapter is set, as older ListView versions require.
		feelist.addHeaderView(headview);

		select = (ImageView) findViewById(R.id.select);
		back = (ImageView) findViewById(R.id.back);
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		selectlayout = (RelativeLayout) findViewById(R.id.selectayout);
		selectpersonlayout = (LinearLayout) findViewById(R.id.selectpersonlayout);
		titleTextView = (TextView) findViewById(R.id.title);
		if(accounts.size() > 0){
			titleTextView.setText(accounts.get(postion).get("name"));
		}
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setFooterViewGone();
		// Shows the refreshing header at once. The real first load starts 1000 ms later with both
		// dates cleared.
		mPullToRefreshView.headerRefreshing(true);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				startDate = "";
				endDate = "";
				GetDataTask getDataTask = new GetDataTask();
				getDataTask.execute();
			}
		}, 1000);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		norecord = (TextView) findViewById(R.id.norecord);
	}

	private void setListener() {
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
				// Request code 1 is the one onActivityResult checks. enterTime is epoch
				// milliseconds as a string and is passed formatted as yyyy-MM-dd, or as empty when
				// missing.
				Intent intent = new Intent(FeeDetailActivity.this,
						FeeSelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				if("".equals(enterTime) || enterTime == null){
					bundle.putString("enterTime","");
				}else{
					bundle.putString("enterTime", dateFormat.format(new Date(Long.parseLong(enterTime))));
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
				// With no accounts the dialog opens in no-bind mode (1) instead of the selectable
				// list (0).
				if(accounts.size() > 0){
					showSelectPersonDialog(0);
				}else{
					showSelectPersonDialog(1);
				}
			}
		});

		feelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header and positions 1..size map to sumFeeLists[position-1].
				// With 3 rows, positions 1 to 3 open the day detail, and position 4 (the footer)
				// fails the <= check.
				if (position != 0 && position <= sumFeeLists.size()) {
					Intent intent = new Intent(FeeDetailActivity.this,
							DayFeeDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("ishome", false);
					bundle.putString("hospitalid", hospitalid);
					bundle.putString("inpNo", inpNo);
					if("".equals(sumFeeLists.get(position-1).getFeeDate()) || sumFeeLists.get(position-1).getFeeDate() == null){
						bundle.putString("title", "");
					}else{
						bundle.putString("title", dateFormat.format(new Date(Long.parseLong(sumFeeLists.get(position-1).getFeeDate()))));
					}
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
				// page is incremented before the task runs. GetDataTaskByMore decrements it again
				// on an exception, so the next tap asks for the same page.
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.i("FeeDetailActivity","底部加载数据");
						page ++;
						GetDataTaskByMore getDataTask = new GetDataTaskByMore();
						getDataTask.execute();
					}
				}, 1000);

			}
		});
	}

	/**
	 * select 0 shows the account list, and its confirm applies the choice and reloads. Any other
	 * value shows the no-bind layout, and its confirm returns RESULT_OK and finishes.
	 */
	private void showSelectPersonDialog(final int select) {
		// The dialog is the screen width minus 50 pixels, centred, on a transparent background.
		int w = getResources().getDisplayMetrics().widthPixels - 50;
		View dialogview = LayoutInflater.from(FeeDetailActivity.this).inflate(
				R.layout.dialog_items, null);
		LinearLayout layout = (LinearLayout)dialogview.findViewById(R.id.layoutlist);
		LinearLayout nobind = (LinearLayout)dialogview.findViewById(R.id.nobind_layout);
		ListView listView = (ListView) dialogview.findViewById(R.id.dialog_list);
		Button sure = (Button) dialogview.findViewById(R.id.cancel);
		TextView title = (TextView)dialogview.findViewById(R.id.title);

		title.setText("选择关注人");
		sure.setText("确定");
		if(select == 0){
			listView.setVisibility(View.VISIBLE);
			nobind.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			nobind.setVisibility(View.VISIBLE);
		}
		// The adapter is given the same accounts list, so the selected flags written below are
		// what it renders.
		myArrayAdapter = new MyArrayAdapter(FeeDetailActivity.this, accounts);
		listView.setAdapter(myArrayAdapter);

		final Dialog mdialog = new Dialog(FeeDetailActivity.this);
		mdialog.setContentView(dialogview);
		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		lp.width = w;
		dialogWindow.setAttributes(lp);
		mdialog.show();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// postion changes on tap, before confirm is pressed. The loop clears every other
				// "true" flag, which leaves exactly one account selected.
				postion = position;
				accounts.get(postion).put("selected", "true");
				int size = accounts.size();
				for(int i=0;i<size;i++){
					if(i != position && ("true").equals(accounts.get(i).get("selected")) ){
						accounts.get(i).put("selected", "false");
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
				// Setting flag makes GetDataTask show a waiting dialog rather than the pull
				// header.
				if(select == 0){
					titleString = accounts.get(postion).get("name");
					inpNo = accounts.get(postion).get("inpNo");
					enterTime = accounts.get(postion).get("enterTime");
					hospitalid = accounts.get(postion).get("hospitalid");
					startDate = "";
					endDate = "";
					titleTextView.setText(titleString);
					flag = true;
					GetDataTask getDataTask = new GetDataTask();
					getDataTask.execute();
				}else{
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
	 * Scales the width exactly but adds 0.25 to the height factor. For example, 100x100 to 200x200
	 * gives scales of 2.0 and 2.25, so the result is 200x225.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) width / w);
		float scaleHeight = ((float) height / h)+0.25f;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newbmp;
	}

	/**
	 * Used after a full reload. With rows it shows the list and header; with none it hides the
	 * list and shows the no-record text. It then scrolls to the top and creates the adapter only
	 * once, reusing it afterwards.
	 */
	private void updateViewOfHeadRrefesh() {// 刷新下拉
		if (feelist.getVisibility() == View.INVISIBLE) {
			feelist.setVisibility(View.VISIBLE);
		}
		int size = sumFeeLists.size();
		if (size > 0) {
			feelist.setVisibility(View.VISIBLE);
			headview.setVisibility(View.VISIBLE);
			norecord.setVisibility(View.GONE);
		} else {
			feelist.setVisibility(View.GONE);
			norecord.setText("暂无记录！");
			norecord.setVisibility(View.VISIBLE);
		}

		// The footer stays visible while pages remain. With total 25 and page size 10, sumpages is
		// 3, so the footer shows on pages 1 and 2.
		if (page < sumpages) {
			bottomView.setVisibility(View.VISIBLE);
		} else {
			bottomView.setVisibility(View.GONE);
		}
		feelist.setSelection(0);
		if (feelist.getAdapter() == null) {
			adapter = new MyFeeListAdapter(FeeDetailActivity.this, sumFeeLists);
			feelist.setAdapter(adapter);
		} else {
			adapter.setList(sumFeeLists);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Used after an appended page. It leaves the empty-state views alone and only reveals the
	 * header when rows exist.
	 */
	private void updateViewOfBottomRrefesh() {// 刷新底部
		if (feelist.getVisibility() == View.INVISIBLE) {
			feelist.setVisibility(View.VISIBLE);
		}
		int size = sumFeeLists.size();
		if (size > 0) {
			headview.setVisibility(View.VISIBLE);
		}

		if (page < sumpages) {
			bottomView.setVisibility(View.VISIBLE);
		} else {
			bottomView.setVisibility(View.GONE);
		}

		// Jumps to position (page-1)*10, counting the header as position 0; after page 2 loads,
		// that is position 10.
		feelist.setSelection((page - 1) * 10);
		if (feelist.getAdapter() == null) {
			adapter = new MyFeeListAdapter(FeeDetailActivity.this, sumFeeLists);
			feelist.setAdapter(adapter);
		} else {
			adapter.setList(sumFeeLists);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Ceiling division: 25 with page size 10 gives 2 plus a remainder, so 3 pages; 20 gives 2; 0
	 * gives 0. C.PAGESIZE must parse as a non-zero int.
	 */
	private void getPages(int totalsize) {
		int pagesize = Integer.parseInt(C.PAGESIZE);
		sumpages = totalsize / pagesize;
		if (totalsize % pagesize > 0) {
			sumpages++;
		}
	}

	/**
	 * Stores a non-cancelable loading dialog in the activity's mDialog field, which is the field
	 * GetDataTaskByMore dismisses.
	 */
	private void showDialog() {
		int w = getResources().getDisplayMetrics().widthPixels - 50;
		View view = LayoutInflater.from(FeeDetailActivity.this).inflate(
				R.layout.load_data_item, null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.dialog_layout);
		mBarMsg = (TextView) view.findViewById(R.id.message);
		mBarMsg.setText("加载数据...");
		mDialog = new Dialog(FeeDetailActivity.this);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		lp.width = w;
		dialogWindow.setAttributes(lp);
		mDialog.show();
	}

	/**
	 * Replaces sumFeeLists with page 1 of the current filter and account.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		private String url = "";
		private boolean accountDisabled = false;
		private boolean failed = false;
		/**
		 * Shadows the activity's mDialog, so this task dismisses only the waiting dialog it
		 * created itself.
		 */
		private Dialog mDialog;
		@Override
		protected void onPostExecute(Void result) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			// For a disabled account it opens login and finishes both this screen and
			// IhealthActivity.instance. The view updates below still run.
			if (accountDisabled) {
				Toast.makeText(FeeDetailActivity.this, "该帐号已被停用!", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setClass(FeeDetailActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				IhealthActivity.instance.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}

			// getData and the update run on the UI thread after doInBackground has replaced
			// sumFeeLists. A non-success response leaves that list empty, so the no-record text
			// appears.
			getData();
			updateViewOfHeadRrefesh();
			// Only a pull-started load has the header spinning, so only that case needs it closed.
			if(!flag){
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			flag = false;
			if (failed)
				Toast.makeText(FeeDetailActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if(flag){
				mDialog = ViewUtil.showWaitingView(FeeDetailActivity.this, "加载数据中...");
			}else{
				mPullToRefreshView.headerRefreshing(false);
			}
			// Resets the footer, which a failed or unfinished load-more may have left disabled.
			bottomText.setText("加载更多");
			bottomText.setClickable(true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Resets page on the background thread before the request, so later load-more taps
			// count on from 1.
			page = 1;
			Parameter parameter = new Parameter();
			parameter.setUserId(userid);
			parameter.setStartTime(startDate);
			parameter.setEndTime(endDate);
			parameter.setInpNo(inpNo);
			parameter.setHospitalId(hospitalid);
			parameter.setPage(page + "");
			parameter.setPagesize(C.PAGESIZE);

			url = HttpHelper.getUrl(IhealthConfig.METHOD_SUMFEELIST, C.Url, parameter);
			SQLHandle handle = new SQLHandle(FeeDetailActivity.this);
			try {
				String jsonString;
				// Offline, the response is read from the cache keyed by the full URL, including
				// page and dates. Online, it is saved only when "success" equals the string
				// "true".
				if (WifiReceiver.isNetworkUnavailable()) {// 当前没有网络
					jsonString = handle.getWebData(url);
				} else {
					jsonString = HttpHelper.getWebData(url);
					if ("true".equals(new JSONObject(jsonString).get("success")))
						handle.saveWebData(url, jsonString);
				}

				// Cleared before parsing, so any response without "success" equal to "true" yields
				// an empty list.
				sumFeeLists = new ArrayList<SumFeeList>();
				JSONObject jsonObject = new JSONObject(jsonString);
				if ("true".equals(jsonObject.get("success"))) {
					total = jsonObject.getInt("total");
					// sumpages is recomputed only here, after a successful first-page response.
					getPages(total);
					Type listType = new TypeToken<ArrayList<SumFeeList>>() {}.getType();
					Gson gson = new Gson();
					sumFeeLists = gson.fromJson(jsonObject.getString("rows"), listType);
					accountDisabled = false;
				} else {
					if ("该帐号已被停用!".equals(jsonObject.get("message"))) {
						accountDisabled = true;
					}
				}

			} catch (Exception e) {
				// Any exception from fetching, JSON parsing or Gson sets failed, which shows the
				// network toast. handle.close runs after the catch either way.
				e.printStackTrace();
				failed = true;
			}
			handle.close();
			return null;
		}
	}
	/*加载更多*/
	private class GetDataTaskByMore extends AsyncTask<Void, Void, Void> {
		/**
		 * Fetches the current page and appends its rows to sumFeeLists.
		 */
		private String url = "";
		private boolean accountDisabled = false;
		private boolean failed = false;
		@Override
		protected void onPostExecute(Void result) {
			// Dismisses the activity-level dialog built by showDialog, not the waiting dialog of
			// GetDataTask.
			if (mDialog != null) {
				mDialog.dismiss();
			}
			if (accountDisabled) {
				Toast.makeText(FeeDetailActivity.this, "该帐号已被停用!", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setClass(FeeDetailActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				IhealthActivity.instance.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
			// Re-enables the footer that onPreExecute disabled.
			bottomText.setText("加载更多");
			bottomText.setClickable(true);

			getData();
			updateViewOfBottomRrefesh();
			if (failed)
				Toast.makeText(FeeDetailActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Disabling the footer blocks further taps while this page loads, since each tap
			// increments page.
			bottomText.setText("正在加载数据...");
			bottomText.setClickable(false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Parameter parameter = new Parameter();
			parameter.setUserId(userid);
			parameter.setStartTime(startDate);
			parameter.setEndTime(endDate);
			parameter.setInpNo(inpNo);
			parameter.setHospitalId(hospitalid);
			parameter.setPage(page + "");
			parameter.setPagesize(C.PAGESIZE);

			url = HttpHelper.getUrl(IhealthConfig.METHOD_SUMFEELIST, C.Url, parameter);
			SQLHandle handle = new SQLHandle(FeeDetailActivity.this);
			try {
				String jsonString;
				if (WifiReceiver.isNetworkUnavailable()) {// 当前没有网络
					jsonString = handle.getWebData(url);
				} else {
					jsonString = HttpHelper.getWebData(url);
					if ("true".equals(new JSONObject(jsonString).get(
							"success")))
						handle.saveWebData(url, jsonString);
				}

				moresumFeeLists = new ArrayList<SumFeeList>();
				JSONObject jsonObject = new JSONObject(jsonString);
				if ("true".equals(jsonObject.get("success"))) {
					// total is refreshed, but sumpages keeps the value from the last full reload.
					total = jsonObject.getInt("total");
					Type listType = new TypeToken<ArrayList<SumFeeList>>() {
					}.getType();
					Gson gson = new Gson();
					moresumFeeLists = gson.fromJson(
							jsonObject.getString("rows"), listType);
					int size = moresumFeeLists.size();
					if (size > 0) {
						// Builds a new list instead of growing the one the adapter currently holds
						// from this background thread. The adapter receives the merged list
						// through setList in updateViewOfBottomRrefesh.
						sumFeeLists = new ArrayList<SumFeeList>(sumFeeLists);
						for (int i = 0; i < size; i++) {
							sumFeeLists.add(moresumFeeLists.get(i));
						}
					}

					accountDisabled = false;
				} else {
					if ("该帐号已被停用!".equals(jsonObject.get("message"))) {
						accountDisabled = true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				// Undoes the increment made before the task, so a retry requests the same page
				// again.
				page--;
			}
			handle.close();
			return null;
		}
	}

	/**
	 * Reads the summary from the first row only. For each amount, null keeps the previous int and
	 * text, empty sets 0, and any other value is parsed as a float and shown through df. For
	 * example, "1234.567" shows as ￥1234.57 and stores 1234. Refund shows " -" when null or empty.
	 */
	private void getData() {
		int size = sumFeeLists.size();
		// With no rows, the header text and amounts keep their earlier values, but setAnim still
		// runs.
		if (size > 0) {
			if (sumFeeLists.get(0).getSumFee() != null) {
				if ("".equals(sumFeeLists.get(0).getSumFee())) {
					costfund = 0;
					payTextView.setText("￥" + costfund);
				} else {
					float r = Float.parseFloat(sumFeeLists.get(0).getSumFee());
					payTextView.setText("￥" + df.format(r));
					costfund = (int) Float.parseFloat(sumFeeLists.get(0).getSumFee());
				}
			} else {
				payTextView.setText("￥" + costfund);
			}
			if (sumFeeLists.get(0).getReFund() != null) {
				if ("".equals(sumFeeLists.get(0).getReFund())) {
					refund = 0;
					refundTextView.setText(" -");
				} else {
					float r = Float.parseFloat(sumFeeLists.get(0).getReFund());
					refundTextView.setText("￥" + df.format(r));
					refund = (int) Float.parseFloat(sumFeeLists.get(0).getReFund());
				}
			} else {
				refundTextView.setText(" -");
			}
			if (sumFeeLists.get(0).getAdvanceFee() != null) {
				if ("".equals(sumFeeLists.get(0).getAdvanceFee())) {
					sumfund = 0;
					advTextView.setText("￥" + sumfund);
				} else {
					float r = Float.parseFloat(sumFeeLists.get(0).getAdvanceFee());
					advTextView.setText("￥" + df.format(r));
					sumfund = (int) Float.parseFloat(sumFeeLists.get(0).getAdvanceFee());
				}
			} else {
				advTextView.setText("￥" + sumfund);
			}
			if (sumFeeLists.get(0).getSurplusFund() != null) {
				if ("".equals(sumFeeLists.get(0).getSurplusFund())) {
					surfund = 0;
					surplusTextView.setText("￥" + surfund);
				} else {
					float r = Float.parseFloat(sumFeeLists.get(0).getSurplusFund());
					surplusTextView.setText("￥" + df.format(r));
					surfund = (int) (Float.parseFloat(sumFeeLists.get(0).getSurplusFund()));
				}
			} else {
				surplusTextView.setText("￥" + surfund);
			}

		}
		setAnim();
	}

	/**
	 * When sumfund is 0, all animations are built at scale 0 and none are started, which avoids
	 * dividing by zero. Otherwise each bar's X scale is (part / advance) × dp. For example,
	 * advance 1000, spent 250 and dp 180 give an advance scale of 180 and a spent scale of 45.
	 */
	private void setAnim() {
		if (sumfund == 0) {
			advcaleAnimation = getScaleAnim(0.0f);
			payScaleAnimation = getScaleAnim(0.0f);
			refScaleAnimation = getScaleAnim(0.0f);
			surScaleAnimation = getScaleAnim(0.0f);
			perScaleAnimation = getScaleAnim(0.0f);
		} else {
			Log.i("FeeDetailActivity", "获得的首页总费用:预交：" + "  " + sumfund
					+ " &&消费：" + costfund + " &&可报：" + refund + " &&结余：" + surfund);
			// dp is the half-screen width converted by ToolUtil.px2dip. Each bar's target scale is
			// a share of that width.
			int dp = ToolUtil.px2dip(FeeDetailActivity.this, headwigth);
			Log.i("FeeDetailActivity", "获得的首页总费用:dp:" + dp + "  headwigth:" + headwigth);
			float payscale = ((float)costfund / (float)sumfund) * dp;
			float refscale = ((float)refund / (float)sumfund) * dp;
			float surscale = ((float)surfund / (float)sumfund) * dp;
			float perscale = ((float)perfund / (float)sumfund) * dp;
			advcaleAnimation = getScaleAnim(dp);// 进行动画的参数值
			payScaleAnimation = getScaleAnim(payscale);
			refScaleAnimation = getScaleAnim(refscale);
			surScaleAnimation = getScaleAnim(surscale);
			advImagevView.startAnimation(advcaleAnimation);
			payImageView.startAnimation(payScaleAnimation);
			refundImageView.startAnimation(refScaleAnimation);
			surplusImageView.startAnimation(surScaleAnimation);
			personImageView.setVisibility(View.GONE);
		}

	}

	/**
	 * X scales from 1 to x with Y fixed at 1. The pivot is an absolute 0.5-pixel point near the
	 * view's top-left, so bars grow rightwards. The animation lasts 2000 ms and decelerates, and
	 * fillAfter keeps the final length.
	 */
	private ScaleAnimation getScaleAnim(float x) {
		ScaleAnimation animation = new ScaleAnimation(1.0f, x, 1.0f, 1.0f,
				0.5f, 0.5f);
		animation.setDuration(2000);
		animation.setFillAfter(true); // 保持动画后状态
		animation.setInterpolator(FeeDetailActivity.this, android.R.anim.decelerate_interpolator);
		return animation;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 from request 1 carries the start and end dates; other results,
		// including cancel, are ignored. flag makes the reload show a waiting dialog.
		if(requestCode == 1 && resultCode == 2){
			startDate = data.getExtras().getString("start");
			endDate = data.getExtras().getString("end");
			flag = true;
			GetDataTask dataTask = new GetDataTask();
			dataTask.execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back (repeat count 0) finishes with RESULT_OK. The method
		// returns false in every case, so the key is never reported as consumed.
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

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("FeeDetailActivity","头部加载数据");
				isrefresh = true;
				startDate = "";
				endDate = "";
				GetDataTask getDataTask = new GetDataTask();
				getDataTask.execute();
			}
		}, 1000);
	}

	/**
	 * Inflates a new row on every call without reusing convertView. A "selected" value other than
	 * "true" or "false" leaves the image background as the layout default.
	 */
	private class MyArrayAdapter extends BaseAdapter {// 关注人列表

		private Context mContext;
		private ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();

		public MyArrayAdapter(Context context,
				ArrayList<Map<String, String>> lists) {
			this.mContext = context;
			this.arrayList = lists;
		}

		public void setList(ArrayList<Map<String, String>> lists) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.fee_dialog_select_list_item,null);
			TextView name = (TextView)view.findViewById(R.id.item_name);
			TextView hospital = (TextView)view.findViewById(R.id.item_hospital);
			TextView inpno = (TextView)view.findViewById(R.id.item_hospitalnum);
			ImageView image = (ImageView)view.findViewById(R.id.item_image);

			name.setText(arrayList.get(position).get("name"));
			hospital.setText(arrayList.get(position).get("hospital"));
			inpno.setText(arrayList.get(position).get("inpNo"));
			if(("true").equals(arrayList.get(position).get("selected"))){
				image.setBackgroundResource(R.drawable.fee_dialog_selected_bg);
			}else if(("false").equals(arrayList.get(position).get("selected"))){
				image.setBackgroundResource(R.drawable.fee_dialog_bg);
			}
			return view;
		}
	}

	/**
	 * Reuses rows through the MyFeeHolder stored as the view tag. The fee date is epoch
	 * milliseconds as a string, shown as yyyy-MM-dd; a non-numeric value throws
	 * NumberFormatException.
	 */
	public class MyFeeListAdapter extends BaseAdapter {

		private List<SumFeeList> mdayFees = new ArrayList<SumFeeList>();
		private Context mContext;

		public MyFeeListAdapter(Context context, List<SumFeeList> dayFees) {
			this.mContext = context;
			this.mdayFees = dayFees;
		}

		public void setList(List<SumFeeList> dayFees) {
			mdayFees = dayFees;
		}

		@Override
		public int getCount() {
			return mdayFees.size();
		}

		@Override
		public Object getItem(int position) {
			return mdayFees.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyFeeHolder holder = null;
			if (convertView == null) {
				holder = new MyFeeHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fee_list_items, null);
				holder.day = (TextView) convertView.findViewById(R.id.fee_date);

				holder.pay = (TextView) convertView.findViewById(R.id.fee_pay);
				convertView.setTag(holder);
			} else {
				holder = (MyFeeHolder) convertView.getTag();
			}

			if (mdayFees.get(position).getFeeDate() == null
					|| "".equals(mdayFees.get(position).getFeeDate())) {
				holder.day.setText("");
			} else {
				holder.day.setText(dateFormat.format(new Date(Long
						.parseLong(mdayFees.get(position).getFeeDate()))));
			}
			if (mdayFees.get(position).getFee() == null
					|| "".equals(mdayFees.get(position).getFee())) {
				holder.pay.setText("");
			} else {
				holder.pay.setText("￥" + mdayFees.get(position).getFee());
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's text views, which are found once per inflated row and kept as the row's tag.
	 */
	public static class MyFeeHolder {
		public TextView day, pay, refund;
	}
}
