/*
 * Shows the splash screen, reads the launch flags from preferences, then asks the server in the
 * background for the newest app version. If the server reports a version that differs from the one
 * stored locally, a dialog that cannot be cancelled offers to start the download service.
 * Declining the update, a matching version, or a failed or empty reply all lead to turnIn. After
 * three seconds turnIn opens the welcome screen on first run, the main screen when already logged
 * in, or the login screen; if the auto-login flag is set it runs a background login instead. The
 * version fields are written on the worker thread in doInBackground and read later on the UI
 * thread in onPostExecute.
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
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaltavex.v2.android.base.C;
import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;
import com.zaltavex.v2.android.entity.Parameter;
import com.zaltavex.v2.android.service.DownloadUpdateService;
import com.zaltavex.v2.android.util.BaiduPushUtil;
import com.zaltavex.v2.android.util.Code;
import com.zaltavex.v2.android.util.HttpHelper;
import com.zaltavex.v2.android.util.MTAUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity{
	
	/**
	 * True once the welcome screen has set KEY_NOFIRST; false sends turnIn to WelcomeActivity.
	 */
	private boolean noFirst=false;
	/**
	 * Set by GetDataTask.onPostExecute after the server reply is compared.
	 */
	private boolean upToDate=true;
	
	/**
	 * Holds the update dialog once doNewVersionUpdate builds it; it stays null when no update is
	 * offered.
	 */
	private Dialog dialog;
	/**
	 * Version, id and file path from the first row of the version reply; webVersion stays null
	 * when the request or parsing fails.
	 */
	private String webVersion;
	private String s;
	private String webVersionId;
	private String webPath;
	
	/**
	 * Both login flags are read in initData before the version check starts, so turnIn sees values
	 * that were fixed at launch.
	 */
	private boolean isautologin=false;
	private boolean islogin=false;
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// initData must run before setData, because the background check can reach turnIn, which
		// branches on the flags that initData loads.
		this.setContentView(R.layout.splash);
		initData();
	    setData() ;
	}
	
	//处理转入
		private void turnIn(){
			// The Handler is created on the UI thread, so the delayed run executes there and may
			// start activities and dismiss the dialog.
			new Handler().postDelayed(new Runnable() {
				//3秒之后转入
				public void run() {
					
					// Routing order: first run goes to welcome; otherwise an existing login goes
					// to the main screen, the auto-login flag triggers LoginTask, and anything
					// else goes to login.
					if(noFirst){//不是第一次进入
						if(islogin){//已经登录了
							Intent inte=new Intent();
							inte.setClass(SplashActivity.this, IhealthActivity.class);
							Bundle b=new Bundle();
							// The main screen receives the user id stored under KEY_UID, which
							// LoginTask writes after a successful login.
							b.putString("userid", IhealthSharePreference.getStringData(SplashActivity.this, IhealthConfig.KEY_UID));
							inte.putExtras(b);
							startActivity(inte);
							finish();
							SplashActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						}else{
							if(isautologin){//自动登录
								// The screen stays open here; LoginTask.onPostExecute performs the
								// navigation and calls finish.
								onLogin();
							}else{
								// The dialog is only non-null when the update prompt was shown and
								// then declined.
								if(dialog!=null){
									dialog.dismiss();
								}
								startActivity(new Intent(SplashActivity.this, LoginActivity.class));
								finish();
								SplashActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
							}
						}
					}else{//第一次进入
						if(dialog!=null){
							dialog.dismiss();
						}
						startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
						finish();
						SplashActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
					
				}
			}, 3000);
		}
		
		private void initData(){
			//获取数据,确定进入的页面
			 noFirst=IhealthSharePreference.getBooleanData(this, IhealthConfig.KEY_NOFIRST);
			
			 //预设科室、诊断信息和当前版本号
			 IhealthSharePreference.putStringData(this, IhealthConfig.KEY_DEAPTERMEN, "普外二科");
			 IhealthSharePreference.putStringData(this, IhealthConfig.KEY_DIAGANOSIS, "无诊断信息");
			 IhealthSharePreference.putStringData(this, IhealthConfig.KEY_VERSION, "2.0.1.13");
			 
			//自动登陆标识
			isautologin=IhealthSharePreference.getBooleanData(this, IhealthConfig.KEY_ISAUTOLOGIN);
			islogin=IhealthSharePreference.getBooleanData(this, IhealthConfig.KEY_ISLOGIN);
			
			Log.i("SplashActivity", "nofirst  "+noFirst);
		}
		
		/**
		 * 设置启动页面的数据
		 */
		private void setData() {
			// The check runs asynchronously, so all navigation happens later from GetDataTask or
			// from the dialog buttons.
			checkUpdate();
			
		}
		private boolean checkUpdate() {
		   	GetDataTask getDataTask = new GetDataTask();
		   	getDataTask.execute();
			// Returns the field before the task has finished, so the value reflects the state
			// before this check.
			return upToDate;
		}
		
		private class GetDataTask extends AsyncTask<Void, Void, Void> {
			private String url = "";
			private Dialog mDialog = null;
			@Override
			protected void onPostExecute(Void result) {
				String version = IhealthSharePreference.getStringData(SplashActivity.this, IhealthConfig.KEY_VERSION);
				// A null or empty webVersion means the server gave no usable answer, and startup
				// continues as if the app were current.
				if (webVersion != null && !"".equals(webVersion)) {
					if (webVersion.equals(version)) {
						upToDate = true;
					} else {
						upToDate = false;
					}
					if (!upToDate) {
						// Example: with webPath "a.apk" and webVersionId "7", the URL is C.DownUrl
						// followed by "os=0&filePath=a.apk&id=7".
						String url=C.DownUrl + "os=0&filePath="+webPath+"&id=" + webVersionId;
						doNewVersionUpdate(url);
					}else{
						turnIn();
					}
				}else{
					turnIn();
				}
				super.onPostExecute(result);
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				Parameter param = new Parameter();
				param.setOs("0");
				url = HttpHelper.getUrl(IhealthConfig.METHOD_VERSION, C.Url, param);
				try {
					String jsonString = HttpHelper.getWebData(url);
					JSONObject jsonObject = new JSONObject(jsonString);
					// get returns the raw JSON value, so only a string "true" passes. Any other
					// value, a missing row or a network error leaves the version fields unset, and
					// the exception is only printed.
					if("true".equals(jsonObject.get("success"))){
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
		 * 进行更新操作
		 */
		public void doNewVersionUpdate(final String url) {
			// Choosing "update" starts the service but does not navigate, so the splash screen
			// remains. Choosing "not now" resumes the normal route through turnIn.
			dialog= new AlertDialog.Builder(SplashActivity.this).setTitle("检查更新").setMessage("发现新版本，是否更新？")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(SplashActivity.this, DownloadUpdateService.class);
							intent.putExtra("url", url);
							intent.putExtra("v", webVersion);
							SplashActivity.this.startService(intent);
						}
					})
					.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
							turnIn();
						}
					})
					.setCancelable(false)
						.create();
			dialog.show();
		}
		
		class LoginTask extends AsyncTask<String, Void, String> {
			private String url = "";

			@Override
			protected void onPostExecute(String result) {
				// doInBackground returns null when any exception occurs, so a network failure is
				// handled here as an empty result, and the user is sent to the login screen.
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(SplashActivity.this, "网络错误，请检查您的网络连接！",
							Toast.LENGTH_SHORT).show();
					if(dialog!=null){
						dialog.dismiss();
					}
					startActivity(new Intent(SplashActivity.this, LoginActivity.class));
					finish();
					SplashActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				} else {
					JSONObject jsonObject = null;
					JSONArray jsonArray = null;
					try {
						jsonObject = new JSONObject(result);
						String success = jsonObject.getString("success");
						if ("true".equals(success)) {
							Toast.makeText(SplashActivity.this, "登录成功！",
									Toast.LENGTH_SHORT).show();
							// The first row's userId is saved under both KEY_USERID and KEY_UID.
							// KEY_ISLOGIN is set so that the next launch takes the logged-in
							// branch of turnIn.
							jsonArray = new JSONArray(jsonObject.getString("rows"));
							String uid = jsonArray.getJSONObject(0).getString("userId");
							String pwd=IhealthSharePreference.getStringData(SplashActivity.this, IhealthConfig.KEY_PASSWORD);
							 MTAUtil mta = new MTAUtil(SplashActivity.this);
							 mta.onSendEvent(1);
							 mta.onSendLoginAndDownLoadEvent(uid,0);
							 
							IhealthSharePreference.putStringData(SplashActivity.this, IhealthConfig.KEY_USERID, uid);
							IhealthSharePreference.putStringData(SplashActivity.this, IhealthConfig.KEY_PASSWORD, pwd);
							
							//保存一份id
							IhealthSharePreference.putStringData(SplashActivity.this, IhealthConfig.KEY_UID, uid);
							IhealthSharePreference.putBooleanData(SplashActivity.this, IhealthConfig.KEY_ISLOGIN, true);
							Intent inte=new Intent();
							inte.setClass(SplashActivity.this, IhealthActivity.class);
							Bundle b=new Bundle();
							b.putString("userid", IhealthSharePreference.getStringData(SplashActivity.this, IhealthConfig.KEY_UID));
							inte.putExtras(b);
							startActivity(inte);
							finish();
							SplashActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
							return;
						}else{
							Toast.makeText(SplashActivity.this, "用户名或密码错误！",
									Toast.LENGTH_SHORT).show();
							
							startActivity(new Intent(SplashActivity.this, LoginActivity.class));
							finish();
							SplashActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						}
					} catch (JSONException e) {
						Toast.makeText(SplashActivity.this, "用户名或密码错误！",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						
						startActivity(new Intent(SplashActivity.this, LoginActivity.class));
						finish();
						SplashActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String msg = null;
				String mobile="";
				String password="";
				try {
					 // The credentials come from preferences, not from the task arguments, so the
					 // argument passed by onLogin is not used.
					 mobile=IhealthSharePreference.getStringData(SplashActivity.this, IhealthConfig.KEY_PHONE);
					 password=IhealthSharePreference.getStringData(SplashActivity.this, IhealthConfig.KEY_PASSWORD);
				
				Parameter p = new Parameter();
				p.setUserName(mobile);
				// The stored password is passed through Code.md5 before it goes into the login
				// URL.
				p.setPassword(Code.md5(password));
				p.setYtsid(BaiduPushUtil.getUserId(SplashActivity.this));
				p.setChannelId(BaiduPushUtil.getChannelId(SplashActivity.this));
				
				url = HttpHelper.getUrl(IhealthConfig.METHOD_LOGIN, C.Url, p);
			
				msg = HttpHelper.getWebData(url);
				} catch (Exception e) {}
				return msg;
			}
		}
		

		public Boolean onLogin() {
			Log.i("onLogin---->", "onLogin");
			new LoginTask().execute("1");
			return true;
		}
}
