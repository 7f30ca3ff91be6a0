/*
 * Shared base for the Robolectric app tests: each test gets a fresh stub IhealthServer. Helpers
 * run the paused main looper and background work until a condition holds, and follow started
 * activities by launching their intents. Other helpers broadcast network changes and set up
 * accounts and bindings through direct server calls. texts() flattens visible text so tests can
 * compare screens as ordered string lists.
 */
package com.zaltavex.v2.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.zaltavex.v2.android.base.C;
import com.zaltavex.v2.android.data.IhealthSharePreference;
import com.zaltavex.v2.android.entity.Parameter;
import com.zaltavex.v2.android.receiver.WifiReceiver;
import com.zaltavex.v2.android.util.Code;
import com.zaltavex.v2.android.util.EncryptUtil;
import com.zaltavex.v2.android.util.HttpHelper;

import org.json.JSONObject;

import stubserver.IhealthServer;

/** 测试的共同部分: 每个测试一个新的服务器, 像设备一样让主线程和后台任务运行, 跟随启动的界面 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected IhealthServer server;

	@Before
	public void startServer() {
		server = IhealthServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** 主线程处理消息、时钟前进、后台任务运行, 直到条件成立 */
	protected void waitFor(BooleanSupplier cond) {
		// The deadline is 20 s of real time. The condition is checked first, so one that is
		// already true returns at once.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round runs main-looper tasks due within the next 100 ms of shadow time, then
			// sleeps 10 ms so work on other threads can progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	/** 等待下一个被启动的界面的 Intent */
	protected Intent nextIntent() {
		Intent[] next = new Intent[1];
		// The one-element array carries the intent out of the lambda. getNextStartedActivity
		// removes it from the queue, so successive calls return successive starts.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** 跟随下一个被启动的界面, 像设备一样创建并显示它 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next() {
		return (T) launch(nextIntent());
	}

	protected Activity launch(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start, postCreate, resume and visible.
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected <T extends Activity> T launch(Class<T> c, Intent intent) {
		// setClass changes the caller's own intent to name c.
		return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** 像系统那样广播网络的断开或连上 */
	protected static void network(boolean on) {
		Intent i = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		if (!on) {
			i.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		// Delivers the broadcast before the static WifiReceiver flag is checked. Because that flag
		// outlives a test, callers turn the network back on in a finally block.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(!on, WifiReceiver.isNetworkUnavailable());
	}

	/** 之后的后台任务先排着, 到 runAll() 才运行 */
	protected static PausedExecutorService pausedBackground() {
		PausedExecutorService background = new PausedExecutorService();
		// AsyncTasks started from now on wait in the returned executor until it runs them, and the
		// override stays until overrideExecutor(null).
		ShadowPausedAsyncTask.overrideExecutor(background);
		return background;
	}

	/** 点"加载更多": 后台取完下一页、结果还没交回主线程时, 列表显示的数据不变 */
	protected static void loadMoreLeavesTheShownList(ListView lv, View more) {
		PausedExecutorService background = pausedBackground();
		int shown = lv.getAdapter().getCount();
		more.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Runs the fetch, but the results it posts to the main looper are not run before the count
		// is compared.
		background.runAll();
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals(shown, lv.getAdapter().getCount());
	}

	/** 经服务器的接口调用一个方法 */
	protected static JSONObject call(String method, Parameter p) throws Exception {
		// getUrl builds the request from the method name, C.Url and the parameters, and the answer
		// must parse as a JSON object.
		return new JSONObject(HttpHelper.getWebData(HttpHelper.getUrl(method, C.Url, p)));
	}

	/** 经服务器注册并登录一个用户, 像登录界面那样写下登录后的配置项, 返回 uid */
	protected String loggedIn(String phone, String pwd) throws Exception {
		Parameter p = new Parameter();
		p.setMobile(phone);
		p.setIsFlag("0");
		// Makes three calls in order: getYzm, then AddRegisterInfo with the value server.lastCode
		// returns for the phone, then login. The password is sent as Code.md5(pwd).
		call("ihealth.getYzm", p);
		p = new Parameter();
		p.setMobile(phone);
		p.setUserName(phone);
		p.setPassword(Code.md5(pwd));
		p.setYzm(server.lastCode(phone));
		call("ihealth.AddRegisterInfo", p);
		p = new Parameter();
		p.setUserName(phone);
		p.setPassword(Code.md5(pwd));
		String uid = call("ihealth.login", p).getJSONArray("rows").getJSONObject(0).getString("userId");
		android.content.Context c = RuntimeEnvironment.getApplication();
		// Both uid and userid get the same id, and password stores the plain pwd rather than the
		// hash.
		IhealthSharePreference.putBooleanData(c, "nofirst", true);
		IhealthSharePreference.putBooleanData(c, "islogin", true);
		IhealthSharePreference.putStringData(c, "uid", uid);
		IhealthSharePreference.putStringData(c, "userid", uid);
		IhealthSharePreference.putStringData(c, "phone", phone);
		IhealthSharePreference.putStringData(c, "password", pwd);
		return uid;
	}

	/** 经服务器把一个住院号 (验证过的) 绑定到用户的关注位 xh */
	protected static void bind(String uid, int xh, String hospitalId, String inpNo, String name, String nc) throws Exception {
		Parameter p = new Parameter();
		p.setUserId(uid);
		p.setXh(xh);
		// The group id is uid, a hyphen and the slot, e.g. 42-1 for slot 1. Name and nc are sent
		// encrypted with desedeEncoder and C.KEY.
		p.setGroupId(uid + "-" + xh);
		p.setHospitalId(hospitalId);
		p.setInpNo(inpNo);
		p.setName(new EncryptUtil().desedeEncoder(name, C.KEY));
		call("ihealth.validateInpNo", p);
		p = new Parameter();
		p.setUserId(uid);
		p.setXh(xh);
		String id = call("ihealth.getRelateHis", p).getJSONArray("rows").getJSONObject(0).getString("id");
		p = new Parameter();
		p.setUserId(uid);
		p.setXh(xh);
		p.setGroupId(uid + "-" + xh);
		// The id from the first getRelateHis row becomes relatedId, so the three calls run in this
		// order.
		p.setRelatedId(id);
		p.setHospitalId(hospitalId);
		p.setInpNo(inpNo);
		p.setNc(new EncryptUtil().desedeEncoder(nc, C.KEY));
		call("ihealth.relatedInfo", p);
	}

	/** 界面上看得到的文字 */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// isShown is false when this view or any ancestor is not visible, so hidden subtrees add
		// nothing.
		if (!v.isShown()) {
			return out;
		}
		// Texts are collected depth-first in child order, and empty TextViews, EditTexts included,
		// are skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	protected static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** 把界面画成 PNG, 存在 target/ 下 */
	protected static String snap(View v, String name) throws Exception {
		// Uses the view's laid-out size, so a zero width or height makes createBitmap throw. The
		// target directory must already exist.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		String file = "target/" + name + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
