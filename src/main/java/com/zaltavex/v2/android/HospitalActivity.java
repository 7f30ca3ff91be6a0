/*
 * Shows hospital details for one of up to three patient accounts passed in the launching intent as
 * positional string lists. initData turns those lists into maps in accounts and chooses the
 * current account by the index postion. getInitData turns that account into three list rows;
 * tapping a row opens WebActivity or HospotalTrafficActivity with a msg code and the row text. A
 * chooser dialog changes postion and the "selected" flag in each account map, and its adapter
 * shares the accounts list itself. onCreate must call initData before initView and getInitData,
 * because both read accounts.get(postion).
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavex.v2.android.receiver.WifiReceiver;
import com.zaltavex.v2.android.util.MTAUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalActivity extends Activity{
	private RelativeLayout backlayout;
	private LinearLayout selectpersonlayout;
	private TextView titleTextView;
	private String titleString;
	/**
	 * Rows shown in myListView. getInitData rebuilds it, and the item click handler reads it by
	 * the clicked position, so row order and click branches must match.
	 */
	private List<Map<String,String>> listMap = new ArrayList<Map<String,String>>();
	private ListView myListView;
	/**
	 * Raw positional lists for up to three accounts. They are replaced by the intent extras of the
	 * same names when any extras exist.
	 */
	private ArrayList<String> first = new ArrayList<String>();
	private ArrayList<String> second = new ArrayList<String>();
	private ArrayList<String> third = new ArrayList<String>();
	private MyArrayAdapter myArrayAdapter;
	/**
	 * One map per usable source list, kept in the order first, second, third, so it holds at most
	 * three entries. Each map carries a "selected" flag of "true" or "false".
	 */
	private ArrayList<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
	private String inpNo = "";
	private String hospitalid = "";
	/**
	 * Index into accounts for the shown account. It starts from the "postion" extra, which is 0
	 * when absent, and changes when a dialog row is tapped.
	 */
	private int postion = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_main);
		// initView must run before getInitData, which fills or hides myListView, and before
		// setLinstener, which attaches listeners to the views.
		isNetWork();
		initData();
		initView();
		getInitData();
		setLinstener();
	}
	
	/**
	 * Shows a toast when offline but does not stop loading. The MTAUtil event 8 is sent in both
	 * cases.
	 */
	private void isNetWork() {
		if (WifiReceiver.isNetworkUnavailable()) {
			Toast.makeText(this, "当前无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
		}
		MTAUtil mtaUtil=new MTAUtil(this);
		mtaUtil.onSendEvent(8);
	}
	private void initData() {
		if (HospitalActivity.this.getIntent().getExtras() != null) {
			postion = HospitalActivity.this.getIntent().getExtras()
					.getInt("postion");
			first = HospitalActivity.this.getIntent().getExtras()
					.getStringArrayList("first");
			second = HospitalActivity.this.getIntent().getExtras()
					.getStringArrayList("second");
			third = HospitalActivity.this.getIntent().getExtras()
					.getStringArrayList("third");
		}
		setArrayListToMap(first);
		setArrayListToMap(second);
		setArrayListToMap(third);
		// If no list produced an account, the no-bind dialog opens. Otherwise the current account
		// is marked selected so the chooser shows it checked. For example, postion 1 with first
		// and second filled picks the account from second.
		if (accounts.size() > 0) {
			inpNo = accounts.get(postion).get("inpNo");
			hospitalid = accounts.get(postion).get("hospitalid");
			accounts.get(postion).put("selected", "true");
		} else {
			showSelectPersonDialog(1);
		}
	}
	/**
	 * A list counts only when it is non-empty and element 0 is neither null nor empty. Fields are
	 * read by fixed index (0, 2, 3, 7, 8, 9, 15, 16), so a counted list needs at least 17
	 * elements; for example, index 16 becomes "city".
	 */
	private void setArrayListToMap(ArrayList<String> list) {
		if (list.size() > 0 && !("").equals(list.get(0))
				&& list.get(0) != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("inpNo", list.get(0));
			map.put("nc", list.get(2));
			map.put("name", list.get(3));
			map.put("hospital", list.get(7));
			map.put("hospitalid", list.get(8));
			map.put("room", list.get(9));
			map.put("address", list.get(15));
			map.put("city", list.get(16));
			map.put("selected", "false");
			accounts.add(map);
		}
	}
	
	/**
	 * Row order is fixed: hospital at 0, department at 1, address at 2, with the city stored only
	 * on the address row. The click handler relies on this order. With no accounts, the list is
	 * hidden and the norecord text is shown instead.
	 */
	private void getInitData()
	{
		listMap = new ArrayList<Map<String,String>>();
		if (accounts.size()>0) {
			Map<String, String>map = new HashMap<String, String>();
			map.put("title", "医院介绍");
			map.put("key", accounts.get(postion).get("hospital").toString());
			listMap.add(map);
			
			Map<String, String>map2 = new HashMap<String, String>();
			map2.put("title", "科室简介");
			map2.put("key", accounts.get(postion).get("room").toString());
			listMap.add(map2);
			
			Map<String, String>map1 = new HashMap<String, String>();
			map1.put("title", "交通概况");
			map1.put("key", accounts.get(postion).get("address").toString());
			map1.put("city", accounts.get(postion).get("city").toString());
			listMap.add(map1);
		}
		
		if (listMap.size()>0) {
			// A fresh adapter is set on every call, so after the dialog confirms a new account the
			// rows show that account's values.
			MyHosptialListAdapter adapter = new MyHosptialListAdapter(this,listMap);
			myListView.setAdapter(adapter);
		}
		else {
			myListView.setVisibility(View.GONE);
			TextView norecord = (TextView) findViewById(R.id.norecord);
			norecord.setVisibility(View.VISIBLE);
			norecord.setText("暂无记录！");
		}
	}
	
	/**
	 * Adapter for the detail rows. Each row shows the map's "title" and "key" entries.
	 */
	public class MyHosptialListAdapter extends BaseAdapter{
		
		private Context mContext;
		private List<Map<String, String>> mdayFees = new ArrayList<Map<String,String>>();
		

		public MyHosptialListAdapter(Context context,List<Map<String, String>> list) {
			mContext = context;
			mdayFees = list;
		}
		
		public void setList(List<Map<String, String>> list){
			mdayFees = list;
			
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

		/**
		 * Inflates a row only when convertView is null and caches its two text views in a MyHolder
		 * tag. Reused rows then skip findViewById and only get new text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder;
			if (convertView == null) {
				holder = new MyHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.hospital_list_items, null);
				holder.title = (TextView) convertView.findViewById(R.id.items_title);
				holder.keywd = (TextView) convertView.findViewById(R.id.items_keywd);
				convertView.setTag(holder);
			}else {
				holder = (MyHolder) convertView.getTag();
			}
			holder.title.setText(mdayFees.get(position).get("title"));
			holder.keywd.setText(mdayFees.get(position).get("key"));
			return convertView;
		}
		
	}
	
	
	
	/**
	 * The title shows the current account's name, and stays as laid out when there are no
	 * accounts.
	 */
	private void initView() {
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		myListView = (ListView) findViewById(R.id.hospital_list);
		selectpersonlayout = (LinearLayout) findViewById(R.id.selectpersonlayout);
		titleTextView = (TextView) findViewById(R.id.title);
		if (accounts.size()>0) {
			titleTextView.setText(accounts.get(postion).get("name"));
		}
	}

	private void setLinstener() {
		// Leaving through the back area returns RESULT_OK with an empty intent and uses the same
		// slide animation as the back key.
		backlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
		
		myListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Row 0 and row 1 open WebActivity with msg 0 or 1. Row 2 opens
				// HospotalTrafficActivity with msg 2 plus city and address. Every row also gets
				// "room" set to its own key text, so row 0 sends the hospital text under that
				// name.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if (position == 0) {
					bundle.putInt("msg", 0);
					intent.setClass(HospitalActivity.this,WebActivity.class );
				}else if (position == 1) {
					bundle.putInt("msg", 1);
					intent.setClass(HospitalActivity.this,WebActivity.class );
				}else if (position == 2) {
					bundle.putInt("msg", 2);
					bundle.putString("city",listMap.get(position).get("city"));
					bundle.putString("address",listMap.get(position).get("key"));
					intent.setClass(HospitalActivity.this,HospotalTrafficActivity.class );			
				}else if (position == 3) {
					bundle.putInt("msg", 3);
					intent.setClass(HospitalActivity.this,WebActivity.class );
				}
				bundle.putString("room",listMap.get(position).get("key"));
				intent.putExtras(bundle);
				HospitalActivity.this.startActivity(intent);
				HospitalActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		// Opens the chooser list when accounts exist, and the no-bind view otherwise.
		selectpersonlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (accounts.size()>0) {
					showSelectPersonDialog(0);					
				}else {
					showSelectPersonDialog(1);
				}
			}
		});
	
	}
	
	
	/**
	 * select 0 shows the account list; any other value shows the no-bind layout, and confirming it
	 * closes the activity. The dialog width is the screen width minus 50 px, for example 1080
	 * becomes 1030.
	 */
	private void showSelectPersonDialog(final int select) {
		int w = getResources().getDisplayMetrics().widthPixels - 50;

		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogview = factory.inflate(R.layout.dialog_items, null);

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
		if (select == 0) {
			listView.setVisibility(View.VISIBLE);
			nobind.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nobind.setVisibility(View.VISIBLE);
		}

		// The adapter receives the accounts list itself, so flag changes made in the row click
		// show up directly in the activity's data.
		myArrayAdapter = new MyArrayAdapter(this, accounts);
		listView.setAdapter(myArrayAdapter);

		final Dialog mdialog = new Dialog(this);
		mdialog.setContentView(dialogview);
		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		lp.width = w;
		dialogWindow.setAttributes(lp);
		mdialog.show();

		listView.setOnItemClickListener(new OnItemClickListener() {

			// 当ListView中的某一项被点击的时候调用
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {

				// postion changes as soon as a row is tapped. The title, inpNo and list change
				// only when the confirm button runs. The loop clears every other "true" flag, so
				// one account stays selected; for example, tapping row 2 while row 0 is selected
				// sets row 0 to "false" and row 2 to "true".
				postion = position;
				accounts.get(position).put("selected", "true");
				int size = accounts.size();
				for (int i = 0; i < size; i++) {
					if (i != position
							&& "true".equals(accounts.get(i).get("selected"))) {
						accounts.get(i).put("selected", "false");
					}
				}
				// The same list is set again, and notifyDataSetChanged redraws the check images
				// from the updated flags.
				myArrayAdapter.setList(accounts);
				myArrayAdapter.notifyDataSetChanged();

			}
		});

		// The dialog is dismissed first. With select 0, the name, inpNo and hospitalid are reread
		// at postion and the rows are rebuilt; otherwise the activity finishes with RESULT_OK.
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mdialog.dismiss();
				if (select == 0) {

					titleString = accounts.get(postion).get("name");
					inpNo = accounts.get(postion).get("inpNo");
					hospitalid = accounts.get(postion).get("hospitalid");
					titleTextView.setText(titleString);
					getInitData();
					

				} else {
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
				}
			}
		});

	}

	/**
	 * Adapter for the chooser dialog. It inflates a new view on every getView call, with no reuse,
	 * and picks the check image from the "selected" flag; values other than "true" or "false"
	 * leave the image background unset.
	 */
	private class MyArrayAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();

		public MyArrayAdapter(Context context,
				ArrayList<Map<String, String>> lists) {
			mContext = context;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.fee_dialog_select_list_item, null);
			TextView name = (TextView) view.findViewById(R.id.item_name);
			TextView hospital = (TextView) view
					.findViewById(R.id.item_hospital);
			TextView inpno = (TextView) view.findViewById(R.id.item_hospitalnum);
			ImageView image = (ImageView) view.findViewById(R.id.item_image);
			name.setText(arrayList.get(position).get("name"));
			hospital.setText(arrayList.get(position).get("hospital"));
			inpno.setText(arrayList.get(position).get("inpNo"));
			if ("true".equals(arrayList.get(position).get("selected"))) {
				image.setBackgroundResource(R.drawable.fee_dialog_selected_bg);
			} else if ("false".equals(arrayList.get(position).get("selected"))) {
				image.setBackgroundResource(R.drawable.fee_dialog_bg);
			}
			return view;
		}
	}
	
	/**
	 * Scales by target size over source size on each axis separately, so the aspect ratio may
	 * change. For example, 200x100 to 100x100 gives factors 0.5 and 1.0, and createBitmap is
	 * called with filtering on.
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
	 * Only the first back press (repeat count 0) finishes with RESULT_OK and the slide animation.
	 * False is returned for every key, so the event is reported as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			HospitalActivity.this.setResult(Activity.RESULT_OK, intent);
			HospitalActivity.this.finish();
			HospitalActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return false;
	}
	/**
	 * Row holder for MyHosptialListAdapter, stored as the row view's tag.
	 */
	public static class MyHolder {
		public TextView keywd,title;
		
	}
}
