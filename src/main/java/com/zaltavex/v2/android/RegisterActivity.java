/*
 * Drives sign-up by phone number: the user asks for a verification code, enters a password twice,
 * and after a successful registration the screen logs in on its own and opens IhealthActivity.
 * Input is checked on the UI thread. Each of three AsyncTask subclasses then builds a request URL
 * with HttpHelper.getUrl from a Parameter and reads the reply as JSON. Registration copies the
 * phone and password into the mobileNum and password fields, and LoginTask later reads them, so
 * LoginTask depends on checkInputAndRegister having run first. Failures show a Toast, and every
 * login outcome leaves this screen.
 */
package com.zaltavex.v2.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.zaltavex.v2.android.util.YzmDjs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends MyActivity {
	
	private static final String TAG = "RegisterActivity";
	private Button btnRegister = null;
	private Button btnFsYzm = null;
	private RelativeLayout btnBack = null;
	private EditText etxMobileNum = null;
	private EditText etxPassword = null;
	private EditText etxConfirmPassword = null;
	private EditText etxYanzhengma = null;
	/**
	 * Set only when every check in checkInputAndRegister passes, just before registration starts.
	 * LoginTask reads these instead of the EditTexts, so editing the form after that point does
	 * not change the login attempt.
	 */
	private String mobileNum;
	private String password;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_main);
		initView();
		setListener();
		
	}


	/**
	 * Must run before setListener, which dereferences every view field set here.
	 */
	private void initView() {
		etxMobileNum = (EditText)findViewById(R.id.mobileNum);
		etxPassword = (EditText)findViewById(R.id.password);
		etxConfirmPassword = (EditText)findViewById(R.id.confirmPassword);
		etxYanzhengma = (EditText)findViewById(R.id.yanzhengma);
		btnBack = (RelativeLayout)findViewById(R.id.backlayout);
		btnFsYzm = (Button)findViewById(R.id.btn_fasongYanzhengma);
		btnRegister = (Button)findViewById(R.id.regBtn);
	}
	

	private void setListener() {
		//注册按钮监听
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkInputAndRegister();
			}
		});
		//请求验证码
		btnFsYzm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				receiveYanzhengma(etxMobileNum.getText().toString());
			}
		});
		//里面的返回按钮
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK,intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		//手机号编辑验证
		etxMobileNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Checks only when the phone field loses focus. An empty entry or one shorter than 11
			// characters gets the length message; a long enough one that ToolUtil.checkMobile
			// rejects gets the format message.
			public void onFocusChange(View v, boolean hasFocus) {
				String phone = ((EditText)v).getText().toString().trim();//手机号
				if(!hasFocus){
					if(!TextUtils.isEmpty(phone)&&phone.length()>=11){
						if(!ToolUtil.checkMobile(phone)){
							Toast.makeText(getApplicationContext(), "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), "请输入不小于11位的手机号！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		limitMaxLenght(etxMobileNum, 11);
		limitMaxLenght(etxYanzhengma, 6);
		// The 15 used for both password fields is the same upper bound that checkInputAndRegister
		// enforces on the password.
		limitMaxLenght(etxPassword, 15);
		limitMaxLenght(etxConfirmPassword, 15);
	}

	/**
	 * 注册按钮响应事件，校验输入后发送注册信息到服务器
	 */
	private void checkInputAndRegister() {
		// Passwords are not trimmed, while phone and code are, so spaces around a password count
		// toward its 6 to 15 length and must match in both fields.
		String mima = etxPassword.getText().toString();
		String qrmima = etxConfirmPassword.getText().toString();
		String phone = etxMobileNum.getText().toString().trim();//手机号
		// The checks below run in a fixed order and stop at the first failure with a Toast: phone
		// length at least 11, phone format, code at least 6 characters, password present, password
		// length 6 to 15, no Chinese in the password, confirmation present and non-Chinese, then
		// both equal. For example, a valid phone with code 12345 stops at the code check even if
		// the passwords differ.
		String yzm = etxYanzhengma.getText().toString().trim();//验证码
		//判断手机号
		if(!TextUtils.isEmpty(phone)&&phone.length()>=11){
			//判断手机号是否满足规则
			if(!ToolUtil.checkMobile(phone)){
				//验证手机号码格式
				Toast.makeText(getApplicationContext(), "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(yzm)||yzm.length()<6){
				//验证码不能为空
				Toast.makeText(getApplicationContext(), "请输入6位验证码", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(mima)){
				Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
			}else if(mima.length()<6||mima.length()>15){
				Toast.makeText(getApplicationContext(), "密码长度应在6位到15位之间", Toast.LENGTH_SHORT).show();
			} else if (ToolUtil.checkChinese(mima)) {
				Toast.makeText(this, "请输入非中文字符的密码！", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(qrmima)){
				Toast.makeText(getApplicationContext(), "请再次输入密码", Toast.LENGTH_SHORT).show();
			} else if (ToolUtil.checkChinese(qrmima)) {
				Toast.makeText(this, "请输入非中文字符的密码！", Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.equals(mima, qrmima)) {
				Toast.makeText(getApplicationContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			}else {
				//发送注册信息到服务器
				Parameter parameter = new Parameter();
				parameter.setMobile(phone);
				// Only the Code.md5 result is sent, but the typed text is kept in the password
				// field; LoginTask passes that text through Code.md5 itself.
				parameter.setPassword(Code.md5(mima));
				// The phone number doubles as the user name, and LoginTask logs in with the same
				// value.
				parameter.setUserName(phone);
				parameter.setYzm(yzm);
				// The push user id and channel id from BaiduPushUtil go with both the register and
				// the login request.
				parameter.setYtsid(BaiduPushUtil.getUserId(this));
				parameter.setChannelId(BaiduPushUtil.getChannelId(this));
				this.mobileNum = phone;
				this.password = mima;
				// The field assignments above must stay before this call, because LoginTask reads
				// them once registration succeeds.
				new SendRegisterData().execute(parameter);
			}
		}else{
			Toast.makeText(getApplicationContext(), "请输入不小于11位的手机号", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求验证码
	 */
	private void receiveYanzhengma(String phone) {
		// Uses the same length and format rules as the focus check. The request carries only the
		// phone and an isFlag of "0".
		if(!TextUtils.isEmpty(phone)&&phone.length()>=11){
			if(!ToolUtil.checkMobile(phone)){
				Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}else{
				Parameter para = new Parameter();
				para.setMobile(phone);
				para.setIsFlag("0");
				new RequestYanzhengma().execute(para);
			}
		}else{
			Toast.makeText(getApplicationContext(), "请输入不小于11位的手机号", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 注册成功后、登录
	 */
	class LoginTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		private String url="";
		@Override
		protected String doInBackground(String... arg0) {

			String strJson = null;
			
			// Any exception while building or fetching is swallowed, which leaves strJson null;
			// onPostExecute treats that like an empty reply.
			try {
				String mobile=mobileNum;
				String pwd=password;
				Parameter para = new Parameter();
				para.setUserName(mobile);
				para.setPassword(Code.md5(pwd));
				para.setYtsid(BaiduPushUtil.getUserId(RegisterActivity.this));
				para.setChannelId(BaiduPushUtil.getChannelId(RegisterActivity.this));
				url=HttpHelper.getUrl(IhealthConfig.METHOD_LOGIN, C.Url, para);
				strJson =HttpHelper.getWebData(url);
			} catch (Exception e) {
			}

			return strJson;
		}

		protected void onPostExecute(String result) {
			// A null or empty reply counts as a network error. This is the only LoginTask branch
			// that calls closeWaitingDialog, and it sends the user to LoginActivity instead of
			// retrying.
			if(TextUtils.isEmpty(result)){
				Toast.makeText(RegisterActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
				closeWaitingDialog();
				Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}else{
				try {
					JSONObject success =new JSONObject(result);
					// Here "success" is read as text and compared to "true", while the other tasks
					// use getBoolean. If the key is missing, a JSONException ends in the catch
					// below.
					if("true".equals(success.getString("success"))){
						Toast.makeText(RegisterActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
						// "rows" is parsed from its string form and only element 0 is used. An
						// empty array throws JSONException, which is handled the same way as a
						// rejected login.
						JSONArray jsarray = new JSONArray(success.getString("rows"));
						JSONObject s = jsarray.getJSONObject(0);
						String uid = s.getString("userId");
						//发统计事件
						MTAUtil mtaUtil = new MTAUtil(RegisterActivity.this);
						mtaUtil.onSendEvent(1);
						mtaUtil.onSendLoginAndDownLoadEvent(uid,0);
						
						// The same userId is written under both KEY_USERID and KEY_UID, and the
						// password is stored as typed. KEY_ISLOGIN set to true marks the session.
						IhealthSharePreference.putStringData(RegisterActivity.this, IhealthConfig.KEY_USERID, uid);
						IhealthSharePreference.putStringData(RegisterActivity.this, IhealthConfig.KEY_PHONE, mobileNum);
						IhealthSharePreference.putStringData(RegisterActivity.this, IhealthConfig.KEY_PASSWORD, password);
						IhealthSharePreference.putStringData(RegisterActivity.this, IhealthConfig.KEY_UID, uid);
						IhealthSharePreference.putBooleanData(RegisterActivity.this, IhealthConfig.KEY_ISLOGIN, true);
							Intent inte = new Intent();
							inte.setClass(RegisterActivity.this, IhealthActivity.class);
							Bundle bundle = new Bundle();
							// Read back under KEY_UID, so this extra equals the uid just written.
							bundle.putString("userid", IhealthSharePreference.getStringData(RegisterActivity.this, IhealthConfig.KEY_UID));
							inte.putExtras(bundle);
							startActivity(inte);
							finish();
							overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}else{
						Toast.makeText(RegisterActivity.this, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
						finish();
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				} catch (JSONException e) {
					Toast.makeText(RegisterActivity.this, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
					finish();
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		}
	}

	/**
	 * 请求获取验证码的异步操作
	 */
	class RequestYanzhengma extends AsyncTask<Parameter, Void, String>{
		@Override
		protected void onPreExecute() {
			showWaitingView("请求发送验证码...");
		}
		
		@Override
		protected String doInBackground(Parameter... params) {
			// params[0] is the Parameter built in receiveYanzhengma, and the full URL is logged.
			String url =  HttpHelper.getUrl(IhealthConfig.METHOD_GETYZM, C.Url, params[0]);
			Log.i(TAG,url);
			String result = HttpHelper.getWebData(url);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				if(TextUtils.isEmpty(result)){
					Toast.makeText(RegisterActivity.this, "网络错误，请检查您的网络连接！",Toast.LENGTH_SHORT).show();
				}else{
					JSONObject resultObj = new JSONObject(result);
					// On success, the send button and the number 60 are passed to YzmDjs. On
					// failure, the server's "message" is shown. A missing key throws into the
					// catch, which reports a network error.
					if(resultObj.getBoolean("success")){
						new YzmDjs(btnFsYzm).start(60);
						Toast.makeText(RegisterActivity.this, "验证码已发送,请注意查收短信", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(RegisterActivity.this, resultObj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(RegisterActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
				Log.e(TAG, "json解析异常");
				e.printStackTrace();
			}finally{
				// Closes the waiting view from onPreExecute on every outcome.
				closeWaitingDialog();
			}
		}
	}
	
	//发送注册信息到服务器的异步操作
	class SendRegisterData extends AsyncTask<Parameter, Void, String>{
		@Override
		protected void onPreExecute() {
			showWaitingView("正在注册...");
		}
		
		@Override
		protected String doInBackground(Parameter... params) {
			String url = HttpHelper.getUrl(IhealthConfig.METHOD_REGISTER, C.Url, params[0]);
			String result = HttpHelper.getWebData(url);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				if(TextUtils.isEmpty(result)){
					Toast.makeText(RegisterActivity.this, "网络错误，请检查您的网络连接！",Toast.LENGTH_SHORT).show();
				}else{
					final JSONObject resultObj = new JSONObject(result);
					//注册成功后自动登录
					if(resultObj.getBoolean("success")){
						// 控件不可点击
						btnFsYzm.setEnabled(false);
						// All three buttons are disabled so the user cannot resend a code,
						// register twice or go back while the automatic login is pending. Nothing
						// here re-enables them, because every branch of LoginTask.onPostExecute
						// finishes the activity.
						btnRegister.setEnabled(false);
						btnBack.setEnabled(false);
						Toast.makeText(RegisterActivity.this, "注册成功!即将自动登录", Toast.LENGTH_SHORT).show();
						
						// A separate thread calls the inherited sleep with 1000 before starting
						// LoginTask, so the UI thread is not held while the success Toast shows.
						new Thread() {
							@Override
							public void run() {
								RegisterActivity.this.sleep(1000);
								new LoginTask().execute("1"); // 登录
							}
						}.start();
					}else{
						Toast.makeText(RegisterActivity.this, resultObj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(RegisterActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
				Log.e(TAG, "json解析异常");
				e.printStackTrace();
			}finally{
				// Closes the waiting view even on success, so no dialog is open during the delay
				// before the automatic login.
				closeWaitingDialog();
			}
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
