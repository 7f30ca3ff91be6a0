/*
 * Shows the itemised charges for one fee category on one date, loaded from a remote feed or, when
 * offline, from a local cache. onCreate reads the request values from the launching intent, titles
 * the screen and starts GetDataTask. The task fills feeListDetials in the background and, back on
 * the main thread, calls setAdapter. setAdapter either binds the rows through MyDayCostListAdapter
 * or shows an empty-state message. The back button and the back key both close the screen with
 * RESULT_OK and a slide animation.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavex.v2.android.base.C;
import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;
import com.zaltavex.v2.android.data.SQLHandle;
import com.zaltavex.v2.android.entity.FeeListDetail;
import com.zaltavex.v2.android.entity.Parameter;
import com.zaltavex.v2.android.receiver.WifiReceiver;
import com.zaltavex.v2.android.util.HttpHelper;
import com.zaltavex.v2.android.util.ViewUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DayCostDetailActivity extends Activity {
	public int sslen;
	private RelativeLayout backlayout;
	private SQLHandle sqlHandle;
	private List<Map<String, String>> daycostlist = new ArrayList<Map<String, String>>();
	/**
	 * GetDataTask replaces this list rather than filling it, and setAdapter reads it only after
	 * the task has finished.
	 */
	private List<FeeListDetail> feeListDetials = new ArrayList<FeeListDetail>();
	private TextView norecord;
	private TextView topTitle;
	private String title;
	private String timedate;
	private ListView listView;
	private LinearLayout line;
	/**
	 * Header row inflated from day_cost_detail_head; it starts hidden and stays visible only when
	 * there are rows to show.
	 */
	private View view;
	private String userid;
	private String inpNo;
	private String hospitalid;
	private String code;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_cost_detail);
		// This check only shows a toast; loading still goes ahead, and GetDataTask falls back to
		// cached data when there is no network.
		isNetWork();
		initData();
		// initView must run after initData because the title text is built from timedate and
		// title.
		initView();
		getData();
		setListener();
	}

	 private void isNetWork(){
		 if(WifiReceiver.isNetworkUnavailable()){
			 Toast.makeText(this, "当前无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
		 }
	 }
	 
	private void initData() {
		// The user id comes from shared preferences, not from the intent, so it is set even when
		// the intent carries no extras.
		userid=IhealthSharePreference.getStringData(this, IhealthConfig.KEY_UID);
		if(getIntent().getExtras()!=null){
		      title = getIntent().getExtras().getString("feename").trim();
		      timedate=getIntent().getExtras().getString("timedate").trim();
		      inpNo=getIntent().getExtras().getString("inpno").trim();
		      hospitalid=getIntent().getExtras().getString("hospitalid").trim();
		      code=getIntent().getExtras().getString("itemClassCode").trim();
		}else{
			// Without extras every request value is empty text, so the title reduces to the fixed
			// suffix and the request is sent with empty parameters.
			title ="";
			timedate ="";
			code ="";
			inpNo ="";
			hospitalid="";
		};
	}

	private void getData() {
		GetDataTask dataTask=new GetDataTask();
		dataTask.execute();
	}

	private void initView() {
		topTitle=(TextView) findViewById(R.id.title);
		// Date and name are joined with no separator; for example, a title "Drugs" with an empty
		// date gives "Drugs 费用明细".
		topTitle.setText(timedate+title+" 费用明细");
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		listView = (ListView) findViewById(R.id.daycostlist);
		
		view = LayoutInflater.from(this).inflate(R.layout.day_cost_detail_head, null);
		view.setVisibility(View.GONE);
		// The header is added here, before setAdapter attaches any adapter later in the load.
		listView.addHeaderView(view);
		line=(LinearLayout) findViewById(R.id.line);
		norecord=(TextView) findViewById(R.id.norecord);
	}

	/**
	 * Called once the data task has finished. Both the divider and the header are shown first and
	 * hidden again only when the list is empty, in which case the "no records" text appears
	 * instead.
	 */
	private void setAdapter(){
		line.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
		Log.i("DayCostDetailActivity-->feeListDetials.size()", feeListDetials.size()+"");
		if(feeListDetials.size() <=  0){
			line.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			norecord.setVisibility(View.VISIBLE);
			norecord.setText("暂无记录！");
		}
		// The adapter is set in both cases; with no rows, only the hidden header is left in the
		// list.
		MyDayCostListAdapter adapter = new MyDayCostListAdapter(this,
				feeListDetials);
		listView.setAdapter(adapter);		
	}
	private void setListener() {
		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				DayCostDetailActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}

		});

	}

	
	/**
	 * Binds one row per FeeListDetail. It keeps a reference to the list it is given, and the list
	 * created in the field initializer is always replaced by the constructor.
	 */
	public class MyDayCostListAdapter extends BaseAdapter {
		private Context mContext;
		private List<FeeListDetail> mdaycostlist=new ArrayList<FeeListDetail>();
		public MyDayCostListAdapter(Context context,
				List<FeeListDetail> list) {
			mContext = context;
			mdaycostlist=list;
		}

		@Override
		public int getCount() {
			return mdaycostlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mdaycostlist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			DayCostHolder holder = null;

			// Rows are recycled: a fresh row is inflated and its views are cached in a
			// DayCostHolder tag, while a reused row gets its holder back from the tag.
			if (convertView == null) {
				holder = new DayCostHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.day_cost_detail_list_items, null);
				holder.name = (TextView) convertView.findViewById(R.id.day_cost_name);
				holder.num=(TextView)convertView.findViewById(R.id.day_cost_num);
				holder.fee = (TextView) convertView.findViewById(R.id.day_cost_cost);
				holder.refund = (TextView) convertView.findViewById(R.id.day_cost_refund);
				convertView.setTag(holder);
			} else {
				holder = (DayCostHolder) convertView.getTag();
			}
			
			if(mdaycostlist.get(position).getFeeName()!=null){
				holder.name.setText(mdaycostlist.get(position).getFeeName());
			}else{
				holder.name.setText("");
			}
			// Quantity and unit are concatenated with no space, so a fee number "2" and unit "box"
			// show as "2box"; if the number is null, only the unit is shown.
			String num="";
			if(mdaycostlist.get(position).getFeeNum()!=null){
				num=mdaycostlist.get(position).getFeeNum();
			}
			if(mdaycostlist.get(position).getUnit()!=null){
				num+=mdaycostlist.get(position).getUnit();
			}
			holder.num.setText(num);
			if(mdaycostlist.get(position).getFee()!=null){
				// The amount is shown after a ￥ sign, and a null amount leaves the cell blank.
				holder.fee.setText("￥"+mdaycostlist.get(position).getFee());
			}else{
				holder.fee.setText("");
			}
			if(mdaycostlist.get(position).getReFund()!=null){
				holder.refund.setText(mdaycostlist.get(position).getReFund());
			}else{
				holder.refund.setText("");
			}
			return convertView;
		}
		
		

	}

	public class DayCostHolder {
		public TextView name;
		public TextView num;
		public TextView fee;
		public TextView refund;
	}

	/**
	 * AsyncTask that shows a waiting dialog, fetches and parses the fee rows off the main thread,
	 * then updates the screen in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void>{
		private String url="";
		private Dialog dialog = null;
		// set when the server reports the account as disabled
		private boolean accountDisabled=false;
		/**
		 * Set when fetching or parsing throws; onPostExecute then shows a network error toast
		 * after binding whatever list is present.
		 */
		private boolean failed = false;
		@Override
		protected void onPostExecute(Void result) {
			// On a disabled account, this screen and DayFeeDetailActivity (through its static
			// instance) are both closed and the login screen is opened. The dialog dismissal and
			// setAdapter below still run afterwards.
			if(accountDisabled){
				Toast.makeText(DayCostDetailActivity.this, "该帐号已被停用!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(DayCostDetailActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				DayFeeDetailActivity.instance.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			if (dialog != null)
				dialog.dismiss();
			setAdapter();
			if (failed)
				Toast.makeText(DayCostDetailActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			dialog = ViewUtil.showWaitingView(DayCostDetailActivity.this, "加载数据...");
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			Parameter param=new Parameter();
			param.setUserId(userid);
			param.setDatetime(timedate);
			param.setInpNo(inpNo);
			param.setHospitalId(hospitalid);
			param.setItemClassCode(code);
			// The built URL also serves as the key for the local cache.
			url=HttpHelper.getUrl(IhealthConfig.METHOD_FEELISTDETAIL, C.Url, param);
			SQLHandle sqlHandle=new SQLHandle(DayCostDetailActivity.this);
			try{
				String json="";
				if(WifiReceiver.isNetworkUnavailable()){
					// Offline, the last response stored under the same URL is read back instead of
					// calling the server.
					json=sqlHandle.getWebData(url);
				}else{
					json=HttpHelper.getWebData(url);
					// Only responses whose "success" value equals the string "true" are cached, so
					// failures never overwrite a good cached copy.
					if("true".equals(new JSONObject(json).get("success"))){
						sqlHandle.saveWebData(url, json);
					}	
				}
						
				// The list is reset before parsing, so a failed or unsuccessful response leaves an
				// empty list rather than stale rows.
				feeListDetials=new ArrayList<FeeListDetail>();
				JSONObject jsonObj = new JSONObject(json);
				if("true".equals(jsonObj.get("success"))){
					Type listType = new TypeToken<ArrayList<FeeListDetail>>() {}.getType();
					Gson gson = new Gson();
					feeListDetials= gson.fromJson(jsonObj.getString("rows"),
							listType);
					accountDisabled=false;
				}else if("该帐号已被停用!".equals(jsonObj.get("message"))){
					accountDisabled=true;
				}
			}catch(Exception e){
				e.printStackTrace();
				failed = true;
			}
			// The database handle is closed after the try block, so it is released whether parsing
			// succeeded or threw.
			sqlHandle.close();
			return null;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event of a back press is handled, which keeps a held key from
		// repeating the finish. Returning false leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			DayCostDetailActivity.this.setResult(RESULT_OK, intent);
			DayCostDetailActivity.this.finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return false;
	}
}
