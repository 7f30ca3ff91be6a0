/*
 * Lets a user bind a hospital admission record: they type an inpatient number and a name, pick a
 * hospital from a list loaded by GetDataTask, and submitDataTask sends these to the server for
 * checking. GetDataTask fetches the hospital list over the network, or from the SQLHandle cache
 * when the network is unavailable, and then opens showSelectDialog whether or not the load worked.
 * A click on an item in that dialog fills the hospital label and hospitalid. The submit handler
 * validates the fields before it starts submitDataTask, so a hospital must first be picked through
 * the dialog. On a successful check it starts CompleteMessageActivity with the extras received at
 * creation, then finishes CompleteMessageActivity.instance and this screen.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavex.v2.android.base.C;
import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;
import com.zaltavex.v2.android.data.SQLHandle;
import com.zaltavex.v2.android.entity.Hospital;
import com.zaltavex.v2.android.entity.Parameter;
import com.zaltavex.v2.android.receiver.WifiReceiver;
import com.zaltavex.v2.android.util.EncryptUtil;
import com.zaltavex.v2.android.util.HttpHelper;
import com.zaltavex.v2.android.util.ViewUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BindHospitalActivity extends Activity {


    private RelativeLayout submit;
    private EditText hospitalnumEdit;
    private EditText nameEdit;
    private TextView hospitalidEdit;
    private String hospitalnum;
    private String name;
    /**
     * hospital holds only the displayed hospital name and is used just for the empty check; the
     * request sends hospitalid instead.
     */
    private String hospital;
    private String hospitalid;
    private String uid;
    private ArrayList<Hospital> hospitals;
    /**
     * xh, groupid, nc and inpno come from the launching intent and are passed on unchanged to
     * CompleteMessageActivity on success, with xh stored under the key "type".
     */
    private int xh;
    private String groupid;
    private String nc;
    private Dialog mDialog;
    private ProgressBar mProgressBar;
    private TextView mBarMsg,  mBarNum;
    private ListView mListView;
    private LinearLayout selecthospital;
    private RelativeLayout backlayout;
    private String inpno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindhospital_main);
        hospitals = new ArrayList<Hospital>();
        intiData();
        initView();
        setListener();
    }

    private void intiData() {
        uid = IhealthSharePreference.getStringData(this, IhealthConfig.KEY_UID);
        // Without extras the four values fall back to 0 and empty strings, so the request and the
        // result bundle get no null from this method.
        if(getIntent().getExtras()!=null){
            xh = getIntent().getExtras().getInt("xh");
            groupid = getIntent().getExtras().getString("groupid");
            nc = getIntent().getExtras().getString("nc");
            inpno= getIntent().getExtras().getString("inpno");
        }else{
            xh = 0;
            groupid = "";
            nc = "";
            inpno = "";
        }

    }

    private void initView() {
        backlayout = (RelativeLayout) findViewById(R.id.backlayout);
        submit = (RelativeLayout) findViewById(R.id.selectayout);
        hospitalnumEdit=(EditText) findViewById(R.id.bind_hospitalnum);
        hospitalnumEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        nameEdit=(EditText) findViewById(R.id.bind_name);
        hospitalidEdit=(TextView) findViewById(R.id.bind_hospitalid);
        selecthospital = (LinearLayout) findViewById(R.id.bind_select_hospital);
    }

    private void setListener() {

        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns RESULT_OK with an empty intent whether or not anything was bound; the
                // back key in onKeyDown does the same.
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                name=nameEdit.getText().toString().trim();
                hospital=hospitalidEdit.getText().toString().trim();
                hospitalnum=hospitalnumEdit.getText().toString().trim();
                // Checks run in order and stop at the first failure: empty number, number shorter
                // than 6 characters, empty name, then no hospital chosen.
                if(hospitalnum==null||"".equals(hospitalnum)){
                    Toast.makeText(BindHospitalActivity.this, "您还未输入住院号！", Toast.LENGTH_SHORT).show();
                }else if(hospitalnum.length()<6){
                    Toast.makeText(BindHospitalActivity.this, "请输入正确的住院号！", Toast.LENGTH_SHORT).show();
                }else if(name==null||"".equals(name)){
                    Toast.makeText(BindHospitalActivity.this, "您还未输入姓名！", Toast.LENGTH_SHORT).show();
                }
                else if(hospital==null||"".equals(hospital)){
                    Toast.makeText(BindHospitalActivity.this, "您还未选择医院！", Toast.LENGTH_SHORT).show();
                }else{
                    // By this point the number has at least 6 characters, so the prefix is always
                    // added: "123456" is sent as "0000123456". The text field itself keeps the raw
                    // digits, so each submit prefixes them afresh.
                    if(hospitalnum.length()>0){
                        hospitalnum = "0000"+hospitalnum;
                    }
                    submitDataTask submit = new submitDataTask();
                    submit.execute((Void)null);
                }
            }

        });

        selecthospital.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Each tap starts a new load, so the list is fetched again and the dialog rebuilt
                // every time the user picks a hospital.
                GetDataTask get = new GetDataTask();
                get.execute((Void)null);
            }

        });
    }
    private void showDialog() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog is as wide as the screen less 50 pixels, so a 1080 px screen gives 1030 px;
        // showSelectDialog uses the same rule.
        int w = dm.widthPixels-50;
        View view = LayoutInflater.from(this).inflate(R.layout.load_data_item, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dialog_layout);
        mBarMsg = (TextView) view.findViewById(R.id.message);
        mBarMsg.setText("加载数据...");
        mDialog = new Dialog(this);
        mDialog.setContentView(view);
        // Neither back nor an outside touch closes the loading dialog; only
        // GetDataTask.onPostExecute dismisses it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        lp.width = w;
        dialogWindow.setAttributes(lp);
        mDialog.show();

    }
    /**
     * 加载医院列表
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * url, built from an empty Parameter, is both the request address and the key for the
         * SQLHandle cache entry, so live and cached hospital data share one key.
         */
        private String url = "";
        private boolean failed = false;
        @Override
        protected void onPostExecute(Void result) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // The selection dialog opens even after a failure and shows whatever hospitals holds,
            // with a network error toast after it.
            showSelectDialog();
            if (failed)
                Toast.makeText(BindHospitalActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
        @Override
        protected void onPreExecute() {
            showDialog();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            Parameter parameter = new Parameter();
            url = HttpHelper.getUrl(IhealthConfig.METHOD_HOSPITAL, C.Url, parameter);
            SQLHandle handle = new SQLHandle(BindHospitalActivity.this);
            try {
                String jsonString;
                // When offline, the last cached response for this url is used. When online, the
                // response is fetched and cached only if its success value equals the string
                // "true".
                if (WifiReceiver.isNetworkUnavailable()) {
                    jsonString = handle.getWebData(url);
                } else {
                    jsonString = HttpHelper.getWebData(url);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if ("true".equals(jsonObject.get("success"))) {
                        handle.saveWebData(url, jsonString);
                    }
                }

                // The list is reset before parsing, so a reply without success "true" leaves it
                // empty. An exception thrown before this line keeps the previous list.
                hospitals = new ArrayList<Hospital>();
                JSONObject jsonObject = new JSONObject(jsonString);
                // JSONObject.get returns the raw value, so only a success stored as the JSON
                // string "true" matches here. The array under "rows" is mapped by Gson into
                // Hospital objects.
                if ("true".equals(jsonObject.get("success"))) {
                    Type listType = new TypeToken<ArrayList<Hospital>>() {}.getType();
                    Gson gson = new Gson();
                    hospitals = gson.fromJson(jsonObject.getString("rows"), listType);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            // Reached on success and on failure, because every exception is caught above, so the
            // handle is closed once per run.
            handle.close();
            return null;
        }

    }
    /**
     * 异步验证住院号
     *
     */
    private class submitDataTask extends AsyncTask<Void,Void,String>{
        private String url = "";
        /**
         * This dialog shadows the activity's mDialog. It holds the waiting view shown in
         * onPreExecute and is dismissed first in onPostExecute.
         */
        private Dialog mDialog;

        @Override
        protected void onPostExecute(String result) {
            if(mDialog!=null){
                mDialog.dismiss();
            }
            // doInBackground returns null when the request throws, which leads to the
            // connection-failure toast below; unparsable JSON leads to the same message.
            if(result != null) {
                try {
                    JSONObject j = new JSONObject(result.toString());
                    // getString turns the value into text, so here both a JSON boolean true and
                    // the string "true" count as success.
                    String flag = j.getString("success");

                    if ("true".equals(flag)){
                        Toast.makeText(BindHospitalActivity.this, "验证成功！",Toast.LENGTH_SHORT).show();
                        Intent i = new Intent();
                        Bundle b = new Bundle();
                        b.putInt("type",xh);
                        b.putString("groupid",groupid);
                        b.putString("nc",nc);
                        b.putString("inpno",inpno);
                        i.setClass(BindHospitalActivity.this, CompleteMessageActivity.class);
                        i.putExtras(b);
                        startActivity(i);
                        // The new CompleteMessageActivity is started before the one held in its
                        // static instance field is finished, and then this screen closes too.
                        CompleteMessageActivity.instance.finish();
                        finish();
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    }else {
                        // When the check fails, the server's message text is shown as it is.
                        Toast.makeText(BindHospitalActivity.this, j.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BindHospitalActivity.this, "服务器连接失败，请重新尝试！", Toast.LENGTH_SHORT).show();
                }

            }else {
                Toast.makeText(BindHospitalActivity.this, "服务器连接失败，请重新尝试！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            mDialog = ViewUtil.showWaitingView(BindHospitalActivity.this, "正在验证患者信息，请稍后!");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            Parameter parameter = new Parameter();
            EncryptUtil encryptUtil = new EncryptUtil();
            // Only the name is encrypted, with desedeEncoder and C.KEY. The hospital id, the
            // prefixed inpatient number, xh, the user id and the group id are passed as they are.
            parameter.setName(encryptUtil.desedeEncoder(name, C.KEY));
            parameter.setHospitalId(hospitalid);
            parameter.setInpNo(hospitalnum);
            parameter.setXh(xh);
            parameter.setUserId(uid);
            parameter.setGroupId(groupid);

            // The check request is built from the method name, the base URL C.Url and the filled
            // Parameter.
            url = HttpHelper.getUrl(IhealthConfig.METHOD_CHECKHOSPITAL, C.Url, parameter);
            String strResult = null;

            try {
                strResult = HttpHelper.getWebData(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResult;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first key-down of a held back key closes the screen, so auto-repeat
                // events do not call finish again.
                if (event.getRepeatCount() == 0) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }

                break;
        }

        // Returns false for every key, including back after it has already finished the activity.
        return false;
    }

    /**
     * 用来显示医院
     */
    private class MyArrayAdapter extends BaseAdapter {

        /**
         * The adapter keeps the list it is given rather than a copy, so it shows the hospitals
         * present when showSelectDialog built it.
         */
        private ArrayList<Hospital> arrayList = new ArrayList<Hospital>();
        private Context mContext;

        public MyArrayAdapter(Context context, ArrayList<Hospital> lists) {
            mContext = context;
            arrayList = lists;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arrayList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the item id.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused; each row shows
            // only the hospital name.
            View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_list_items, null);
            TextView txt = (TextView) mView.findViewById(R.id.txt);
            txt.setText(arrayList.get(position).getHospitalName());
            return mView;
        }
    }

    private void showSelectDialog(){

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = dm.widthPixels-50;
        View dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_items, null);
        ListView listView = (ListView) dialogview.findViewById(R.id.dialog_list);
        Button cancel = (Button) dialogview.findViewById(R.id.cancel);
        TextView title = (TextView) dialogview.findViewById(R.id.title);
        title.setText("选择医院");
        // The adapter is built on the current hospitals list, which GetDataTask has just replaced,
        // or left as it was if an exception came before the reset.
        MyArrayAdapter adapter = new MyArrayAdapter(BindHospitalActivity.this,hospitals);
        listView.setAdapter(adapter);

        final Dialog mdialog = new Dialog(this);
        mdialog.setContentView(dialogview);
        Window dialogWindow = mdialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        lp.width = w;
        dialogWindow.setAttributes(lp);

        mdialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The click reads the hospitals field at click time, which is the adapter's list
                // unless another load has replaced it. The label gets the name, and hospitalid
                // gets the id that submitDataTask sends.
                hospitalidEdit.setText(hospitals.get(arg2).getHospitalName());
                hospitalid=hospitals.get(arg2).getHospitalId();
                mdialog.dismiss();
            }

        });

        cancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and leaves any earlier choice unchanged.
                mdialog.dismiss();
            }

        });

    }
}
