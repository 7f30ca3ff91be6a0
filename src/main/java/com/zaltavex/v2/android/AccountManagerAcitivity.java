/*
 * Lists the related accounts of the user id stored in shared preferences, in three fixed slots.
 * onCreate reads the user id and the ishome flag, binds an adapter to the accounts field, and
 * starts GetDataTask. The task shows a modal loading dialog and then fetches JSON from the web.
 * When offline it reads a cached copy from the local database instead. It parses "rows" with Gson
 * and reorders the result by xh, and onPostExecute gives the new list to the adapter. Tapping a
 * row opens CompleteMessageActivity with that slot's fields; back finishes
 * IhealthActivity.instance and starts a new IhealthActivity.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.zaltavex.v2.android.entity.Account;
import com.zaltavex.v2.android.entity.Parameter;
import com.zaltavex.v2.android.receiver.WifiReceiver;
import com.zaltavex.v2.android.util.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountManagerAcitivity extends Activity {
	private RelativeLayout backlayout;
	private ListView mListView;
	private MyAdapter adapter;
	private ArrayList<Account> accounts = new ArrayList<Account>();
	private GetDataTask dataTask;
	/**
	 * Static reference to the most recently created instance, assigned first thing in onCreate.
	 */
	public static AccountManagerAcitivity instance;
	private String uid;
	/**
	 * Stays false when the intent has no extras; if true, a disabled account also finishes
	 * IhealthActivity.instance.
	 */
	private boolean ishome;
	
	private Dialog mDialog;
	private ProgressBar mProgressBar;
	private TextView mBarMsg;
	private TextView mBarNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager_main);
		
		instance = this;
		
		// Only warns; getData still runs, and the task then falls back to the cached response.
		isNetWork();
		initData();
		initView();
		setListener();
		
		getData();
	}
	
	private void isNetWork(){
		 if(WifiReceiver.isNetworkUnavailable()){
			Toast.makeText(this, "当前无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void initData() {
		uid = IhealthSharePreference.getStringData(this, IhealthConfig.KEY_UID);
		if(getIntent().getExtras() != null){
			ishome = getIntent().getExtras().getBoolean("ishome");
		}
	}

	private void initView() {
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		mListView = (ListView) findViewById(R.id.am_list);
		// The adapter keeps this list object, but doInBackground replaces the accounts field with
		// new lists, so onPostExecute must call setList before notifying.
		adapter = new MyAdapter(this, accounts);
		mListView.setAdapter(adapter);
	}

	private void setListener() {
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes the running home activity and starts a new one, so back always lands on
				// a freshly created home screen.
				IhealthActivity.instance.finish();
				Intent intent = new Intent();
				intent.setClass(AccountManagerAcitivity.this, IhealthActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(AccountManagerAcitivity.this, CompleteMessageActivity.class);
				Bundle bundle = new Bundle();
				// The clicked position indexes accounts directly, which matches the rows because
				// the adapter is handed this same list in onPostExecute.
				bundle.putInt("type", accounts.get(arg2).getXh());
				bundle.putString("groupid", accounts.get(arg2).getGroupId());
				bundle.putString("nc", accounts.get(arg2).getNc());
				bundle.putString("inpno", accounts.get(arg2).getInpNo());
				
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}

	private void getData() {
		dataTask = new GetDataTask();
		dataTask.execute();
	}
	
	private class MyAdapter extends BaseAdapter{
		private List<Account> mylist = new ArrayList<Account>();

		private Context mContext;
		
		public MyAdapter(Context context, List<Account> list){
			mContext = context;
			mylist = list;
		}
		
		public void setList(List<Account> list){
			mylist = list;
		}
		
		@Override
		public int getCount() {
			return mylist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mylist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyListObject object = null;

			// A recycled row reuses the views cached in its tag instead of inflating and looking
			// them up again.
			if(convertView == null){
				object = new MyListObject();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.am_list_items, null);
				object.hospitalnum = (TextView) convertView.findViewById(R.id.item_hospitalnum);
				object.name = (TextView) convertView.findViewById(R.id.item_name);
				object.hospital = (TextView) convertView.findViewById(R.id.item_hospital);
				object.realname = (TextView) convertView.findViewById(R.id.item_realname);
				object.norecode = (TextView) convertView.findViewById(R.id.item_norecode);
				object.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				convertView.setTag(object);
			}else{
				object = (MyListObject) convertView.getTag();
			}
			
			object.name.setText(mylist.get(position).getNc());
			// Rows without an inpatient number hide the details layout and show a not-bound
			// message. Other rows show name, hospital and number, with null or empty fields
			// written as empty text.
			if(mylist.get(position).getInpNo() == null || "".equals(mylist.get(position).getInpNo())){
				object.layout.setVisibility(View.GONE);
				object.norecode.setVisibility(View.VISIBLE);
				object.norecode.setText("尚未绑定住院号");
			}else{
				object.norecode.setVisibility(View.GONE);
				object.layout.setVisibility(View.VISIBLE);
				
				if(mylist.get(position).getName() == null || "".equals(mylist.get(position).getName())){
					object.realname.setText("");
				}else{
					object.realname.setText(mylist.get(position).getName());
				}
				
				if(mylist.get(position).getHospital() == null || "".equals(mylist.get(position).getHospital())){
					object.hospital.setText("");
				}else{
					object.hospital.setText(mylist.get(position).getHospital());
				}
				
				if(mylist.get(position).getInpNo() == null || "".equals(mylist.get(position).getInpNo())){
					object.hospitalnum.setText("");
				}else{
					object.hospitalnum.setText(mylist.get(position).getInpNo());
				}
			}
			
			return convertView;
		}
		
	}
	
	private class MyListObject{
		private TextView name;
		private TextView hospital;
		private TextView hospitalnum;
		private TextView realname;
		private TextView norecode;
		private LinearLayout layout;
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, Void>{
		private String url = "";
		/**
		 * These flags are set on the worker thread and read only in onPostExecute on the UI
		 * thread.
		 */
		boolean accountDisabled = false;
		private boolean failed = false;

		@Override
		protected void onPostExecute(Void result) {
			// A disabled account opens the login screen and finishes this activity. Execution then
			// continues to dismiss the dialog and refresh the list.
			if(accountDisabled){
				Toast.makeText(AccountManagerAcitivity.this, "该帐号已被停用!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(AccountManagerAcitivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				if(ishome){
					IhealthActivity.instance.finish();
				}
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			
			// Dismissing here and in onDestroy are the only ways the non-cancelable dialog closes.
			if(mDialog != null){
				mDialog.dismiss();
			}
			
			adapter.setList(accounts);
			adapter.notifyDataSetChanged();
			
			if (failed)
				Toast.makeText(AccountManagerAcitivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}


		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Parameter parameter = new Parameter();
			parameter.setUserId(uid);
			url = HttpHelper.getUrl(IhealthConfig.METHOD_RELATER, C.Url, parameter);
			SQLHandle sqlHandle = new SQLHandle(AccountManagerAcitivity.this);
			
			try {
				String str = "";
				// Online responses are cached under their URL only when the success field equals
				// the string "true"; offline, the last cached response for the same URL is parsed.
				if(WifiReceiver.isNetworkUnavailable()){
					str = sqlHandle.getWebData(url);
				}else{
					str = HttpHelper.getWebData(url);
					JSONObject jObject = new JSONObject(str);
					if("true".equals(jObject.get("success"))){
						sqlHandle.saveWebData(url, str);
					}
				}
				
				// The list is reset before parsing, so a non-success response leaves an empty
				// list. An exception thrown earlier leaves the previous list in place.
				accounts = new ArrayList<Account>();
				JSONObject jsonObject = new JSONObject(str);
				if("true".equals(jsonObject.get("success"))){
					// The TypeToken keeps the generic ArrayList<Account> type, which erasure would
					// otherwise lose during Gson deserialization.
					Type listType = new TypeToken<ArrayList<Account>>(){}.getType();
					Gson gson = new Gson();
					accounts = gson.fromJson(jsonObject.getString("rows"), listType);
					// Replaces the accounts field with exactly three ordered entries.
					orderAccouts(accounts);
					accountDisabled = false;
				}else{
					// The disabled case is detected by an exact match on the message text; any
					// other failure message leaves the list empty without a notice.
					if("该帐号已被停用!".equals(jsonObject.get("message"))){
						accountDisabled = true;
					}
				}

			} catch (Exception e) {
				
				e.printStackTrace();
				// Network errors, malformed JSON and missing keys all land here; the failure toast
				// is shown later, in onPostExecute.
				failed = true;
			}
			
			// This sits after the try block, so the database handle is closed on both success and
			// failure.
			sqlHandle.close();
			return null;
		}
		
	}
	
	/**
	 * Builds slot 0, 1 and 2 from accounts whose xh matches. An empty slot gets a new Account, and
	 * a later duplicate overwrites an earlier one. Other xh values are dropped. Example: xh values
	 * [2, 0, 0] give [second 0, new Account, 2].
	 */
	private void orderAccouts(ArrayList<Account> mlist){
		int size = mlist.size();
		ArrayList<Account> lists = new ArrayList<Account>();
		Account a1 = new Account();
		Account a2 = new Account();
		Account a3 = new Account();
		
		if(size>0){
			for(int i = 0; i < size; i++){
				if(mlist.get(i).getXh()==0){
					a1 = mlist.get(i);
				}else if(mlist.get(i).getXh()==1){
					a2 = mlist.get(i);
				}else if(mlist.get(i).getXh()==2){
					a3 = mlist.get(i);
				}
			}
		}
		lists.add(a1);
		lists.add(a2);
		lists.add(a3);
		
		accounts = lists;
	}
	
	/*弹出提示框*/
	private void showDialog() {
		//create and show the dialog
		int width = getResources().getDisplayMetrics().widthPixels - 50;
		LayoutInflater inflater = LayoutInflater.from(this);
		View mView = inflater.inflate(R.layout.load_data_item, null);			
		mProgressBar  = (ProgressBar)mView.findViewById(R.id.progressbar);
		RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.dialog_layout);
		mBarMsg  = (TextView)mView.findViewById(R.id.message);
		mBarMsg.setText("加载数据...");
		
		// Not cancelable by touch or the back key, so the user waits until the task finishes.
		mDialog = new Dialog(this);		
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);	   
	    dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
	    // The width is the screen width minus 50 pixels; for example, a 1080-pixel screen gives a
	    // 1030-pixel dialog.
	    lp.width = width;
	    dialogWindow.setAttributes(lp);
	    
		mDialog.show(); 
	}

	@Override
	protected void onDestroy() {
		// cancel(false) lets a running doInBackground finish but skips onPostExecute, so no UI
		// work happens after destruction.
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
		// Matches the back row's click handler, replacing the home activity with a new instance.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			IhealthActivity.instance.finish();
			Intent intent = new Intent();
			intent.setClass(AccountManagerAcitivity.this, IhealthActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return false;
	}
}
