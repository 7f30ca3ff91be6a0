/*
 * Drives a settings screen. It loads login state, phone number and the push-message switch from
 * shared preferences into fields, renders them, and wires click handlers for back, push toggle,
 * password change, feedback, logout, about and update check. Network calls run in AsyncTask
 * subclasses. Their doInBackground writes activity fields (webVersion, webVersionId, webPath,
 * upToDate), and their onPostExecute, on the UI thread, reads those fields to show toasts, dialogs
 * or the next screen. onCreate must call initData before initView, because initView reads islogin,
 * name, phone and switchOn.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavex.v2.android.base.C;
import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;
import com.zaltavex.v2.android.entity.Parameter;
import com.zaltavex.v2.android.service.DownloadUpdateService;
import com.zaltavex.v2.android.util.BaiduPushUtil;
import com.zaltavex.v2.android.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreDetailActivity extends Activity {
	private RelativeLayout backlayout;
	private RelativeLayout changepw;
	private RelativeLayout feeback;
	private RelativeLayout account;
	private RelativeLayout update;
	private RelativeLayout about;
	private ImageView checkImage;
	private TextView username;
	private TextView phoneTextview;
	private String name;
	private String phone;
	/**
	 * Boxed Boolean, unboxed in initView and in the toggle listener, so initData must assign it
	 * before either runs.
	 */
	private Boolean switchOn;
	private boolean islogin = false;
	private String responseJson;
	private String userid;
	/**
	 * Mirrors switchOn after each toggle; StopBaiduTask turns it into the os parameter, sending
	 * "0" when true and "1" when false.
	 */
	private boolean receiveFlag = false;
	/**
	 * webVersion, webVersionId and webPath are filled from the first row of GetDataTask's
	 * response; they stay null until a request succeeds and keep old values after a later failure.
	 */
	private String webVersion;
	private String webVersionId;
	private String webPath;
	/**
	 * Starts true; written by the handler, by GetDataTask.onPostExecute and by
	 * StopBaiduTask.doInBackground.
	 */
	private boolean upToDate=true;
	/**
	 * Holds the most recently created activity; assigned in onCreate.
	 */
	public static MoreDetailActivity instance = null;
	/**
	 * On message 1, compares the "version" field of responseJson with the stored KEY_VERSION. A
	 * match shows the up-to-date toast; any difference prompts a download from C.DownUrl. A
	 * JSONException leaves upToDate unchanged, so the prompt depends on the previous value.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				if (responseJson != null) {
					try {
						JSONObject jo = new JSONObject(responseJson);
						Log.i("MoreDetailActivity--->json", responseJson);
						String serverVersion = jo.getString("version");
						String version = IhealthSharePreference.getStringData(
								MoreDetailActivity.this, IhealthConfig.KEY_VERSION);
						// Example: server "1.3" against stored "1.2" sets upToDate false and opens
						// the dialog. If no version was ever stored, equals(null) is false, so the
						// update is offered.
						if (serverVersion.equals(version)) {

							Toast.makeText(MoreDetailActivity.this,
									"当前版本已是最新版本，无需更新！", Toast.LENGTH_SHORT).show();
							upToDate = true;
						} else {
							upToDate = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null response counts as up to date, so the failure toast shows and the
					// dialog below is skipped.
					upToDate = true;
					Toast.makeText(MoreDetailActivity.this, "服务器连接失败，请检查网络重新尝试！",
							Toast.LENGTH_SHORT).show();
				}
				if(!upToDate){
					// Passes C.DownUrl unchanged, whereas GetDataTask appends os, filePath and id.
					String url = C.DownUrl;
					doNewVersionUpdate(url);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_detail_main);
		instance = this;
		// initData fills the fields that initView renders; setLinstener needs the views found by
		// initView, or a null view would throw.
		initData();
		getData();
		initView();
		setLinstener();
	}

	/**
	 * Recomputes the display label from KEY_ISLOGIN. ExitDataTask calls it again after clearing
	 * preferences, so islogin becomes false and name becomes the logged-out label.
	 */
	private void initData() {
		islogin = IhealthSharePreference.getBooleanData(this, IhealthConfig.KEY_ISLOGIN);
		userid = IhealthSharePreference.getStringData(this, IhealthConfig.KEY_UID);
		phone = IhealthSharePreference.getStringData(this, IhealthConfig.KEY_PHONE);
		switchOn = IhealthSharePreference.getBooleanData(this, IhealthConfig.KEY_RESERVEMESSAGE);
		if (islogin)
			name = "注销登录";
		else
			name = "未登录";
	}

	private void initView() {
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		checkImage = (ImageView) findViewById(R.id.checkimage);
		changepw = (RelativeLayout) findViewById(R.id.changepw);
		feeback = (RelativeLayout) findViewById(R.id.feeback);
		account = (RelativeLayout) findViewById(R.id.account);
		about = (RelativeLayout) findViewById(R.id.about);
		update = (RelativeLayout) findViewById(R.id.update);
		username = (TextView) findViewById(R.id.username);
		username.setText(name);
		phoneTextview = (TextView) findViewById(R.id.phone);
		// The phone number is only shown to a logged-in user; otherwise the view takes no space.
		if (islogin) {
			phoneTextview.setVisibility(View.VISIBLE);
			phoneTextview.setText(phone);
		}else {
			phoneTextview.setVisibility(View.GONE);
		}
		if (switchOn) {
			checkImage.setBackgroundResource(R.drawable.setting_on);
		} else {
			checkImage.setBackgroundResource(R.drawable.setting_off);
		}

	}

	private void getData() {

	}

	private void setLinstener() {
		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("more", "back");
				Intent intent = new Intent();
				// Returns RESULT_OK with an empty intent; the transition is applied after finish
				// so it animates this exit.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		checkImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Persists the new state first, then swaps the drawable, stops or starts the push
				// helper's service, and flips receiveFlag and switchOn so the next tap reverses
				// it. No server call is made here.
				if (switchOn) {
					IhealthSharePreference.putBooleanData(MoreDetailActivity.this,
							IhealthConfig.KEY_RESERVEMESSAGE, false);
					checkImage.setBackgroundResource(R.drawable.setting_off);
					BaiduPushUtil.stopService(MoreDetailActivity.this);
					receiveFlag = false;
					switchOn = false;
				} else {
					IhealthSharePreference.putBooleanData(MoreDetailActivity.this,
							IhealthConfig.KEY_RESERVEMESSAGE, true);
					checkImage.setBackgroundResource(R.drawable.setting_on);
					BaiduPushUtil.startService(MoreDetailActivity.this);
					receiveFlag = true;
					switchOn = true;
				}
			}
		});
		changepw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Password change opens only when logged in; otherwise a not-logged-in toast is
				// shown.
				if (islogin) {
					Intent intent = new Intent(MoreDetailActivity.this,
							ChangePasswordActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);

				} else {
					Toast.makeText(MoreDetailActivity.this, "您还未登录", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		feeback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreDetailActivity.this,
						FeebackActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no else branch, so tapping the account row while logged out does
				// nothing.
				if (islogin) {
					// Dialog width is the screen width minus 50 pixels, e.g. 1080 gives 1030.
					int w = getResources().getDisplayMetrics().widthPixels - 50;
					LayoutInflater inflater = LayoutInflater
							.from(MoreDetailActivity.this);
					View view = inflater.inflate(R.layout.dialog_main, null);
					TextView titleview = (TextView) view
							.findViewById(R.id.dialog_title);
					TextView contentview = (TextView) view
							.findViewById(R.id.dialog_content);
					Button cancelbtn = (Button) view
							.findViewById(R.id.dialog_cancel);
					Button surebtn = (Button) view.findViewById(R.id.dialog_sure);
					titleview.setText("退出");
					contentview.setText("您确定退出当前账号？");
					final Dialog dialog = new Dialog(MoreDetailActivity.this);
					dialog.setContentView(view);
					Window dialogWindow = dialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					dialogWindow.setGravity(Gravity.CENTER);
					dialogWindow
							.setBackgroundDrawableResource(android.R.color.transparent);
					lp.width = w;
					dialogWindow.setAttributes(lp);
					dialog.show();
					cancelbtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					surebtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The confirm dialog closes before ExitDataTask runs the server logout
							// and then clears local login data.
							dialog.dismiss();
							ExitDataTask dataTask = new ExitDataTask();
							dataTask.execute();
						}
					});
				}
			}
		});

		about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreDetailActivity.this,
						AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
	}

	/**
	 * 更新检测
	 */
	private boolean checkUpdate() {
		
		// execute returns at once, so the value returned is upToDate as it stood before this check
		// (true if none has finished); the real outcome is shown from onPostExecute.
		GetDataTask dataTask = new GetDataTask();
		dataTask.execute();
		return upToDate;
	}

	/**
	 * 提示发现新版本，确认后启动下载服务
	 * 
	 * @param url
	 */
	public void doNewVersionUpdate(final String url) {

		// The positive button starts DownloadUpdateService with extras "url" and "v"; "v" is
		// whatever webVersion GetDataTask last stored, possibly null.
		Dialog dialog = new AlertDialog.Builder(this).setTitle("检查更新")
				.setMessage("发现新版本，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(MoreDetailActivity.this,
								DownloadUpdateService.class);
						intent.putExtra("url", url);
						intent.putExtra("v", webVersion);
						startService(intent);

					}
				}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.cancel();
					}
				}).create();// 创建
		
		dialog.show();

	}

	/**
	 * Opens LoginActivity, then finishes this screen with the reverse slide.
	 */
	private void outActivity() {
		Intent inte = new Intent();
		inte.setClass(this, LoginActivity.class);
		startActivity(inte);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first KEY_BACK event (repeat count 0) finishes the screen; held-key repeats are
		// ignored. false is returned in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return false;

	}

	/**
	 * 获取服务器最新版本
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		private String url = "";
		private Dialog mDialog;
		

		@Override
		protected void onPostExecute(Void result) {
			String version = IhealthSharePreference.getStringData(
					MoreDetailActivity.this, IhealthConfig.KEY_VERSION);
			// Null or empty webVersion means the request failed or success was not "true", which
			// is reported as a network error.
			if (webVersion != null && !"".equals(webVersion)) {
				if (webVersion.equals(version)) {
					upToDate = true;
				} else {
					upToDate = false;
				}
				if (!upToDate) {
					// Example: webPath "a/b.apk" and id "7" give C.DownUrl +
					// "os=0&filePath=a/b.apk&id=7".
					String url = C.DownUrl + "os=0&filePath="
							+ webPath + "&id=" + webVersionId;
					doNewVersionUpdate(url);
				} else {
					Toast.makeText(MoreDetailActivity.this, "当前版本已是最新版本，无需更新！",
							Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(MoreDetailActivity.this, "网络错误，请检查您的网络连接！",
						Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Parameter parameter = new Parameter();
			// Version lookups send os "0".
			parameter.setOs("0");
			url = HttpHelper.getUrl(IhealthConfig.METHOD_VERSION,
					C.Url,
					parameter);
			try {

				String jsonString = HttpHelper.getWebData(url);
				JSONObject jsonObject = new JSONObject(jsonString);
				// Only a string "true" matches; a JSON boolean true is a Boolean and fails this
				// equals, so the fields stay unset.
				if ("true".equals(jsonObject.get("success"))) {
					
					// "rows" is parsed as an array and only element 0 is read; an empty array
					// throws, which the catch below absorbs.
					JSONArray jsonArray = new JSONArray(jsonObject.getString("rows"));
					webVersion = jsonArray.getJSONObject(0).getString("version");
					webVersionId = jsonArray.getJSONObject(0).getString("id");
					webPath = jsonArray.getJSONObject(0).getString("filePath");
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * 退出登录
	 */
	private class ExitDataTask extends AsyncTask<Void, Void, Void> {

		private String url = "";
		private Dialog mDialog;

		@Override
		protected void onPostExecute(Void result) {
			// Login flags and both ids are cleared whatever the server answered, so logout always
			// completes locally.
			IhealthSharePreference.putBooleanData(
					MoreDetailActivity.this, IhealthConfig.KEY_ISLOGIN, false);
			IhealthSharePreference.putBooleanData(
					MoreDetailActivity.this, IhealthConfig.KEY_ISAUTOLOGIN, false);
			IhealthSharePreference.putBooleanData(
					MoreDetailActivity.this, IhealthConfig.KEY_ISREMBER, false);
			IhealthSharePreference.putStringData(MoreDetailActivity.this,
					IhealthConfig.KEY_UID, "");
			IhealthSharePreference.putStringData(MoreDetailActivity.this,
					IhealthConfig.KEY_USERID, "");
			// Re-reading preferences here yields the logged-out label set on username.
			initData();
			username.setText(name);
			phoneTextview.setVisibility(View.GONE);
			outActivity();
			// Also closes the activity held in IhealthActivity.instance, which must be non-null at
			// this point.
			IhealthActivity.instance.finish();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Parameter parameter = new Parameter();
			parameter.setUserId(userid);
			url = HttpHelper.getUrl(IhealthConfig.METHOD_EXIT,
					C.Url,
					parameter);
			// A failed request is only logged; onPostExecute still runs and logs the user out.
			try {

				String jsonString = HttpHelper.getWebData(url);
				JSONObject jsonObject = new JSONObject(jsonString);
				jsonObject.get("success");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * 按推送开关状态请求服务器
	 */
	private class StopBaiduTask extends AsyncTask<Void, Void, Void> {

		private String url = "";
		private Dialog mDialog;

		@Override
		protected void onPostExecute(Void result) {
			if (upToDate) {
				Toast.makeText(MoreDetailActivity.this, "网络错误，请检查您的网络连接！",
						Toast.LENGTH_SHORT).show();

			} else {
				
				Toast.makeText(MoreDetailActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT)
						.show();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Parameter parameter = new Parameter();
			parameter.setUserId(userid);
			// receiveFlag, set by the toggle listener, picks the os value sent with the userId.
			if(receiveFlag){
				parameter.setOs("0");
			}else {
				parameter.setOs("1");
			}
			// Calls the METHOD_VERSION endpoint with userId and os.
			url = HttpHelper.getUrl(IhealthConfig.METHOD_VERSION,
					C.Url,
					parameter);
			try {

				String jsonString = HttpHelper.getWebData(url);
				JSONObject jsonObject = new JSONObject(jsonString);
				// Writes the shared upToDate field from the success flag, which onPostExecute then
				// reads on the UI thread.
				if ("true".equals(jsonObject.get("success"))) {

					upToDate = true;
				} else {
					upToDate = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
