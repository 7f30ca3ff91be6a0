/*
 * Drives a password-reset screen: the user enters a phone number, requests a verification code,
 * then submits the code with a new password typed twice. Click handlers check the input on the UI
 * thread and, when it passes, hand a Parameter to one of two AsyncTask subclasses. Each task shows
 * a waiting view, fetches a URL built by HttpHelper.getUrl in the background, and reads the reply
 * as JSON with a boolean "success" and a "message" string. Both tasks close the waiting dialog in
 * finally, whether the reply was empty, rejected, accepted or unparseable. initView must run
 * before setListener, because the listeners are attached to the views it looks up.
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
import com.zaltavex.v2.android.util.MyActivity;
import com.zaltavex.v2.android.util.ToolUtil;
import com.zaltavex.v2.android.util.YzmDjs;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends MyActivity {
    private static final String TAG = "ForgetPasswordActivity";
    /**
     * These view references stay null until initView has run in onCreate, so nothing may touch
     * them before that.
     */
    private EditText etxMobileNum = null;
    private EditText etxPassword = null;
    private EditText etxConfirmPassword = null;
    private EditText etxYanzhengma = null; //验证码
    private Button btnFsYzm = null; //发送验证码按钮
    private Button btnCzmm = null; //重置密码按钮
    private RelativeLayout btnBack = null; //顶部返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        initView();
        setListener();
    }

    private void initView() {
    	etxYanzhengma = (EditText) findViewById(R.id.yanzhengma);
        etxMobileNum = (EditText) findViewById(R.id.mobileNum);
        etxPassword = (EditText) findViewById(R.id.password);
        etxConfirmPassword = (EditText) findViewById(R.id.confirmPassword);
        btnFsYzm = (Button) findViewById(R.id.fasongYanzhengma);
        // 重置密码按钮
        btnCzmm = (Button) findViewById(R.id.chongzhimima);
        // 顶部返回按钮
        btnBack = (RelativeLayout) findViewById(R.id.backlayout);
    }

    private void setListener() {

        // 顶部返回按钮的监听事件
        btnBack.setOnClickListener(new View.OnClickListener() {
            // Returns RESULT_OK with an empty Intent to the caller, finishes, and then sets the
            // slide animations for the exit.
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        //发送验证码按钮的监听事件
        btnFsYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "点击了发送验证码按钮");
                // Only the trimmed number is passed on; receiveYanzhengma does all the checking,
                // so an empty field ends in a toast rather than a request.
                String phone = etxMobileNum.getText().toString().trim();
                receiveYanzhengma(phone);
            }
        });
        
        // 重置密码按钮的监听事件
        btnCzmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "点击了重置密码按钮");
                checkInputAndSendPassword();
            }
        });

        //对各个输入框的字符数量进行限制
        limitMaxLenght(etxYanzhengma , 6);
        // These limits match the lengths that checkInputAndSendPassword tests: 6 for the code, 11
        // for the phone and 15 for each password field.
        limitMaxLenght(etxMobileNum, 11);
        limitMaxLenght(etxPassword, 15);
        limitMaxLenght(etxConfirmPassword, 15);
        
        etxMobileNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String phone = ((EditText)v).getText().toString().trim();
                // Runs only when the field loses focus and checks length alone, not format; for
                // example "1381234" (7 characters) shows the toast.
                if (!hasFocus) {
                    if (TextUtils.isEmpty(phone) || phone.length() < 11) {
                        Toast.makeText(getApplicationContext(),
                                "请输入不小于11位的手机号", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        
    }


    /**
     * Sends a code request only after two checks: at least 11 characters, then
     * ToolUtil.checkMobile. Any failing check shows a toast and sends nothing.
     */
    private void receiveYanzhengma(String phone){
        Log.i(TAG, "电话号码是" + phone);
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            Toast.makeText(getApplicationContext(),
                    "请输入不小于11位的手机号", Toast.LENGTH_SHORT).show();
        } else {
            if (!ToolUtil.checkMobile(phone)) { //验证手机号是否有效
                Toast.makeText(getApplicationContext(),
                        "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                //手机号码输入正确,那么就开启获取验证码的操作
                Parameter para = new Parameter();
                para.setMobile(phone);
                para.setIsFlag("1");
                // A new task instance is needed on each click, because an AsyncTask can be
                // executed only once.
                new RequestYanzhengma().execute(para);
            }
        }

    }


    /**
     * Checks run in a fixed order and stop at the first failure, so one toast appears at a time:
     * phone length, phone format, 6-character code, password present, password length 6 to 15, no
     * Chinese per ToolUtil.checkChinese, confirmation present and non-Chinese, then equality. For
     * example, a 5-character password passes the earlier checks and stops at the length test.
     */
    private void checkInputAndSendPassword(){
        // 获取用户输入的手机号、验证码和密码
        String phone = etxMobileNum.getText().toString().trim();
        String yzm = etxYanzhengma.getText().toString().trim();
        // Passwords are not trimmed, so leading or trailing spaces count toward the length and
        // must match in both fields.
        String mima = etxPassword.getText().toString();
        String qrmima = etxConfirmPassword.getText().toString();
        // 验证输入是否合法
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            Toast.makeText(getApplicationContext(),
                    "请输入不小于11位的手机号码", Toast.LENGTH_SHORT).show();
        } else {
            if (!ToolUtil.checkMobile(phone)) {
                Toast.makeText(getApplicationContext(),
                        "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(yzm) || yzm.length() < 6) {
                Toast.makeText(getApplicationContext(),
                        "请输入6位验证码", Toast.LENGTH_SHORT).show();
            } else if(TextUtils.isEmpty(mima)){
	        	Toast.makeText(getApplicationContext(),
	        			"请输入密码", Toast.LENGTH_SHORT).show();
	        } else if(mima.length()<6 || mima.length()>15){
	        	Toast.makeText(getApplicationContext(),
	        			"密码长度应在6位到15位之间", Toast.LENGTH_SHORT).show();
	        } else if(ToolUtil.checkChinese(mima)){
                Toast.makeText(this, "请输入非中文字符的密码！", Toast.LENGTH_SHORT).show();
	        } else if(TextUtils.isEmpty(qrmima)){
	        	Toast.makeText(getApplicationContext(),
	        			"请再次输入密码", Toast.LENGTH_SHORT).show();
	        } else if(ToolUtil.checkChinese(qrmima)){
                Toast.makeText(this, "请输入非中文字符的密码！", Toast.LENGTH_SHORT).show();
	        } else if(!mima.equals(qrmima)){
	        	Toast.makeText(getApplicationContext(),
	        			"两次密码输入不一致", Toast.LENGTH_SHORT).show();
	        } else {
	        	//用户输入的手机号码/验证码/密码等之后,开启重置密码操作
            	Parameter parameter = new Parameter();
            	parameter.setMobile(phone);
            	// The request carries the Code.md5 result of the password, not the typed text.
            	parameter.setNewPassword(Code.md5(mima));
            	// The user id stored in shared preferences under KEY_UID is sent along with the
            	// phone and the code.
            	parameter.setUserId(IhealthSharePreference.getStringData(ForgetPasswordActivity.this, IhealthConfig.KEY_UID));
            	parameter.setYzm(yzm);
            	new ResetPassword().execute(parameter);
	        }
        }
    }
    
    /** 接收验证码的异步任务
	 * @ClassName: RequestYanzhengma
	 * @description 封装了Http请求，用于接收验证码
	 *
	 */
	class RequestYanzhengma extends AsyncTask<Parameter, Void, String>{
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the request; onPostExecute closes it in its finally
			// block.
			showWaitingView("请求发送验证码...");
		}
		@Override
		protected String doInBackground(Parameter... params) {
			// params[0] is the Parameter built in receiveYanzhengma, and its fields go into the
			// METHOD_GETYZM URL.
			String url = HttpHelper.getUrl(IhealthConfig.METHOD_GETYZM,
					C.Url, params[0]);
			String result = HttpHelper.getWebData(url);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				// A null or empty reply from getWebData counts as a server failure and is not
				// parsed.
				if(TextUtils.isEmpty(result)){ 
					Toast.makeText(ForgetPasswordActivity.this, 
							"对不起,服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					JSONObject resultObj;
					resultObj = new JSONObject(result);
					// getBoolean throws JSONException if "success" is missing, which lands in the
					// catch below and shows the parse-failure toast.
					boolean isSuccess = resultObj.getBoolean("success");
					if(isSuccess){
						// The countdown is tied to the send button and starts only after the
						// server confirms the send.
						YzmDjs util = new YzmDjs(btnFsYzm);
						util.start(60); //开始倒计时
                        Toast.makeText(ForgetPasswordActivity.this,
                                "验证码已发送,请注意查收短信", Toast.LENGTH_SHORT).show();
					} else {
						// Shows the server's "message" as it is; getString throws if the key is
						// absent, which leads to the same catch.
						Toast.makeText(ForgetPasswordActivity.this, 
								resultObj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(ForgetPasswordActivity.this, 
						"对不起,服务器数据解析失败,请稍后再试", Toast.LENGTH_SHORT).show();
				Log.e(TAG, "json解析异常");
				e.printStackTrace();
			} finally {
				closeWaitingDialog();
			}
		}
		
	}
	
	
	/** 重置密码的异步任务
	 * @ClassName: ResetPassword
	 * @description 封装了重置密码的Http请求
	 *
	 */
	class ResetPassword extends AsyncTask<Parameter, Void, String>{

        @Override
        protected void onPreExecute() {
            showWaitingView("正在提交数据...");
        }

        @Override
        protected String doInBackground(Parameter... params) {
            // params[0] comes from checkInputAndSendPassword and carries the phone, the Code.md5
            // password, the user id and the code.
            String url = HttpHelper.getUrl(IhealthConfig.METHOD_RESETPWD, C.Url, params[0]);
            return HttpHelper.getWebData(url);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(ForgetPasswordActivity.this,
                            "对不起,服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    final JSONObject resultObj = new JSONObject(result);
                    boolean isSuccess = resultObj.getBoolean("success");
                    if (isSuccess) {
                        //禁用发送验证码按钮和重置密码按钮
                        btnFsYzm.setEnabled(false);
                        btnCzmm.setEnabled(false);
                        Toast.makeText(ForgetPasswordActivity.this,
                                "密码重置成功,即将跳转到登陆界面", Toast.LENGTH_SHORT).show();
                        
                        // The hand-off runs on a new thread after
                        // ForgetPasswordActivity.this.sleep(1000), so onPostExecute returns and
                        // the dialog closes without waiting for it.
                        new Thread() {
                            public void run() {
                            	ForgetPasswordActivity.this.sleep(1000);
                                //关闭原有的登陆界面
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                // The earlier LoginActivity is finished through its static
                                // instance and a new one is started, so the user lands on a fresh
                                // login screen.
                                LoginActivity.instance.finish();
                                startActivity(intent);  
                                finish();
                                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                            }
                        }.start();
                    } else {
                        Toast.makeText(ForgetPasswordActivity.this,
                                resultObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(ForgetPasswordActivity.this,
                        "对不起,服务器数据解析失败,请稍后再试", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "json解析异常");
                e.printStackTrace();
            } finally {
                // Runs on every path, including the success path, which has already started the
                // hand-off thread.
                closeWaitingDialog();
            }
        }
    }
}
