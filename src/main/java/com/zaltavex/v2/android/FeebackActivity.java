/*
 * Collects a feedback message and sends it to the server in the background. The commit handler
 * rejects empty text and packs the user id, app version, device model, OS release and the
 * encrypted message into a Parameter before starting SubmitAdviseContent. That task shows a
 * waiting view, fetches the URL built from the parameter, and reads success and message from the
 * JSON reply. Depending on the reply it closes the screen after a pause, sends the user to login
 * when the account is reported disabled, or shows the server's message.
 */
package com.zaltavex.v2.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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
import com.zaltavex.v2.android.util.EncryptUtil;
import com.zaltavex.v2.android.util.HttpHelper;
import com.zaltavex.v2.android.util.MTAUtil;
import com.zaltavex.v2.android.util.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  意见反馈
 */
public class FeebackActivity extends MyActivity {
	private static final String TAG="FeebackActivity";
	private RelativeLayout backlayout;
	private Button commit;
	private EditText editText;
	private boolean login;
	private String userName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feeback);
		initView();
		setLinstener();
	}

	private void initView() {
		backlayout=(RelativeLayout) findViewById(R.id.backlayout);
		commit=(Button) this.findViewById(R.id.commit);
		this.editText=(EditText) findViewById(R.id.textarea);
		login = IhealthSharePreference.getBooleanData(this, IhealthConfig.KEY_ISLOGIN);
		userName = IhealthSharePreference.getStringData(this, IhealthConfig.KEY_USERID);
		Log.i(TAG, "login==>"+login+"&userName==>"+userName);
		login=true;
	}
	private void setLinstener() {
		
		backlayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
					Intent intent = new Intent();
					// Back returns RESULT_OK with an empty intent and slides out.
					FeebackActivity.this.setResult(RESULT_OK, intent);
					FeebackActivity.this.finish();
					FeebackActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		commit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String adviseContent = editText.getText().toString();
				 if (login) { //是否已登录
					// Only an exactly empty string is rejected, so whitespace-only text is still
					// sent.
					if ("".equals(adviseContent)) { //未填写意见
						Toast.makeText(FeebackActivity.this, "请您留下宝贵意见再点击提交！", Toast.LENGTH_SHORT).show();
					}else{
						String apkVer = IhealthSharePreference.getStringData(FeebackActivity.this, IhealthConfig.KEY_VERSION); 
						Parameter para=new Parameter();
						// The id sent to the server comes from KEY_UID, not from the KEY_USERID
						// value read in initView.
						para.setUserId(IhealthSharePreference.getStringData(FeebackActivity.this, IhealthConfig.KEY_UID)); //用户ID
						para.setApkVer(apkVer);
						para.setPhoneModel(android.os.Build.MODEL);
						para.setOs(android.os.Build.VERSION.RELEASE);						
						EncryptUtil encryptUtil=new EncryptUtil();
					    // Only the message text is encoded, using the shared key C.KEY, before it
					    // is set on the parameter.
					    String content = encryptUtil.desedeEncoder(adviseContent, C.KEY);
					    para.setContent(content);
						new SubmitAdviseContent().execute(para);	  
					}
				}else{ 
					Toast.makeText(FeebackActivity.this, "您还未登录！",Toast.LENGTH_SHORT).show();
				}
						
			}
		});
	}
	
	class SubmitAdviseContent extends AsyncTask<Parameter, Void, String> {
		private boolean accountDisabled=false;
		@Override
		protected void onPreExecute() {
		   showWaitingView("正在提交...");
		}
		
		@Override
		protected String doInBackground(Parameter... params) {
			// Runs off the UI thread; params[0] is the single Parameter passed to execute, turned
			// into a request URL for the feedback method.
			String url = HttpHelper.getUrl(IhealthConfig.METHOD_FEEDBACK, C.Url, params[0]);
		    String result = HttpHelper.getWebData(url);
		    return result;
		}
		@Override
		protected void onPostExecute(final String result) {
			
			// An empty or null reply is treated as a failed connection.
			if (TextUtils.isEmpty(result)) { //服务器无响应
				closeWaitingDialog();
				Toast.makeText(FeebackActivity.this, "服务器连接不上!请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}else{			
				try {
					JSONObject resultObj = new JSONObject(result);
					// getString throws JSONException when success, or the message read below, is
					// missing; that lands in the catch block and shows the same connection toast.
					String success = resultObj.getString("success");
					if ("true".equals(success)) {
						
						// 意见反馈 发送mta统计
						MTAUtil mta=new MTAUtil(FeebackActivity.this);
						mta.onSendEvent(3);
						
						Toast.makeText(FeebackActivity.this, "提交成功!感谢您的建议和反馈", Toast.LENGTH_SHORT).show();
						// A background thread pauses about one second before finishing, so the
						// screen closes shortly after the success toast appears.
						new Thread(){
							@Override
							public void run() {
								FeebackActivity.this.sleep(1000);
								// 关闭当前页面
								FeebackActivity.this.finish();
								
							}
						}.start();
					} else {
						closeWaitingDialog();
						// 提交失败
						if ("该帐号已被停用!".equals(resultObj.get("message"))) {// 该帐号已被停用
							Toast.makeText(FeebackActivity.this, "该帐号已被停用!", Toast.LENGTH_SHORT).show();
							// 跳到登录页面
							Intent intent = new Intent();
							intent.setClass(FeebackActivity.this,LoginActivity.class);
							startActivity(intent);
							finish();// 关闭当前页面
							MoreDetailActivity.instance.finish(); //关闭底部更多页面
							FeebackActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

						} else {// 其他错误，显示服务器返回的信息
							Toast.makeText(FeebackActivity.this, resultObj.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Log.i(TAG, "解析json出错");
					e.printStackTrace();
					closeWaitingDialog();
					Toast.makeText(FeebackActivity.this, "服务器连接不上!请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}

	

}
