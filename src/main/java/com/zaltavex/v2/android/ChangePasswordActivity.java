/*
 * Lets a logged-in user change their password. The confirm handler checks the three fields against
 * the stored password and simple rules, then SubmitNewPassword sends MD5 hashes of the old and new
 * passwords with the stored user name and id. On a reply whose success is "true" it saves the new
 * password to shared preferences, logs an event and closes the screen after a short wait; any
 * other reply shows an error toast.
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
import com.zaltavex.v2.android.util.Code;
import com.zaltavex.v2.android.util.HttpHelper;
import com.zaltavex.v2.android.util.MTAUtil;
import com.zaltavex.v2.android.util.MyActivity;
import com.zaltavex.v2.android.util.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends MyActivity {
	private static final String TAG = "ChangePasswordActivity";

	private RelativeLayout btnBack;
	private Button btnSure;
	private EditText oldpw, newpw, surepw;
	private String soldpw, snewpw, ssurepw;
	/**
	 * Read once in initView from the KEY_USERID preference and sent as the user name.
	 */
	private String userName;// 用户登陆账号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_passwd);
		initView();
		setLinstener();
	}

	private void initView() {
		btnBack = (RelativeLayout) findViewById(R.id.backlayout);
		btnSure = (Button) findViewById(R.id.sure);
		oldpw = (EditText) findViewById(R.id.oldpw);
		newpw = (EditText) findViewById(R.id.newpw);
		surepw = (EditText) findViewById(R.id.surepw);
		userName = IhealthSharePreference.getStringData(this, IhealthConfig.KEY_USERID);
	}

	private void setLinstener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed old password is compared in plain text with the stored one before any
				// request is made.
				String pwd = IhealthSharePreference.getStringData(ChangePasswordActivity.this, IhealthConfig.KEY_PASSWORD);
				soldpw = oldpw.getText().toString().trim();
				snewpw = newpw.getText().toString().trim();
				ssurepw = surepw.getText().toString().trim();

				limitMaxLenght(oldpw, 15);//原密码长度不得超过15位
				limitMaxLenght(newpw, 15);//新密码长度不得超过15位
				limitMaxLenght(surepw, 15);//确认密码长度不得超过15位

				// Checks stop at the first failure: empty old password, old password not matching
				// the stored one, new password under 6 characters, ToolUtil.checkChinese returning
				// true, then a confirmation that differs from the new password.
				if (soldpw.length() == 0) {
					Toast.makeText(ChangePasswordActivity.this, "请输入原密码！", Toast.LENGTH_SHORT).show();
				}else if(!pwd.equals(soldpw)){
					Toast.makeText(ChangePasswordActivity.this, "原密码不正确！", Toast.LENGTH_SHORT).show();
				}
				else if (snewpw.length() < 6) {
					Toast.makeText(ChangePasswordActivity.this, "新密码长度最少为6位！", Toast.LENGTH_SHORT).show();
				}else if(ToolUtil.checkChinese(snewpw)){
					Toast.makeText(ChangePasswordActivity.this, "请输入非中文字符的密码！", Toast.LENGTH_SHORT).show();
				} else if (!snewpw.equals(ssurepw)) {
					Toast.makeText(ChangePasswordActivity.this, "确认密码和新密码不统一！", Toast.LENGTH_SHORT).show();
				} else {
					Parameter params = new Parameter();
					String uid = IhealthSharePreference.getStringData(ChangePasswordActivity.this, IhealthConfig.KEY_UID);
					params.setUserName(userName);
					params.setUserId(uid);
					// Both passwords are hashed with Code.md5 before sending, while the plain new
					// password stays in snewpw so it can be saved later.
					params.setOldPassword(Code.md5(soldpw));
					params.setNewPassword(Code.md5(snewpw));
					new SubmitNewPassword().execute(params);
				}
			}
		});
	}

	class SubmitNewPassword extends AsyncTask<Parameter, Void, String> {
		@Override
		protected void onPreExecute() {
			showWaitingView("正在提交...");
		}

		@Override
		protected String doInBackground(Parameter... params) {
			String url = HttpHelper.getUrl(IhealthConfig.METHOD_CHANGEPWD, C.Url, params[0]);
			// The reply goes straight to onPostExecute, where an empty or null result is treated
			// as a connection failure.
			return  HttpHelper.getWebData(url);
		}

		@Override
		protected void onPostExecute(String result) {

			JSONObject resultObj ;
			try {
				if(TextUtils.isEmpty(result)){
					Toast.makeText(ChangePasswordActivity.this, "服务器连接不上!请稍后再试", Toast.LENGTH_SHORT).show();
				}else {
					resultObj = new JSONObject(result);
					String success = resultObj.getString("success");
					if ("true".equals(success)) {
						//修改成功收集PV信息
						new MTAUtil(ChangePasswordActivity.this).onSendEvent(2);

						Toast.makeText(ChangePasswordActivity.this,"密码修改成功",Toast.LENGTH_SHORT).show();
						// Stores the new plain password, so the next change checks the
						// old-password field against it.
						IhealthSharePreference.putStringData(ChangePasswordActivity.this,IhealthConfig.KEY_PASSWORD,snewpw);
						// The one-second wait and finish run on a separate thread, so the UI
						// thread is not blocked while the success toast shows.
						new Thread(){
							@Override
							public void run() {
								ChangePasswordActivity.this.sleep(1000);
								finish();
							}
						}.start();

					} else {
						Toast.makeText(ChangePasswordActivity.this, resultObj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				Log.i(TAG,"解析json出错");
				e.printStackTrace();
				Toast.makeText(ChangePasswordActivity.this, "服务器连接不上!请稍后再试", Toast.LENGTH_SHORT).show();
			}finally {
				// Runs on every path, JSON errors included, so the waiting view from onPreExecute
				// is always closed.
				closeWaitingDialog();
			}


		}
	}
}
