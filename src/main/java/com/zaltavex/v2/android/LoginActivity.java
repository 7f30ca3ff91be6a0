/*
 * Runs the phone-and-password login screen. onCreate reads the optional "register" and "phone"
 * extras, fills the fields and checkboxes from shared preferences, and then attaches the
 * listeners. A valid login click stores the trimmed input in login_name and login_pw, which
 * LoginTask then reads. LoginTask builds the request in the background. On the UI thread it parses
 * the JSON reply, saves the user id and credentials, and opens IhealthActivity.
 */
package com.zaltavex.v2.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavex.v2.android.base.C;
import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;
import com.zaltavex.v2.android.entity.Parameter;
import com.zaltavex.v2.android.util.BaiduPushUtil;
import com.zaltavex.v2.android.util.Code;
import com.zaltavex.v2.android.util.HttpHelper;
import com.zaltavex.v2.android.util.MTAUtil;
import com.zaltavex.v2.android.util.MyActivity;
import com.zaltavex.v2.android.util.ToolUtil;
import com.zaltavex.v2.android.util.ViewUtil;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 *
 */
public class LoginActivity extends MyActivity {
	
	/** 控制界面 **/
	private EditText username;
	private EditText passwd;
	private Button login;
	private TextView register;
	private TextView forget;
	private CheckBox rememberbox;
	private CheckBox autologinbox;
	/**
	 * Set by the first back press, and never reset afterwards.
	 */
	private Boolean flag = false;
	
	/** 登录所用到的参数 **/
	private String login_name;
	private String login_pw;
	/**
	 * Read only when registerflag is true.
	 */
	private String mphone;

	/** 收键盘用的 **/
	private InputMethodManager imm;
	/**
	 * True when the activity was started with a true "register" extra. It makes the screen prefill
	 * that phone and leave the password blank.
	 */
	private boolean registerflag = false;
	
	/**
	 * Holds the most recently created instance, reassigned in each onCreate.
	 */
	public static LoginActivity instance;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		instance=this;
		
		// 是否要注册
		initData();
		// This order is required: initView reads registerflag and mphone set by initData, and
		// setLinstener uses the views found by initView.
		initView();
		setLinstener();
		// 初始化百度推送
		BaiduPushUtil.startService( this);
		IhealthSharePreference.putBooleanData(this , IhealthConfig.KEY_RESERVEMESSAGE, true);
	}

	private void initData() {
		// With no extras, mphone stays null, but it is only read when registerflag is true.
		if (this.getIntent().getExtras() != null) {
			registerflag = this.getIntent().getExtras().getBoolean("register");
			mphone = this.getIntent().getExtras().getString("phone");
		} else {
			registerflag = false;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		username = (EditText) findViewById(R.id.username);
		passwd = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		register = (TextView) findViewById(R.id.register);
		forget = (TextView) findViewById(R.id.forgetpwd);
		rememberbox = (CheckBox) findViewById(R.id.rememberpw);
		autologinbox = (CheckBox) findViewById(R.id.autologin);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 判断是否记住密码，否的话是空的
		if (IhealthSharePreference.getBooleanData(this, IhealthConfig.KEY_ISREMBER)) {
			rememberbox.setChecked(true);
			// 如果记住密码，自动填出登录名密码
			if (registerflag) {
				username.setText(mphone);
				passwd.setText("");
			} else {
				username.setText(IhealthSharePreference.getStringData(this, IhealthConfig.KEY_PHONE));
				passwd.setText(IhealthSharePreference.getStringData(this, IhealthConfig.KEY_PASSWORD));
			}
		} else if (registerflag) {
			username.setText(mphone);
			passwd.setText("");
		}
		// 如果自动登录，也选择记住密码
		if (IhealthSharePreference.getBooleanData(this, IhealthConfig.KEY_ISAUTOLOGIN)) {
			// The listeners are attached later in setLinstener, so these setChecked calls write no
			// preferences.
			autologinbox.setChecked(true);
			rememberbox.setChecked(true);
		}
	}

	/**
	 * 设置监听器内容
	 */
	private void setLinstener() {

		/** 设置最大的登录名数字是11 **/
		limitMaxLenght(username, 11);

		// 对记住密码设置监听器
		rememberbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes KEY_ISREMBER at once on every toggle.
				if (isChecked) {
					IhealthSharePreference.putBooleanData(LoginActivity.this, IhealthConfig.KEY_ISREMBER, true);
				} else {
					IhealthSharePreference.putBooleanData(LoginActivity.this, IhealthConfig.KEY_ISREMBER, false);
				}
			}
		});

		// 自动登录监听器
		autologinbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// This also fires the remember listener, which sets KEY_ISREMBER to true.
					// Unchecking auto-login leaves remember as it is.
					rememberbox.setChecked(true);
					IhealthSharePreference.putBooleanData(LoginActivity.this, IhealthConfig.KEY_ISAUTOLOGIN, true);
				} else {
					IhealthSharePreference.putBooleanData(LoginActivity.this, IhealthConfig.KEY_ISAUTOLOGIN, false);
				}
			}
		});

		// 登录监听事件
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// These are kept in fields because LoginTask reads them on its background thread.
				login_name = username.getText().toString().trim();
				login_pw = passwd.getText().toString().trim();

				// 记住密码与自动登录的数据存储
				if (autologinbox.isChecked()) {
					IhealthSharePreference.putBooleanData(LoginActivity.this, IhealthConfig.KEY_ISAUTOLOGIN, true);
				} else {
					IhealthSharePreference.putBooleanData(LoginActivity.this, IhealthConfig.KEY_ISAUTOLOGIN, false);
				}
				if (rememberbox.isChecked()) {
					IhealthSharePreference.putBooleanData(LoginActivity.this, IhealthConfig.KEY_ISREMBER, true);
				} else {
					IhealthSharePreference.putBooleanData(LoginActivity.this, IhealthConfig.KEY_ISREMBER, false);
				}
				imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(passwd.getWindowToken(), 0);
				// The checks run in order: empty name, fewer than 11 characters, checkMobile
				// failure, empty password, then Chinese characters in the password. The first
				// failure shows a toast and stops. For example, "1380013" (7 characters) stops at
				// the length check, and only input passing every check starts LoginTask.
				if ("".equals(login_name)) {
					Toast.makeText(LoginActivity.this, "请输入您的手机号！", Toast.LENGTH_SHORT).show();
				} else if (login_name.length() < 11) {
					Toast.makeText(LoginActivity.this, "请输入正确的11位手机号！", Toast.LENGTH_SHORT).show();
				} else if (!ToolUtil.checkMobile(login_name)) {
					Toast.makeText(LoginActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				} else if ("".equals(login_pw)) {
					Toast.makeText(LoginActivity.this, "请输入您的密码！", Toast.LENGTH_SHORT).show();
				} else if (ToolUtil.checkChinese(login_pw)) {
					Toast.makeText(LoginActivity.this, "请您输入非中文字符的密码！", Toast.LENGTH_SHORT).show();
				} else {
					new LoginTask().execute("1");
				}
			}
		});

		/** 注册监听事件 **/
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent inte = new Intent();
				inte.setClass(LoginActivity.this, RegisterActivity.class);
				// This screen is not finished, so going back from registration returns here.
				startActivity(inte);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		/** 忘记密码事件 **/
		forget.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent inte = new Intent();
				inte.setClass(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(inte);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only non-repeated presses count. The first press warns and sets flag, and any later
		// press ends the process.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (flag) {
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				Toast.makeText(LoginActivity.this, "再按一次将退出程序", Toast.LENGTH_SHORT).show();
				flag = true;
			}
		}
		return false;
	}


	/**
	 * 登录用户信息异步加载
	 * 
	 * */
	class LoginTask extends AsyncTask<String, Void, String> {

		/**
		 * Created in onPreExecute on the UI thread and dismissed in every branch of onPostExecute.
		 */
		private Dialog mDialog;
		private String url = "";

		@Override
		protected void onPreExecute() {
			mDialog = ViewUtil.showWaitingView(LoginActivity.this, "正在登录...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String webData = null;
			try {
				Parameter parameter=new Parameter();
				// The name is URL-encoded as UTF-8, and the password is sent as the result of
				// Code.md5. The push user id and channel id are also included.
				parameter.setUserName(URLEncoder.encode(login_name,"utf-8"));
				parameter.setPassword(Code.md5(login_pw));
				parameter.setYtsid(BaiduPushUtil.getUserId(LoginActivity.this));
				parameter.setChannelId( BaiduPushUtil.getChannelId(LoginActivity.this));
				url = HttpHelper.getUrl(IhealthConfig.METHOD_LOGIN, C.Url, parameter);
				webData=HttpHelper.getWebData(url);
			} catch (Exception e) {

			}
			// This is null if any step above threw, and onPostExecute then reports a network
			// error.
			return webData;
		}

		@Override
		protected void onPostExecute(String result) {
			// TextUtils.isEmpty treats both null and "" as empty.
			if (TextUtils.isEmpty(result)) {
				if (mDialog != null)
					mDialog.dismiss();
				Toast.makeText(LoginActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject success = new JSONObject(result);
					// org.json's getString turns a non-string value into text, so both true and
					// "true" pass here.
					if ("true".equals(success.getString("success"))) {
						/** 登录成功 **/
						Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
						// The "rows" value is parsed as a JSON array, and userId is taken from its
						// first element. For example, {"success":"true","rows":[{"userId":"42"}]}
						// gives uid "42". Missing rows or an empty array throws a JSONException.
						String uid=new JSONArray(success.getString("rows")).getJSONObject(0).getString("userId");
						Log.i("LoginActivity","uid:"+uid);
						// The same uid is saved under both KEY_USERID and KEY_UID. The password is
						// saved whatever the checkboxes say.
						IhealthSharePreference.putStringData(LoginActivity.this, IhealthConfig.KEY_USERID,uid);
						IhealthSharePreference.putStringData(LoginActivity.this, IhealthConfig.KEY_PASSWORD,login_pw);
						IhealthSharePreference.putStringData(LoginActivity.this, IhealthConfig.KEY_UID,uid);
						/** 如果自动登录设为下次自动登录选项 **/
						if (autologinbox.isChecked()) {
							IhealthSharePreference.putStringData(LoginActivity.this, IhealthConfig.KEY_PHONE, login_name);
							IhealthSharePreference.putStringData(LoginActivity.this, IhealthConfig.KEY_PASSWORD, login_pw);
						}
						/** 如果记住密码，保存设置 **/
						if (rememberbox.isChecked()) {
							IhealthSharePreference.putStringData(LoginActivity.this, IhealthConfig.KEY_PHONE, login_name);
							IhealthSharePreference.putStringData(LoginActivity.this, IhealthConfig.KEY_PASSWORD, login_pw);
						}
						// This reads the flag that the click handler wrote from rememberbox.
						if (IhealthSharePreference.getBooleanData(LoginActivity.this, IhealthConfig.KEY_ISREMBER)) {
							IhealthSharePreference.putStringData(LoginActivity.this, IhealthConfig.KEY_PHONE, login_name);
							IhealthSharePreference.putStringData(LoginActivity.this, IhealthConfig.KEY_PASSWORD, login_pw);
						}

						MTAUtil mtaUtil = new MTAUtil(LoginActivity.this);
						mtaUtil.onSendEvent(1);
						// Sends analytics events for the login using the new uid.
						mtaUtil.onSendLoginAndDownLoadEvent(uid,0);// 发送登录事件

						/** 控制变量，之后不需要登录 */
						IhealthSharePreference.putBooleanData(LoginActivity.this, IhealthConfig.KEY_ISLOGIN, true);
						if (mDialog != null)
							mDialog.dismiss();

						Intent inte = new Intent();
						inte.setClass(LoginActivity.this, IhealthActivity.class);
						startActivity(inte);
						// Finishing here means back from IhealthActivity does not return to login.
						finish();
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					} else {
						// 不成功
						if (mDialog != null)
							mDialog.dismiss();
						// The server's "message" text is shown. If that key is missing, getString
						// throws and the generic toast below is shown instead.
						Toast.makeText(LoginActivity.this, success.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Reached on a malformed body or a missing "success", "rows" or "userId".
					if (mDialog != null)
						mDialog.dismiss();
					Toast.makeText(LoginActivity.this, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	}
}
