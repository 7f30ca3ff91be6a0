/*
 * Shows the user's earlier hospital bindings, lets them pick one and set a nickname, then sends a
 * bind request for that pick. onCreate reads the extras, builds the list, wires the listeners and
 * starts GetDataTask. GetDataTask loads the binding history from the server, or from the local
 * SQLHandle cache when offline, parses it with Gson and preselects a row. The histories list and
 * the 1-based selection index p are shared by that task, the adapter, the row click handler and
 * submitDataTask. submitDataTask uses them, with the typed nickname, to build the bind request.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavex.v2.android.base.C;
import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;
import com.zaltavex.v2.android.data.SQLHandle;
import com.zaltavex.v2.android.entity.History;
import com.zaltavex.v2.android.entity.Parameter;
import com.zaltavex.v2.android.receiver.WifiReceiver;
import com.zaltavex.v2.android.util.EncryptUtil;
import com.zaltavex.v2.android.util.HttpHelper;
import com.zaltavex.v2.android.util.MTAUtil;
import com.zaltavex.v2.android.util.ToolUtil;
import com.zaltavex.v2.android.util.ViewUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定页面
 */
public class CompleteMessageActivity extends Activity {

    private RelativeLayout backlayout;// 返回键
    private RelativeLayout submit;//完成按钮
    private ListView mListView;//绑定信息列表
    /**
     * Holds the 1-based index of the selected history row, with 0 meaning nothing is selected;
     * submitDataTask reads row p - 1.
     */
    private int p;//记录点击位置
    private MyAdapter adapter;//ListView的MyAdapter
    /**
     * Nickname read from the input box when submit is pressed; submitDataTask encrypts it before
     * sending.
     */
    private String name;//昵称
    private EditText nameEditText;//昵称输入框
    /**
     * Initial nickname from the extras; it fills the input box and is passed unchanged when
     * starting a new binding.
     */
    private String nc;//昵称
    /**
     * GetDataTask uses this to preselect the matching history row; when it is empty or null, the
     * first row is chosen.
     */
    private String inpno;//之前选中的住院号
    private String uid;//用户Id
    /**
     * Taken from the "type" extra and sent as xh in both requests.
     */
    private int type;
    private String groupid;
    /**
     * GetDataTask replaces this list rather than filling it, so the adapter must be given the new
     * reference afterwards.
     */
    private ArrayList<History> histories = new ArrayList<>();//历史记录
    private Button newbindbtn;//新建绑定
    private TextView mBarMsg;
    private TextView mBarNum;
    /**
     * Kept so that onDestroy can cancel the load and close its waiting dialog.
     */
    private GetDataTask dataTask;//获取绑定记录任务类
    private ProgressBar mProgressBar;
    private Dialog mDialog;

    /**
     * Static reference to the latest created instance, assigned in onCreate.
     */
    public static CompleteMessageActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.completemessage_main);
        instance= this;
        // initData must run before initView, which puts nc into the input box. getData runs last,
        // so the adapter exists before the task's onPostExecute uses it.
        initData();
        initView();
        setListener();
        getData();
    }

    // 初始化数据
    private void initData() {
        // Without extras every field gets an empty default, so the later equals checks and setText
        // never see null.
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getInt("type");
            groupid = getIntent().getExtras().getString("groupid");
            nc = getIntent().getExtras().getString("nc");
            inpno = getIntent().getExtras().getString("inpno");

        } else {
            type = 0;
            groupid = "";
            nc = "";
            inpno = "";

        }
        // The user id comes from shared preferences and is sent with both requests.
        uid = IhealthSharePreference.getStringData(this, IhealthConfig.KEY_UID);
    }

    // 初始化控件
    private void initView() {
        backlayout = (RelativeLayout) findViewById(R.id.backlayout);
        submit = (RelativeLayout) findViewById(R.id.selectayout);
        mListView = (ListView) findViewById(R.id.cm_list);
        // The footer is inflated on its own, so the new-binding button is looked up on that view
        // and not on the activity layout.
        View view = LayoutInflater.from(this).inflate(R.layout.cm_list_footer_item, null);
        newbindbtn = (Button) view.findViewById(R.id.newbind);
        nameEditText = (EditText) findViewById(R.id.name);
        nameEditText.setText(nc);
        // The footer is added before setAdapter because older Android versions accept footers only
        // in that order.
        mListView.addFooterView(view);
        adapter = new MyAdapter(this, histories);
        mListView.setAdapter(adapter);
    }

    // 绑定监听器
    private void setListener() {
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK with an empty intent, the same as the back key in onKeyDown.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);


            }

        });
        //完成绑定
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input falls back to the default nickname "关注人".
                name = nameEditText.getText().toString().trim();
                if (name == null || "".equals(name)) {
                    name = "关注人";
                }
                //检查昵称
                if (ToolUtil.getCharacterNum(name) > 6) {
                    Toast.makeText(CompleteMessageActivity.this,
                            "请输入少于3个汉字的称呼！", Toast.LENGTH_SHORT).show();
                } else if (p == 0) {
                    Toast.makeText(CompleteMessageActivity.this,
                            "您还未选择住院号", Toast.LENGTH_SHORT).show();
                } else {
                    submitDataTask dataTask = new submitDataTask();
                    dataTask.execute();

                }

            }

        });
        //新建绑定
        newbindbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens BindHospitalActivity with the type under the key "xh", the current groupid
                // and nc, and an empty inpno.
                Intent intent = new Intent();
                intent.setClass(CompleteMessageActivity.this, BindHospitalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("xh", type);
                bundle.putString("groupid", groupid);
                bundle.putString("nc", nc);
                bundle.putString("inpno", "");
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);

            }

        });
        //选择绑定住院号
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an unselected row marks it and clears any other mark; tapping an already
                // marked row changes no flags. Example: rows A (true) and B (false), tap B at
                // position 1, then B becomes true, A false, and p = 2.
                if ("false".equals(histories.get(position).getSelected())) {
                    histories.get(position).setSelected("true");
                    int size = histories.size();
                    for (int i = 0; i < size; i++) {
                        if (i != position) {
                            if ("true".equals(histories.get(i).getSelected())) {
                                histories.get(i).setSelected("false");
                            }
                        }
                    }
                }
                // Stored as position + 1 so that 0 stays free to mean no selection.
                p = position + 1;
                // setList gets the same list back; notifyDataSetChanged redraws the check images.
                adapter.setList(histories);
                adapter.notifyDataSetChanged();
            }
        });

    }

    //初始化获取数据
    private void getData() {
        dataTask = new GetDataTask();
        dataTask.execute();

    }

    @Override
    protected void onDestroy() {
        // cancel(false) lets a running doInBackground finish, but onPostExecute is then skipped.
        // Its dialog is therefore dismissed here.
        dataTask.cancel(false);
        if (dataTask.mDialog != null) {
            dataTask.mDialog.dismiss();
        }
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled, so a held key does not trigger finish again.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_right_out);
        }
        return false;
    }

    //自定义ListView适配器
    private class MyAdapter extends BaseAdapter {

        private Context mContext;
        private List<History> mylist = new ArrayList<>();


        public MyAdapter(Context context, List<History> list) {
            mContext = context;
            mylist = list;
        }

        private void setList(List<History> list) {
            mylist = list;
        }

        @Override
        public int getCount() {
            return mylist.size();
        }

        @Override
        public Object getItem(int position) {
            return mylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyListObject listObject;
            // Each row layout is inflated once and its child views are cached in the tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                listObject = new MyListObject();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cm_list_items, null);
                listObject.hospitalnum = (TextView) convertView.findViewById(R.id.item_hospitalnum);
                listObject.name = (TextView) convertView.findViewById(R.id.item_name);
                listObject.hospital = (TextView) convertView.findViewById(R.id.item_hospital);
                listObject.image = (ImageView) convertView.findViewById(R.id.item_image);
                convertView.setTag(listObject);
            } else {
                listObject = (MyListObject) convertView.getTag();
            }
            // Null or empty fields are set to "" on purpose, so a recycled row never keeps text
            // from an earlier item.
            if (mylist.get(position).getName() == null || "".equals(mylist.get(position).getName())) {
                listObject.name.setText("");
            } else {
                listObject.name.setText(mylist.get(position).getName());
            }
            if (mylist.get(position).getInpNo() == null || "".equals(mylist.get(position).getInpNo())) {
                listObject.hospitalnum.setText("");
            } else {
                listObject.hospitalnum.setText("住院号：" + mylist.get(position).getInpNo());
            }
            if (mylist.get(position).getHospitalName() == null || "".equals(mylist.get(position).getHospitalName())) {
                listObject.hospital.setText("");
            } else {
                listObject.hospital.setText(mylist.get(position).getHospitalName());
            }
            // Only the string "true" shows the check image; "false", null or any other value hides
            // it.
            if ("false".equals(mylist.get(position).getSelected())) {
                listObject.image.setVisibility(View.GONE);
            } else if ("true".equals(mylist.get(position).getSelected())) {
                listObject.image.setVisibility(View.VISIBLE);
            } else {
                listObject.image.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    //列表项控件缓存
    private class MyListObject {

        private TextView hospitalnum;
        private TextView name;
        private TextView hospital;
        private ImageView image;
    }

    //绑定完成
    private class submitDataTask extends AsyncTask<Void, Void, String> {

        private String url = "";//请求URL
        private boolean accountDisabled = false;

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String code = jsonObject.getString("success");
                    // On success it logs event 10 through MTAUtil, opens AccountManagerAcitivity,
                    // then finishes this activity and the instance held in
                    // AccountManagerAcitivity.instance.
                    if ("true".equals(code)) {
                        new MTAUtil(CompleteMessageActivity.this).onSendEvent(10);
                        Toast.makeText(CompleteMessageActivity.this, "绑定成功！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setClass(CompleteMessageActivity.this, AccountManagerAcitivity.class);
                        startActivity(intent);
                        finish();
                        AccountManagerAcitivity.instance.finish();
                        overridePendingTransition(R.anim.slide_left_in,
                                R.anim.slide_right_out);

                    } else {
                        Toast.makeText(CompleteMessageActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CompleteMessageActivity.this, "服务器连接失败，请重新尝试！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(CompleteMessageActivity.this, "服务器连接失败，请重新尝试！",
                        Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {

            // p - 1 turns the 1-based selection into a list index; the request sends that row's
            // id, hospital id and inpNo.
            Parameter parameter = new Parameter();
            parameter.setUserId(uid);
            parameter.setXh(type);
            EncryptUtil encryptUtil = new EncryptUtil();
            // The nickname is encoded with EncryptUtil.desedeEncoder under C.KEY before it goes
            // into the request.
            parameter.setNc(encryptUtil.desedeEncoder(name, C.KEY));
            parameter.setGroupId(groupid);
            parameter.setRelatedId(histories.get(p - 1).getId());
            parameter.setHospitalId(histories.get(p - 1).getHospitalId());
            parameter.setInpNo(histories.get(p - 1).getInpNo());
            // HttpHelper builds the request URL from the bind method constant, the base URL C.Url
            // and the parameter object.
            url = HttpHelper.getUrl(
                    IhealthConfig.METHOD_BIND,
                    C.Url, parameter);
            String strjson = null;

            // Any exception is only printed and null is returned, and onPostExecute turns that
            // into the connection-failure toast.
            try {
                strjson = HttpHelper.getWebData(url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return strjson;
        }
    }

    //获取数据
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute; the activity's onDestroy reads it too, to dismiss it after a
         * cancel.
         */
        private Dialog mDialog;
        private String url = "";//请求URL
        private boolean accountDisabled = false;//用户被停用,跳转登录界面
        /**
         * Set by any exception in doInBackground, which makes onPostExecute show the network-error
         * toast.
         */
        private boolean failed = false;

        @Override
        protected void onPostExecute(Void result) {

            // A disabled account goes to LoginActivity and also finishes the account manager
            // screen. The dialog is still dismissed and the list refreshed after that.
            if (accountDisabled) {
                Toast.makeText(CompleteMessageActivity.this, "该帐号已被停用!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(CompleteMessageActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                AccountManagerAcitivity.instance.finish();
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // doInBackground replaced histories, so the adapter is pointed at the new list before
            // the redraw.
            adapter.setList(histories);
            adapter.notifyDataSetChanged();
            if (failed)
                Toast.makeText(CompleteMessageActivity.this, "网络错误，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }

        // 在doInBackground执行前在UI线程中运行
        @Override
        protected void onPreExecute() {
            mDialog = ViewUtil.showWaitingView(CompleteMessageActivity.this,
                    "加载数据中...");
            // 显示进度对话框
            super.onPreExecute();
        }

        // 在后台线程中执行，在执行该方法后会立即在UI线程中执行onPostExecute
        @Override
        protected Void doInBackground(Void... params) {
            Parameter parameter = new Parameter();
            parameter.setUserId(uid);
            parameter.setXh(type);
            url = HttpHelper.getUrl(
                    IhealthConfig.METHOD_HISTORY,
                    C.Url, parameter);
            int size = 0;
            String strjson = null;
            SQLHandle sqlHandle = new SQLHandle(CompleteMessageActivity.this);
            JSONObject jsonObject = null;
            try {
                // Offline, the cached reply stored for the same URL is read. Online, the reply is
                // fetched and cached only when "success" is "true".
                if (WifiReceiver.isNetworkUnavailable()) {
                    strjson = sqlHandle.getWebData(url);
                } else {
                    strjson = HttpHelper.getWebData(url);
                    jsonObject = new JSONObject(strjson);
                    if ("true".equals(jsonObject.get("success"))) {
                        sqlHandle.saveWebData(url, strjson);
                    }

                }
                // Reset before parsing, so a reply whose "success" is not "true" leaves an empty
                // list behind.
                histories = new ArrayList<History>();

                // Parsed again because the offline path has not yet built a JSONObject.
                jsonObject = new JSONObject(strjson);
                if ("true".equals(jsonObject.get("success"))) {
                    // The TypeToken carries the generic type ArrayList<History> to Gson, which
                    // reads the "rows" field as JSON text.
                    Type listType = new TypeToken<ArrayList<History>>() {
                    }.getType();
                    Gson gson = new Gson();
                    histories = gson.fromJson(
                            jsonObject.getString("rows"), listType);
                } else if ("该帐号已被停用!".equals(jsonObject.get("message"))) {
                    accountDisabled = true;
                }
                size = histories.size();
                // With no inpno the first row gets p = 1. Otherwise each row whose inpNo matches
                // is marked and the rest are cleared. Example: inpno "B2" with rows A1 and B2
                // gives p = 2. With no match p stays unchanged; with several matches all are
                // marked and p points at the last one.
                if (size > 0) {
                    if ("".equals(inpno) || inpno == null) {
                        p = 1;
                        histories.get(0).setSelected("true");
                    } else {
                        for (int i = 0; i < size; i++) {
                            if (inpno.equals(histories.get(i)
                                    .getInpNo())) {
                                p = i + 1;
                                histories.get(i).setSelected("true");
                            } else {
                                histories.get(i).setSelected("false");
                            }
                        }
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
                failed = true;

            }
            //关闭数据库
            sqlHandle.close();
            return null;
        }
    }
}
