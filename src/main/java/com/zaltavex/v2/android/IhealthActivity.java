/*
 * Home screen activity that loads the user's related accounts and shows each one with a hospital
 * admission number as a swipeable page with a matching dot indicator. onCreate binds the views and
 * wires the click handlers, reads the stored user id, then starts GetDataTask. That task fetches
 * the account list from the server, or reads the cached copy when there is no network, and caches
 * successful responses. Its background thread fills the accounts field and the first/second/third
 * field lists. The UI thread then rebuilds the pages in loadView. Each detail-screen click passes
 * the current page index and those three lists as intent extras.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavex.v2.android.base.C;
import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;
import com.zaltavex.v2.android.data.SQLHandle;
import com.zaltavex.v2.android.entity.Account;
import com.zaltavex.v2.android.entity.Parameter;
import com.zaltavex.v2.android.receiver.WifiReceiver;
import com.zaltavex.v2.android.util.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class IhealthActivity extends Activity{

	private RelativeLayout backlayout,selectlayout,viewpagelayout,
	sumfeelayout,todayfeelayout,hospitalmsglayout,messagelayout,checkmsglayout;
	private ViewPager pager;
	private TextView todaytime,nodata,tip;
	
	
	private LayoutInflater inflater;
	/**
	 * Set by the first back press and never reset, so any later back press kills the process.
	 */
	private Boolean flag = false;
	private int screenheight;
	private RadioGroup group;
	/**
	 * Field values of the accounts whose xh is 0, 1 and 2, in the fixed order built by
	 * setListString; receiving screens read them by position.
	 */
	private ArrayList<String> first = new ArrayList<String>();
	private ArrayList<String> second = new ArrayList<String>();
	private ArrayList<String> third = new ArrayList<String>();
	/**
	 * Replaced on the background thread in GetDataTask and read on the UI thread in loadView after
	 * onPostExecute; after a successful load it always holds three entries.
	 */
	private ArrayList<Account> accounts = new ArrayList<Account>();
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Index of the currently shown pager page, not the account's xh. If the xh 0 slot is skipped,
	 * page 0 shows the xh 1 account.
	 */
	private int postion = 0;
	private String uid;
	private GetDataTask dataTask;
	
	/**dialog***/
	private Dialog mDialog;
	private ProgressBar mProgressBar;
	private TextView mBarMsg,mBarNum;
	
	/**
	 * Static handle to the latest created instance, assigned in onCreate.
	 */
	public static IhealthActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ihealth_main);
		instance = this;
		// Only warns. Loading still proceeds, and GetDataTask falls back to cached data when
		// offline.
		isNetWork();
		initView();
		setListener();
		initData();
		getData();
	}
	private void isNetWork() {
		// Queried here on the UI thread and again in doInBackground; the state may change between
		// the two calls.
		if (WifiReceiver.isNetworkUnavailable()) {
			Toast.makeText(this, "当前无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}
	private void initView() {
		screenheight = getResources().getDisplayMetrics().heightPixels;
		backlayout = (RelativeLayout)findViewById(R.id.backlayout);
		selectlayout = (RelativeLayout)findViewById(R.id.selectayout);
		viewpagelayout = (RelativeLayout)findViewById(R.id.viewpage_layout);
		sumfeelayout = (RelativeLayout)findViewById(R.id.day_sum_fee);
		todayfeelayout = (RelativeLayout)findViewById(R.id.today_fee);
		hospitalmsglayout = (RelativeLayout)findViewById(R.id.hospital_msg_layout);
		checkmsglayout = (RelativeLayout)findViewById(R.id.check_msg);
		messagelayout = (RelativeLayout)findViewById(R.id.message_msg);
		todaytime = (TextView)findViewById(R.id.time);
		todaytime.setText(DateFormat.format("yyyy年MM月dd日", new Date()));
		nodata = (TextView)findViewById(R.id.nodata);
		tip = (TextView)findViewById(R.id.tip);
		
		LayoutParams params = viewpagelayout.getLayoutParams();
		// Pager area takes one third of the screen height, for example 1920 px gives 640 px.
		params.height = screenheight/3;
		viewpagelayout.setLayoutParams(params);
		
		inflater = LayoutInflater.from(this);
		pager = (ViewPager)findViewById(R.id.viewpage);
		group = (RadioGroup)findViewById(R.id.rgroup);
	}
	
	/**单击事件**/
	private void setListener(){
		backlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IhealthActivity.this, MoreDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		selectlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IhealthActivity.this, AccountManagerAcitivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("ishome", true);
				bundle.putInt("postion", postion);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		// Keeps postion and the dot indicator in step with swipes; group.check(position) works
		// because loadView gives each dot an id equal to its page index.
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				postion = position;
				group.check(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		todayfeelayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IhealthActivity.this, DayFeeDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("ishome", true);
				bundle.putInt("postion", postion);
				// Title is today's date in yyyy-MM-dd form, computed at click time rather than
				// taken from the header text.
				bundle.putString("title",DateFormat.format("yyyy-MM-dd", new Date()).toString());
				// The three lists are bundled as they are at click time; before GetDataTask
				// finishes they are empty or hold the previous load.
				bundle.putStringArrayList("first", first);
				bundle.putStringArrayList("second", second);
				bundle.putStringArrayList("third", third);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		sumfeelayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IhealthActivity.this, FeeDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("postion", postion);
				bundle.putStringArrayList("first", first);
				bundle.putStringArrayList("second", second);
				bundle.putStringArrayList("third", third);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		hospitalmsglayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IhealthActivity.this, HospitalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("postion", postion);
				bundle.putStringArrayList("first", first);
				bundle.putStringArrayList("second", second);
				bundle.putStringArrayList("third", third);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		checkmsglayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IhealthActivity.this, CheckDocListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("postion", postion);
				bundle.putStringArrayList("first", first);
				bundle.putStringArrayList("second", second);
				bundle.putStringArrayList("third", third);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		messagelayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IhealthActivity.this, InfoDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("ishome", true);
				bundle.putInt("postion", postion);
				bundle.putStringArrayList("first", first);
				bundle.putStringArrayList("second", second);
				bundle.putStringArrayList("third", third);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}

	private void initData() {
		// Read once in onCreate; GetDataTask sends this value as the user id parameter.
		uid = IhealthSharePreference.getStringData(this, IhealthConfig.KEY_UID);
	}
	
	private void getData(){
		dataTask = new GetDataTask();
		// An AsyncTask instance runs only once, so reloading needs a new GetDataTask; onDestroy
		// cancels this one.
		dataTask.execute();
	}
	
	//加载view
	private void loadView(){
		// Rebuilds all pages and dots from accounts. Clearing first keeps a second load from
		// duplicating pages.
		int size = accounts.size();
		views.clear();
		group.removeAllViews();
		if(size>0){
			for(int i=0;i<size;i++){
				// Accounts with a null or empty inpNo get no page and no dot. This includes
				// orderAccouts placeholders unless their default inpNo is non-empty.
				if(accounts.get(i).getInpNo()==null||"".equals(accounts.get(i).getInpNo())){
				}else{
					View view = inflater.inflate(R.layout.ihealth_head_item, null);
					TextView name = (TextView)view.findViewById(R.id.name);
					TextView realname = (TextView)view.findViewById(R.id.real_name);
					ImageView gander = (ImageView)view.findViewById(R.id.gander);
					TextView age = (TextView)view.findViewById(R.id.age);
					TextView hospital = (TextView)view.findViewById(R.id.hospital);
					TextView inpnum = (TextView)view.findViewById(R.id.inpnum);
					TextView enterdate = (TextView)view.findViewById(R.id.enterdate);
					TextView disease_type = (TextView)view.findViewById(R.id.disease_type);
					TextView hospital_area = (TextView)view.findViewById(R.id.hospital_area);
					TextView bed = (TextView)view.findViewById(R.id.bed);
					TextView diaganosis = (TextView)view.findViewById(R.id.diaganosis);
					
					if(accounts.get(i).getName() != null){
						name.setText(accounts.get(i).getName());
					}else{
						name.setText("");
					}
					if(accounts.get(i).getNc() != null){
						realname.setText("("+accounts.get(i).getNc()+")");
					}else{
						realname.setText("");
					}
					if(accounts.get(i).getAge() != null){
						if("".equals(accounts.get(i).getAge())){
							age.setText("");
						}else{
							age.setText(accounts.get(i).getAge()+"岁");
						}
					}else{
						age.setText("");
					}
					if(accounts.get(i).getGander()!=null){
						// Only the exact string 男 selects the man icon; any other non-null value
						// shows the woman icon, and null falls back to the man icon.
						if("男".equals(accounts.get(i).getGander())){
							gander.setBackgroundDrawable(getResources().getDrawable(R.drawable.man));
						}else{
							gander.setBackgroundDrawable(getResources().getDrawable(R.drawable.woman));
						}
					}else{
						gander.setBackgroundDrawable(getResources().getDrawable(R.drawable.man));
					}
					if(accounts.get(i).getHospital()!=null){
						hospital.setText(accounts.get(i).getHospital());
					}else{
						hospital.setText("");
					}
					if(accounts.get(i).getRoom()!=null){
						disease_type.setText(accounts.get(i).getRoom());
					}else{
						disease_type.setText("");
					}
					if(accounts.get(i).getEndemic()!=null&&!"".equals(accounts.get(i).getEndemic())){
						hospital_area.setText(accounts.get(i).getEndemic()+"病区");
					}else{
						hospital_area.setText("");
					}
					if(accounts.get(i).getBed()!=null&&!"".equals(accounts.get(i).getBed())){
						bed.setText(accounts.get(i).getBed()+"病床");
					}else{
						bed.setText("");
					}
					if(accounts.get(i).getDiaganosis()!=null){
						diaganosis.setText(accounts.get(i).getDiaganosis());
					}else{
						diaganosis.setText("");
					}
					if(accounts.get(i).getInpNo()!=null){
						inpnum.setText("住院号："+accounts.get(i).getInpNo());
					}else{
						inpnum.setText("");
					}
					if(accounts.get(i).getEnterTime()!=null&&!"".equals(accounts.get(i).getEnterTime())){
						// enterTime must be a decimal count of epoch milliseconds; Long.parseLong
						// throws on anything else, and this runs on the UI thread.
						enterdate.setText(DateFormat.format("yyyy-MM-dd", new Date(Long.parseLong(accounts.get(i).getEnterTime()))));
					}else{
						enterdate.setText("");
					}
					views.add(view);
					
					RadioButton button = new RadioButton(this);
					button.setButtonDrawable(android.R.color.transparent);
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.gallery_icon_bg));
					int wh = dp2px(this, 12);
					button.setWidth(wh);
					button.setHeight(wh);
					// The dot id equals the new page's index (for example, the second shown page
					// gets id 1), which lets the pager listener check dots by position.
					button.setId(views.size()-1);
					// Dots are indicators only; changing pages is done by swiping.
					button.setClickable(false);
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					params.rightMargin = 10;
					group.addView(button, params);
				}
			}
			// Set even when every account was skipped, leaving an empty adapter; the visibility
			// switch below then shows the no-data text instead.
			MyPageAdapter adapter = new MyPageAdapter(views);
			pager.setAdapter(adapter);
			// Selects dot id 0, the first shown page, to match the pager's initial position.
			group.check(0);
		}
		if(views.size()>0){
			pager.setVisibility(View.VISIBLE);
			group.setVisibility(View.VISIBLE);
			tip.setVisibility(View.GONE);
			nodata.setVisibility(View.GONE);
		}else{
			pager.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
			tip.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	/**
	 * Puts accounts into fixed slots by xh: index 0 for xh 0, 1 for xh 1, 2 for xh 2. A slot with
	 * no match keeps a new empty Account, so the result always has three entries. Accounts with
	 * other xh values are dropped, and when two share an xh the later one wins.
	 */
	private void orderAccouts(ArrayList<Account> list){
		int size = list.size();
		ArrayList<Account> lists = new ArrayList<Account>();
		Account a1 = new Account(),a2 = new Account(),a3 = new Account();
		if(size>0){
			for(int i=0;i<size;i++){
				if(list.get(i).getXh()==0){
					a1 = list.get(i);
				}else if(list.get(i).getXh()==1){
					a2 = list.get(i);
				}else if(list.get(i).getXh()==2){
					a3 = list.get(i);
				}
			}
		}
		lists.add(a1);lists.add(a2);lists.add(a3);
		accounts = lists;
	}
	
	/**
	 * Flattens each account into 17 strings: inpNo, xh, nc, name, age, gender, birthday, hospital,
	 * hospitalId, room, endemic, bed, diagnosis, doctor, enterTime, address, city. The list is
	 * stored in first, second or third by xh. A field list with no matching account keeps its
	 * previous content.
	 */
	private void setListString(ArrayList<Account> msps){
		int l = msps.size();
		for(int i=0;i<l;i++){
			ArrayList<String> ss = new ArrayList<String>();
			ss.add(msps.get(i).getInpNo());
			ss.add(msps.get(i).getXh()+"");
			ss.add(msps.get(i).getNc());
			ss.add(msps.get(i).getName());
			ss.add(msps.get(i).getAge());
			ss.add(msps.get(i).getGander());
			ss.add(msps.get(i).getBirthday());
			ss.add(msps.get(i).getHospital());
			ss.add(msps.get(i).getHospitalId());
			ss.add(msps.get(i).getRoom());
			ss.add(msps.get(i).getEndemic());
			ss.add(msps.get(i).getBed());
			ss.add(msps.get(i).getDiaganosis());
			ss.add(msps.get(i).getDoctor());
			ss.add(msps.get(i).getEnterTime());
			ss.add(msps.get(i).getAddress());
			ss.add(msps.get(i).getCity());
			int n = msps.get(i).getXh();
			switch (n) {
			case 0:
				first = ss;
				break;
			case 1:
				second = ss;
				break;
			case 2:
				third = ss;
				break;
			default:
				break;
			}
		}
	}
	
	//dp转px
	 public static int dp2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 12 dp at
	    // density 2.0 gives 24.5, which becomes 24; at density 1.5 it gives 18.5, which becomes
	    // 18.
	    return (int) (dpValue * scale + 0.5f);
	 }
	
	
	public class MyPageAdapter extends PagerAdapter{

		/**
		 * Holds the same list object loadView fills, not a copy; loadView clears it before
		 * building a new adapter.
		 */
		private ArrayList<View> listviews = new ArrayList<View>();
		
		public MyPageAdapter(ArrayList<View> list) {
			this.listviews = list;
		}
		
		@Override
		public int getCount() {
			return listviews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison is valid because instantiateItem returns the page view itself as
			// the key object.
			return view == object;
		}
		
		/**删除界面**/
		@Override
	       public void destroyItem(ViewGroup container, int position, Object obj) {
	           container.removeView(listviews.get(position));
	       }

		/**添加界面**/
	       @Override
	       public Object instantiateItem(ViewGroup contain, int position) {
	           // Adds the prebuilt page at child index 0; the pager positions pages itself, so
	           // child order does not set the display order.
	           contain.addView(listviews.get(position), 0);
	           return listviews.get(position);
	       }
	}
	
	
	
	
	/**dialog**/
	private void showDialog(){
		// Dialog width is the screen width minus 50 px, for example 1080 becomes 1030.
		int w = getResources().getDisplayMetrics().widthPixels - 50;
		View view = LayoutInflater.from(this).inflate(R.layout.load_data_item, null);
		mProgressBar = (ProgressBar)view.findViewById(R.id.progressbar);
		RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.dialog_layout);
		mBarMsg = (TextView)view.findViewById(R.id.message);
		mBarMsg.setText("加载数据...");
		mDialog = new Dialog(this);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by the user; only onPostExecute or onDestroy close it.
		mDialog.setCancelable(false);
		Window dialogWindow = mDialog.getWindow();    
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    dialogWindow.setGravity(Gravity.CENTER);  
	    dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
	    lp.width = w;
	    dialogWindow.setAttributes(lp);
		mDialog.show();
	}
	
	
	
	private class GetDataTask extends AsyncTask<Void, Void, Void>{

		private String url = "";
		/**
		 * Set when the server's message is the account-disabled text; onPostExecute then sends the
		 * user to the login screen.
		 */
		private boolean accountDisabled = false;
		/**
		 * Set by any exception in doInBackground, including network, JSON parsing or a missing
		 * cache entry.
		 */
		private boolean failed = false;
		
		@Override
		protected void onPostExecute(Void result) {
			// After starting the login screen and finishing, execution still continues below, so
			// the dialog is dismissed and loadView runs on the finishing activity.
			if(accountDisabled){
				Toast.makeText(IhealthActivity.this, "该帐号已被停用!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(IhealthActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			if(mDialog != null){
				mDialog.dismiss();
			}
			// Runs after every load, including failures, so the no-data view appears when accounts
			// ended up empty.
			loadView();
			if (failed)
				Toast.makeText(IhealthActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the blocking dialog covers the whole
			// load.
			showDialog();
			super.onPreExecute();
		}
		
		
		
		@Override
		protected Void doInBackground(Void... params) {
			Parameter parameter = new Parameter();
			parameter.setUserId(uid);
			// The built URL also serves as the cache key for saveWebData and getWebData.
			url = HttpHelper.getUrl(IhealthConfig.METHOD_RELATER, 
					C.Url, parameter);
			SQLHandle handle = new SQLHandle(IhealthActivity.this);
			try {
				String json;
				if(WifiReceiver.isNetworkUnavailable()){
					// When offline, the JSON comes only from the cache saved by an earlier
					// successful online load.
					json = handle.getWebData(url);
				}else{
					json = HttpHelper.getWebData(url);
					JSONObject job = new JSONObject(json);
					// job.get returns an Object, so this matches only when success holds the
					// string true. A JSON boolean true comes back as a Boolean and is neither
					// matched nor cached.
					if("true".equals(job.get("success"))){
						handle.saveWebData(url, json);
					}
				}
				// Cleared only after the JSON was obtained; if fetching throws earlier, accounts
				// keeps its previous content.
				accounts = new ArrayList<Account>();
				JSONObject jsonObject = new JSONObject(json);
				if("true".equals(jsonObject.get("success"))){
					Type type = new TypeToken<ArrayList<Account>>(){}.getType();
					Gson gson = new Gson();
					accounts = gson.fromJson(jsonObject.getString("rows"), type);
					// Called before orderAccouts, which replaces accounts with the three-slot
					// list; swapping these calls would flatten the placeholders instead.
					setListString(accounts);
					orderAccouts(accounts);
					accountDisabled = false;
				}else{
					if("该帐号已被停用!".equals(jsonObject.get("message"))){
						accountDisabled = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			// The catch swallows every exception, so close is reached on both the success and the
			// failure path.
			handle.close();
			return null;
		}

		

	}
	
	
	
	
	@Override
	protected void onDestroy() {
		// With cancel, the background work still runs to the end. AsyncTask then skips
		// onPostExecute for a cancelled task, so loadView and the login redirect do not run after
		// destruction.
		dataTask.cancel(false);
		if(mDialog != null){
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat events from holding the key, so one long press
		// counts as a single press.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			if(flag){
				android.os.Process.killProcess(android.os.Process.myPid());	 
			}else{
				Toast.makeText(this, "再按一次将退出程序", Toast.LENGTH_SHORT).show();
				flag = true;
			}
		}
		// Returns false for every key, including back, and never calls super.onKeyDown.
		return false;
	}
	
}
