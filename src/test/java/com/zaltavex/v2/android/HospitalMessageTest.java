/*
 * Robolectric tests walk the hospital information, web page, route, doctor and message screens the
 * way a user would. Most tests start from home(), which logs in, binds two persons to the first
 * two slots and waits for the pager adapter. tile() then picks a pager page by person index,
 * clicks a tile and returns the activity that next() reports as started. Person changes go through
 * the selector dialog via pick(), and asynchronous loads are awaited with waitFor before any
 * assertion.
 */
package com.zaltavex.v2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.zaltavex.v2.android.util.HttpHelper;
import com.zaltavex.v2.android.view.PullToRefreshView;

public class HospitalMessageTest extends AppTest {

	@Test
	public void hospitalRowsFollowChosenPersonAndDialogSwitches() throws Exception {
		// Person index 1 opens the screen for the person bound to slot 1, so the title and rows
		// must show that person's hospital data; pick(0) below must replace them with slot 0's
		// data.
		HospitalActivity h = tile(home(), R.id.hospital_msg_layout, 1);
		assertEquals("王秀英", title(h));
		sees(h, "医院介绍", "滨江市中医院", "科室简介", "骨科", "交通概况", "滨江市人民路120号");
		h.findViewById(R.id.selectpersonlayout).performClick();
		pick(0);
		assertEquals("张建国", title(h));
		sees(h, "滨江市第一人民医院", "心内科", "滨江市解放路88号");
	}

	@Test
	public void hospitalAndDepartmentRowsLoadTheirPages() throws Exception {
		HospitalActivity h = tile(home(), R.id.hospital_msg_layout, 0);
		assertEquals("http://203.0.113.10:5050/hospital/sample_clinic.html", page(row(h, 0), "医院简介"));
		h.findViewById(R.id.selectpersonlayout).performClick();
		pick(1);
		// The department name sits unencoded in the expected URL; page() percent-encodes it only
		// for its own fetch.
		assertEquals("http://203.0.113.10:5050/hospital/骨科.html", page(row(h, 1), "科室简介"));
	}

	@Test
	public void departmentPageWithoutDepartmentSaysNoRecord() {
		// Launched directly with msg 1 and an empty room extra, the web screen must hide the web
		// view and show the no-record text instead.
		WebActivity w = launch(WebActivity.class, new Intent().putExtra("msg", 1).putExtra("room", ""));
		assertEquals(View.GONE, w.findViewById(R.id.web).getVisibility());
		assertEquals("暂无记录！", ((TextView) w.findViewById(R.id.norecord)).getText().toString());
	}

	@Test
	public void noBoundPersonShowsDialogThatCloses() throws Exception {
		loggedIn("13900000002", "abc123");
		IhealthActivity home = launch(IhealthActivity.class, new Intent());
		// This account has no bound persons; waiting for the home screen's no-data view makes sure
		// that result has loaded before the tile is clicked.
		waitFor(() -> home.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.hospital_msg_layout).performClick();
		HospitalActivity h = next();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, d.findViewById(R.id.nobind_layout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.dialog_list).getVisibility());
		sees(h, "暂无记录！");
		d.findViewById(R.id.cancel).performClick();
		assertTrue(h.isFinishing());
	}

	@Test
	public void trafficRowShowsAddressAndStartsRoutes() throws Exception {
		HospitalActivity h = tile(home(), R.id.hospital_msg_layout, 0);
		HospotalTrafficActivity t = row(h, 2);
		assertEquals("滨江市\n滨江市解放路88号", ((TextView) t.findViewById(R.id.map)).getText().toString());
		// ids[i] and modes[i] pair up: car expects dirflg d, bus r and walk w. nextIntent() takes
		// one started intent per click, so each pass checks its own route.
		int[] ids = { R.id.car, R.id.bus, R.id.walk };
		String[] modes = { "d", "r", "w" };
		for (int i = 0; i < 3; i++) {
			t.findViewById(ids[i]).performClick();
			Intent route = nextIntent();
			assertEquals(Intent.ACTION_VIEW, route.getAction());
			assertEquals("滨江市解放路88号", route.getData().getQueryParameter("daddr"));
			assertEquals(modes[i], route.getData().getQueryParameter("dirflg"));
		}
	}

	@Test
	public void doctorDetailLoadsItsPage() {
		DoctorDetailActivity a = launch(DoctorDetailActivity.class, new Intent());
		assertEquals("http://203.0.113.20:8000/smart-kownledge/hospital/doctor.html",
				shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void messagesPageMorePullAndSwitchPerson() throws Exception {
		InfoDetailActivity m = tile(home(), R.id.message_msg, 0);
		ListView list = m.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 10);
		assertEquals("张建国", title(m));
		TextView more = m.findViewById(R.id.bottom_txt);
		// With 10 messages the footer sits at position 10, so selecting it scrolls the load-more
		// text into view.
		list.setSelection(10);
		waitFor(more::isShown);
		assertEquals("加载更多", more.getText().toString());
		loadMoreLeavesTheShownList(list, more);
		waitFor(() -> rows(list) == 12);
		// Once the second page brings the total to 12 the footer hides, so no further page is
		// offered.
		assertEquals(View.GONE, m.findViewById(R.id.bottom_refresh).getVisibility());
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		pull(m.findViewById(R.id.main_pull_refresh_view));
		waitFor(() -> rows(list) == 10);
		// A pull reload drops back to the first page of 10 and shows the footer again.
		assertEquals(View.VISIBLE, m.findViewById(R.id.bottom_refresh).getVisibility());
		m.findViewById(R.id.selectpersonlayout).performClick();
		pick(1);
		waitFor(() -> rows(list) == 2);
		assertEquals("王秀英", title(m));
		sees(m, "骨科护士站", "人工股骨头置换术顺利完成。");
	}

	@Test
	public void tappedMessageOpensItsDetail() throws Exception {
		InfoDetailActivity m = tile(home(), R.id.message_msg, 0);
		ListView list = m.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 10);
		list.performItemClick(null, 0, 0);
		DetailOfInfoActivity d = next();
		// The expected send time is built from the current date, because the first message is
		// dated today.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(List.of("发送人:心内科护士站", "接收人:张建国", day + " 08:20:00", "今日复查肌钙蛋白，结果正常。"),
				List.of(text(d, R.id.sender), text(d, R.id.receiver), text(d, R.id.sendtime), text(d, R.id.content)));
	}

	/** 登录的用户把张建国 (1001) 和王秀英 (1002) 绑到前两个关注位, 进入首页 */
	private IhealthActivity home() throws Exception {
		String uid = loggedIn("13900000001", "abc123");
		bind(uid, 0, "1001", "0000123456", "张建国", "爸爸");
		bind(uid, 1, "1002", "0000654321", "王秀英", "妈妈");
		IhealthActivity a = launch(IhealthActivity.class, new Intent());
		// tile() calls setCurrentItem, and the adapter it needs stays null until the home screen
		// finishes loading.
		waitFor(() -> ((ViewPager) a.findViewById(R.id.viewpage)).getAdapter() != null);
		return a;
	}

	private <T extends Activity> T tile(IhealthActivity home, int tile, int person) {
		((ViewPager) home.findViewById(R.id.viewpage)).setCurrentItem(person);
		home.findViewById(tile).performClick();
		return next();
	}

	private <T extends Activity> T row(HospitalActivity h, int row) {
		((ListView) h.findViewById(R.id.hospital_list)).performItemClick(null, row, row);
		return next();
	}

	/** 网页界面的标题和载入的地址; 该页在服务器替代品上存在 */
	private static String page(WebActivity w, String title) {
		assertEquals(title, title(w));
		String url = shadowOf((WebView) w.findViewById(R.id.web)).getLastLoadedUrl();
		// toASCIIString percent-encodes non-ASCII characters in the path, such as a department
		// name; a null result would mean the page could not be fetched.
		assertNotNull(HttpHelper.getWebData(URI.create(url).toASCIIString()));
		return url;
	}

	private static void pick(int person) {
		Dialog d = ShadowDialog.getLatestDialog();
		((ListView) d.findViewById(R.id.dialog_list)).performItemClick(null, person, person);
		d.findViewById(R.id.cancel).performClick();
	}

	/** 手指从列表顶部向下拉过头部再松开 */
	private static void pull(PullToRefreshView v) {
		long t = SystemClock.uptimeMillis();
		// The gesture starts at y 20. A small move to 40 begins the drag, the move to 400 pulls
		// 380 px further, and the up at 400 releases it. x stays at 100.
		int[] ys = { 20, 40, 400, 400 };
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, acts[i], 100, ys[i], 0));
		}
	}

	private void sees(Activity a, String... s) {
		// Every given string must appear somewhere among the activity's texts; order and extra
		// texts do not matter.
		waitFor(() -> texts(a).containsAll(List.of(s)));
	}

	private static int rows(ListView l) {
		// getCount includes footer views, so with 10 messages and one footer, 11 − 1 gives 10.
		return l.getCount() - l.getFooterViewsCount();
	}

	private static String title(Activity a) {
		return text(a, R.id.title);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
