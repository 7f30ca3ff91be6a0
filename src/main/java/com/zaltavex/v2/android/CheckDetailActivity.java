/*
 * Shows the result rows of one lab report in a list, with a header row and a footer holding the
 * report's sender, checker, recheck and times. onCreate reads the report keys and footer text from
 * the Intent extras, builds the list's header and footer, then starts GetDataTask. That task
 * fetches the report rows from the server, or from the local SQLHandle cache when there is no
 * network, and parses them into checkListDetails. Its onPostExecute then binds that list through
 * MyCheckDetailListAdapter. The back layout and the back key both finish the screen with
 * RESULT_OK.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.zaltavex.v2.android.entity.CheckListDetail;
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

public class CheckDetailActivity  extends Activity{

	private ListView listView;
	private TextView title;
	private String activityTitle;
	/**
	 * Holds the rows parsed from the "rows" JSON array. It is replaced on the background thread
	 * and read by setAdapter only after the task completes.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> bottomlist = new ArrayList<Map<String,String>>();
	private List<CheckListDetail> checkListDetails = new ArrayList<CheckListDetail>();
	private RelativeLayout backlayout;
	private String report;
	private String senderStr;
	private String checkerStr;
	private String recheckStr;
	private String reporttimeStr;
	private String recordtimeStr;
	private TextView sender;
	private TextView checker;
	private TextView recheck;
	private TextView recordtime;
	private TextView reporttime;
	private TextView reportnum;
	private String inpNo;
	private String hospitalid;
	private String userid;
	private String stringtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_detail);
		initData();
		initView();
		getData();
		setListener();
	}
  private void initData(){
	  userid = IhealthSharePreference.getStringData(CheckDetailActivity.this, IhealthConfig.KEY_UID);
	  // Without extras every field is set to "", so the footer shows blanks and the request is
	  // built from empty keys.
	  if(getIntent().getExtras() != null){
		  activityTitle = getIntent().getExtras().getString("type");
		  report = getIntent().getExtras().getString("report");
		  inpNo = getIntent().getExtras().getString("inpNo");
		  hospitalid = getIntent().getExtras().getString("hospitalid");
		  senderStr = getIntent().getExtras().getString("sender");
		  checkerStr = getIntent().getExtras().getString("checker");
		  recheckStr = getIntent().getExtras().getString("reCheck");
		  reporttimeStr = getIntent().getExtras().getString("reportTime");
		  recordtimeStr = getIntent().getExtras().getString("recordTime");
	  }else{
		  activityTitle = "";
		  report = "";
		  inpNo = "";
		  hospitalid = "";
		  senderStr = "";
		  checkerStr = "";
		  recheckStr = "";
		  reporttimeStr = "";
		  recordtimeStr = "";
	  }
  }
	
	/**
	 * 获取数据
	 */
  private void getData(){
	  // An AsyncTask instance runs once, so a new one is built on each call.
	  GetDataTask dataTask = new GetDataTask();
	  dataTask.execute();
  }
  
  /**
   * 设置适配器
   */
  private void setAdapter(){
	  Log.i("CheckDetailActivity", " 列表长度："+list.size());
	  // The adapter keeps this list reference itself, so a later swap of checkListDetails is not
	  // seen until setAdapter runs again.
	  MyCheckDetailListAdapter adapter = new MyCheckDetailListAdapter(this, checkListDetails);
	  listView.setAdapter(adapter);
  }
  
  private void initView(){
	  title = (TextView) findViewById(R.id.title);
	  title.setText(activityTitle + "检验单");
	  listView = (ListView) findViewById(R.id.list);
	  backlayout = (RelativeLayout) findViewById(R.id.backlayout);
	  reportnum = (TextView) findViewById(R.id.reportnum);
	  
	  // The header reuses the row layout as a column caption row: the reference-range text is
	  // hidden and header colors are applied. Because it is added as a ListView header, adapter
	  // positions still start at 0 for the first data row.
	  View headview = LayoutInflater.from(CheckDetailActivity.this).inflate(R.layout.check_detail_list_items,null);
	  TextView headstandard = (TextView) headview.findViewById(R.id.standard);
	  headstandard.setVisibility(View.GONE);
	  
	  TextView headname = (TextView) headview.findViewById(R.id.name);
	  headname.setTextColor(getResources().getColor(R.color.text_title_bg));
	  TextView headresult = (TextView) headview.findViewById(R.id.result);
	  headresult.setTextColor(getResources().getColor(R.color.text_title_bg));
	  TextView headstatus = (TextView) headview.findViewById(R.id.status);
	  headstatus.setTextColor(getResources().getColor(R.color.text_title_bg));
	  headview.setBackgroundColor(getResources().getColor(R.color.text_bg));
	  listView.addHeaderView(headview);
	  
	  View bottom = LayoutInflater.from(CheckDetailActivity.this).inflate(R.layout.check_detail_bottom, null);
	  sender = (TextView) bottom.findViewById(R.id.sender);
	  checker = (TextView) bottom.findViewById(R.id.checker);
	  recheck = (TextView) bottom.findViewById(R.id.recheck);
	  recordtime = (TextView) bottom.findViewById(R.id.recordtime);
	  reporttime = (TextView) bottom.findViewById(R.id.reporttime);
	  
	  // The footer text comes straight from the Intent extras and is not refreshed by the
	  // download.
	  reportnum.setText(report);
	  sender.setText(senderStr);
	  checker.setText(checkerStr);
	  recheck.setText(recheckStr);
	  reporttime.setText(reporttimeStr);
	  recordtime.setText(recordtimeStr);
	  listView.addFooterView(bottom);
  }
  
  /**
   * 监听
   */
  private void setListener(){
	 backlayout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Returns an empty result Intent so the caller sees RESULT_OK, then slides out to the
			// right.
			CheckDetailActivity.this.setResult(RESULT_OK, intent);
			CheckDetailActivity.this.finish();
			CheckDetailActivity.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);	
		}
	});
  }
  
  public class MyCheckDetailListAdapter extends BaseAdapter{

		/**
		 * The initial empty list is replaced by the constructor's argument. The adapter reads the
		 * caller's list directly and keeps no copy.
		 */
		private List<CheckListDetail> mlist  = new ArrayList<CheckListDetail>();
		private Context mcontext;
		
		
		public MyCheckDetailListAdapter(Context context, List<CheckListDetail> list){
			this.mcontext = context;
			this.mlist = list;
		}
		
		@Override
		public int getCount() {
			return mlist.size();
		}
		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CheckDetailHolder holder;
			// This is the view-holder pattern: child views are looked up once per inflated row and
			// cached in the tag. Recycled rows are therefore fully rebound below, and each field
			// is reset even when its value is null.
			if(convertView == null){
				holder = new CheckDetailHolder();
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.check_detail_list_items, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.result = (TextView) convertView.findViewById(R.id.result);
				holder.status  = (TextView) convertView.findViewById(R.id.status);
				holder.standard = (TextView) convertView.findViewById(R.id.standard);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.item_name_layout);
				holder.image   = (ImageView) convertView.findViewById(R.id.item_image);
				convertView.setTag(holder);
			}else{
				holder = (CheckDetailHolder) convertView.getTag();
			}
				if(mlist.get(position).getItemName() != null){
					holder.name.setText(mlist.get(position).getItemName());
				}else{
					holder.name.setText("");
				}
				if(mlist.get(position).getResult() != null){
					holder.result.setText(mlist.get(position).getResult());
				}else{
					holder.result.setText("");
				}
				// Maps the status code to a marker. For "h" the marker is red "+" when the
				// reference range contains "阴性", otherwise "↑". For "l" it is red "-" when the
				// range contains "阳性", otherwise "↓". "-" and "+" are shown as given in red. ""
				// leaves the marker blank with the image hidden. "z" and null show "正常" in black
				// with the image hidden. Any other code is shown verbatim in red.
				if(mlist.get(position).getStatus() != null){
					holder.image.setVisibility(View.VISIBLE);
					if("h".equals(mlist.get(position).getStatus())){
						holder.status.setTextColor(mcontext.getResources().getColor(R.color.red));
						if(mlist.get(position).getStandard() != null && mlist.get(position).getStandard().contains("阴性")){
							holder.status.setText("+");
						}else{
							holder.status.setText("↑");
						}
					}else if("l".equals(mlist.get(position).getStatus().toString())){
						holder.image.setVisibility(View.VISIBLE);
						holder.status.setTextColor(mcontext.getResources().getColor(R.color.red));
						if(mlist.get(position).getStandard() != null && mlist.get(position).getStandard().contains("阳性")){
							holder.status.setText("-");
						}else{
							holder.status.setText("↓");
						}
					}else if("-".equals(mlist.get(position).getStatus().toString())){
						holder.image.setVisibility(View.VISIBLE);
						holder.status.setTextColor(mcontext.getResources().getColor(R.color.red));
						holder.status.setText("-");
					}else if("+".equals(mlist.get(position).getStatus().toString())){
						holder.image.setVisibility(View.VISIBLE);
						holder.status.setTextColor(mcontext.getResources().getColor(R.color.red));
						holder.status.setText("+");
					}else if("".equals(mlist.get(position).getStatus().toString())){
						holder.image.setVisibility(View.GONE);
						holder.status.setText("");
					}else if("z".equals(mlist.get(position).getStatus().toString())){
						holder.image.setVisibility(View.GONE);
						holder.status.setText("正常");
						holder.status.setTextColor(mcontext.getResources().getColor(R.color.black));
					}else{
						holder.image.setVisibility(View.VISIBLE);
						holder.status.setTextColor(mcontext.getResources().getColor(R.color.red));
						holder.status.setText(mlist.get(position).getStatus().toString());
					}
				}else{
					holder.image.setVisibility(View.GONE);
					holder.status.setText("正常");
					holder.status.setTextColor(mcontext.getResources().getColor(R.color.black));
				}
				// When the reference range is null, only the label is shown, so a recycled row
				// never keeps a previous row's range.
				if(mlist.get(position).getStandard() != null){
					holder.standard.setText("参考范围：" + mlist.get(position).getStandard().toString());
				}else{
					holder.standard.setText("参考范围：");
				}
				// The visibility is captured at bind time and acts as the "abnormal" flag. For
				// example, a row with status "z" has its image set to GONE, so tapping its name
				// does nothing. A row with status "h" opens the search.
				final int imageVisibility = holder.image.getVisibility();
				
				holder.layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(imageVisibility == View.VISIBLE){
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							// The item name is URI-encoded so spaces and non-ASCII characters
							// survive as a query parameter for a web search page.
							Uri uri = Uri.parse("http://www.baidu.com/s?wd=" + Uri.encode(mlist.get(position).getItemName()));
							intent.setData(uri);
							startActivity(intent);
							CheckDetailActivity.this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);	
						}
					}
				});
			return convertView;
		}
	}
  
	public class CheckDetailHolder{
		public TextView name;
		public TextView result;
		public TextView status;
		public TextView standard;
		public LinearLayout layout;
		public ImageView image;
	}

  /**
   * 异步加载数据
   *
   */
	private class GetDataTask extends AsyncTask<Void, Void, Void>{
		/**
		 * This is only set and used inside doInBackground. It also serves as the cache key for
		 * SQLHandle.
		 */
		private String url = "";
		private Dialog mDialog;
		/**
		 * doInBackground sets both flags, and onPostExecute reads them on the UI thread after the
		 * background work completes.
		 */
		private boolean accountDisabled = false;
		private boolean failed = false;

		@Override
		protected void onPostExecute(Void result) {
			// A disabled account sends the user to LoginActivity and closes both this screen and
			// CheckDocListActivity.instance. The remaining steps below still run.
			if(accountDisabled){
				Toast.makeText(CheckDetailActivity.this, "该帐号已被停用!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(CheckDetailActivity.this, LoginActivity.class);
				startActivity(intent);
				CheckDetailActivity.this.finish();
				CheckDocListActivity.instance.finish();
				CheckDetailActivity.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
			if(mDialog!= null){
				mDialog.dismiss();	
			};
			// The adapter is set even after a failure. The list is then empty if the exception
			// came at or after the reset of checkListDetails, or holds its earlier contents if it
			// came before.
			setAdapter();
			if (failed)
				Toast.makeText(CheckDetailActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The waiting dialog is shown on the UI thread before the background work and
			// dismissed in onPostExecute.
			mDialog = ViewUtil.showWaitingView(CheckDetailActivity.this, "加载数据中...");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Parameter parameter = new Parameter();
			parameter.setUserId(userid);
			parameter.setInpNo(inpNo);
			parameter.setHospitalId(hospitalid);
			parameter.setReportNo(report);
			
			url = HttpHelper.getUrl(IhealthConfig.METHOD_CHECKLISTDETAIL, C.Url, parameter);
			SQLHandle handle = new SQLHandle(CheckDetailActivity.this);
			try {
				//判断网络是否有
				String jsonString = "";
				// Offline, the last cached response for the same URL is used. Online, the response
				// is cached only when its "success" field equals the string "true", so failed
				// replies never overwrite a good cached copy.
				if(WifiReceiver.isNetworkUnavailable()){ //无网络
					jsonString = handle.getWebData(url);
				}else{
					jsonString = HttpHelper.getWebData(url);
					if("true".equals(new JSONObject(jsonString).get("success"))){
						handle.saveWebData(url, jsonString);
					}
				}
				// The list is reset before parsing, so a reply without success leaves an empty
				// list rather than stale rows.
				checkListDetails = new ArrayList<CheckListDetail>();
				JSONObject jsonObject = new JSONObject(jsonString);
				if("true".equals(jsonObject.get("success"))){
					Type listType = new TypeToken<ArrayList<CheckListDetail>>(){}.getType();
					Gson gson = new Gson();
					checkListDetails = gson.fromJson(jsonObject.getString("rows"), listType);
					accountDisabled = false;
				}else{//已被停用
					// Only this exact message marks the account as disabled. Any other
					// unsuccessful reply just yields an empty list.
					if("该帐号已被停用!".equals(jsonObject.get("message"))){
						accountDisabled = true;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			// The handle is closed after the try/catch, so it is released whether or not parsing
			// succeeded.
			handle.close();
			return null;
		}
	}
	 
	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
	     // Only the first back-key event is acted on. Auto-repeat events from a held key have a
	     // repeat count above zero and are ignored.
	     if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {  
	     	 Intent intent = new Intent();
			 CheckDetailActivity.this.setResult(RESULT_OK, intent);
			 CheckDetailActivity.this.finish();
			 CheckDetailActivity.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
	     }  
	     // Every key, including back, is reported as not consumed.
	     return false;  
	 }
}
