/*
 * Robolectric tests drive the lab report list, its paging, date filter, pull reload and person
 * switch, and the report detail with its result marks. A @Before step logs in and keeps the uid.
 * open() binds the given persons, enters the list from the home tile, and waits until the pull
 * header hides and the loading dialog is gone. rows() flattens each visible row into its joined
 * texts, adding a "! " prefix when the mark image shows, so assertions compare whole row strings.
 * count() derives the number of loaded reports from the adapter.
 */
package com.zaltavex.v2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LabReportTest extends AppTest {
	/**
	 * Each array holds hospital id, inpatient number and name, in the order bind() and the detail
	 * extras take them. SUN pairs WANG's hospital id with ZHANG's inpatient number.
	 */
	static final String[] ZHANG = { "1001", "0000123456", "张建国" }, WANG = { "1002", "0000654321", "王秀英" }, SUN = { "1002", "0000123456", "孙丽" };
	/**
	 * Report dates in the data follow the current date, so expected strings are built with day()
	 * as well.
	 */
	static final String TODAY = day(0);
	private String uid;

	@Before
	public void login() throws Exception {
		uid = loggedIn("13912340005", "123456");
	}

	// 绑定关注人, 从首页的"检验报告"进入列表, 等首次加载完
	private CheckDocListActivity open(String[]... persons) throws Exception {
		// Slot i follows argument order; with no arguments nothing is bound.
		for (int i = 0; i < persons.length; i++) {
			bind(uid, i, persons[i][0], persons[i][1], persons[i][2], "家人");
		}
		settled(launch(IhealthActivity.class, new Intent())).findViewById(R.id.check_msg).performClick();
		return refreshed(next());
	}

	// 等下拉头 ("正在刷新...") 收起
	private <T extends Activity> T refreshed(T a) {
		View header = ((ViewGroup) a.findViewById(R.id.main_pull_refresh_view)).getChildAt(0);
		waitFor(() -> header.getVisibility() == View.GONE);
		return settled(a);
	}

	static String day(int d) {
		// 86400000L is one day in milliseconds and makes the product long. day(-13) therefore
		// gives the date thirteen days back, with no int overflow.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + d * 86400000L));
	}

	// 等"加载数据中..."消失, 界面排好
	private <T extends Activity> T settled(T a) {
		// The wait passes once the latest dialog is hidden or is not the loading dialog, the one
		// that holds R.id.message. This means an open person or date dialog does not block it. The
		// 200 ms idle then runs work posted to the main looper.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog().findViewById(R.id.message) == null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return a;
	}

	// 列表上看得到的行 (含表头与表尾), 有标记的行以 "! " 开头
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			View mark = r.findViewById(R.id.item_image);
			out.add((mark != null && mark.isShown() ? "! " : "") + String.join(" ", texts(r)));
		}
		return out;
	}

	// 加载的报告数
	private static int count(Activity a) {
		// getCount includes the header row and the footer, so 12 entries mean 10 reports.
		return list(a).getCount() - 2;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.checklist);
	}

	// 对话框里的列表点一项
	private static void pick(Dialog d, int pos) {
		ListView lv = (ListView) d.findViewById(R.id.dialog_list);
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
	}

	@Test
	public void listShowsTenReportsAPage() throws Exception {
		CheckDocListActivity a = open(ZHANG);
		assertEquals("张建国", ((TextView) a.findViewById(R.id.title)).getText().toString());
		List<String> rows = rows(list(a));
		assertEquals("检验类型 检验日期 / 单号 项目数", rows.get(0));
		// Row 0 is the column header; row 1 is the newest report, dated today with 2 items.
		assertEquals("肌钙蛋白 " + TODAY + " 单号：JY2012 2", rows.get(1));
		assertEquals(10, count(a));
		assertTrue(scrolledDown(a).contains("加载更多"));
	}

	// 像用户那样滑到列表底部, 返回看得到的文字
	private List<String> scrolledDown(Activity a) {
		list(a).setSelection(list(a).getCount() - 1);
		return texts(settled(a));
	}

	@Test
	public void loadMoreAddsTheNextPage() throws Exception {
		CheckDocListActivity a = open(ZHANG);
		scrolledDown(a);
		View more = a.findViewById(R.id.bottom_txt);
		loadMoreLeavesTheShownList(list(a), more);
		// The footer's container hides when no page is left, and the two extra reports bring the
		// count from 10 to 12.
		waitFor(() -> ((View) more.getParent()).getVisibility() == View.GONE);
		assertEquals(12, count(a));
		assertFalse(scrolledDown(a).contains("加载更多"));
		List<String> rows = rows(list(a));
		assertEquals(rows.toString(), "血常规 " + day(-13) + " 单号：JY2001 3", rows.get(rows.size() - 2));
	}

	@Test
	public void failedLoadMoreLoadsTheSamePageNextTime() throws Exception {
		CheckDocListActivity a = open(ZHANG);
		View more = a.findViewById(R.id.bottom_txt);
		try {
			// The network is turned back on in finally, so the checks below run online even if the
			// wait fails.
			network(false);
			more.performClick();
			waitFor(() -> "网络错误，请检查您的网络连接！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			network(true);
		}
		assertEquals(10, count(a));
		assertTrue(scrolledDown(a).contains("加载更多"));
		more.performClick();
		// The retry still reaches 12, so the failed request was not counted as a loaded page.
		waitFor(() -> count(a) == 12);
	}

	// 经 FeeSelectActivity 选"今天", 像系统那样把它的结果交回列表
	private void filterToday(CheckDocListActivity a) {
		a.findViewById(R.id.selectayout).performClick();
		Intent req = nextIntent();
		assertEquals(1, req.getIntExtra("type", 0));
		FeeSelectActivity f = (FeeSelectActivity) launch(req);
		f.findViewById(R.id.select_date).performClick();
		settled(f);
		pick(ShadowDialog.getLatestDialog(), 1);
		f.findViewById(R.id.submitayout).performClick();
		assertTrue(f.isFinishing());
		// Robolectric does not hand results back by itself. receiveResult calls the list's
		// onActivityResult with the filter screen's result code and intent.
		shadowOf(a).receiveResult(req, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		settled(a);
	}

	@Test
	public void dateFilterShowsOnlyThatRange() throws Exception {
		CheckDocListActivity a = open(ZHANG);
		filterToday(a);
		assertEquals(1, count(a));
		assertEquals("肌钙蛋白 " + TODAY + " 单号：JY2012 2", rows(list(a)).get(1));
		assertFalse(scrolledDown(a).contains("加载更多"));
	}

	@Test
	public void pullReloadsWithoutTheFilter() throws Exception {
		CheckDocListActivity a = open(ZHANG);
		filterToday(a);
		View ptr = a.findViewById(R.id.main_pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 420 }, { MotionEvent.ACTION_UP, 420 } };
		for (int[] m : moves) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, m[0], 100, m[1], 0));
		}
		// The refreshing text is read right after release, before refreshed() waits for it to go.
		assertTrue(texts(a).contains("正在刷新..."));
		// The pull reload ignores the date filter, and the full first page of 10 comes back.
		assertEquals(10, count(refreshed(a)));
		assertEquals("肌钙蛋白 " + TODAY + " 单号：JY2012 2", rows(list(a)).get(1));
	}

	@Test
	public void personDialogSwitchesThePerson() throws Exception {
		CheckDocListActivity a = open(ZHANG, WANG);
		a.findViewById(R.id.selectpersonlayout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		settled(a);
		// The dialog lists a title, then name, hospital and inpatient number for each bound
		// person, then the confirm label.
		assertEquals(Arrays.asList("选择关注人", "张建国", "滨江市第一人民医院", "0000123456", "王秀英", "滨江市中医院", "0000654321", "确定"),
				texts(d.getWindow().getDecorView()));
		pick(d, 1);
		d.findViewById(R.id.cancel).performClick();
		settled(a);
		assertEquals("王秀英", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(2, count(a));
		assertTrue(rows(list(a)).get(1).endsWith(" 单号：JY3002 1"));
	}

	@Test
	public void noReportsOrNoPerson() throws Exception {
		CheckDocListActivity a = open();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("您还没有已绑定住院号的关注人，请先到账户管理中绑定"));
		d.findViewById(R.id.cancel).performClick();
		assertTrue(a.isFinishing());
		// The same account binds SUN to slot 0. That person exists but has no reports, so the list
		// hides and the no-record text shows.
		a = open(SUN);
		assertTrue(texts(a).contains("暂无记录！"));
		assertFalse(list(a).isShown());
	}

	// 从列表点一份报告进入它的检验单, 等它加载完
	private CheckDetailActivity detail(CheckDocListActivity a, int pos) {
		ListView lv = list(a);
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		return settled((CheckDetailActivity) next());
	}

	@Test
	public void detailShowsItemsAndFooter() throws Exception {
		CheckDetailActivity d = detail(open(ZHANG), 2);
		assertEquals("血糖检验单", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals("JY2011", ((TextView) d.findViewById(R.id.reportnum)).getText().toString());
		// The rows are the column header, one marked item, and a footer with sender, tester,
		// reviewer and times from the day before.
		assertEquals(Arrays.asList("项目 结果 提示", "! 空腹血糖 6.4 ↑ 参考范围：3.9-6.1",
				"送检医生： 李明 检验者： 周敏 审核者： 吴刚 报告时间： " + day(-1) + " 09:00:00 记录时间： " + day(-1) + " 09:20:00"),
				rows((ListView) d.findViewById(R.id.list)));
	}

	@Test
	public void statusMarks() throws Exception {
		bind(uid, 0, ZHANG[0], ZHANG[1], ZHANG[2], "家人");
		String[][] expected = {
				{ "JY2001", "! 白细胞计数 11.2 ↑ 参考范围：3.5-9.5", "! 血红蛋白 102 ↓ 参考范围：130-175", "血小板计数 210 参考范围：125-350" },
				{ "JY2002", "! 尿蛋白 阳性(+) + 参考范围：阴性", "尿比重 1.020 正常 参考范围：1.003-1.030", "! 尿酮体 阴性 - 参考范围：阴性" },
				{ "JY2003", "! 乙肝表面抗体 阴性 - 参考范围：阳性", "! 乙肝核心抗体 阳性 + 参考范围：阴性", "乙肝表面抗原 阴性 正常 参考范围：阴性" } };
		for (String[] e : expected) {
			CheckDetailActivity d = settled(launch(CheckDetailActivity.class, new Intent().putExtra("report", e[0])
					.putExtra("inpNo", ZHANG[1]).putExtra("hospitalid", ZHANG[0])));
			List<String> rows = rows((ListView) d.findViewById(R.id.list));
			// Across these rows the mark shows exactly when a flag ↑, ↓, + or - is printed; rows
			// flagged 正常 or without a flag have none. Row 0 is the header, so rows 1 to 3 are
			// compared.
			assertEquals(Arrays.asList(e).subList(1, 4), rows.subList(1, 4));
		}
	}

	@Test
	public void reusedRowOfAnItemWithoutResultShowsNoResult() throws Exception {
		bind(uid, 0, ZHANG[0], ZHANG[1], ZHANG[2], "家人");
		CheckDetailActivity d = settled(launch(CheckDetailActivity.class, new Intent().putExtra("report", "JY2004")
				.putExtra("inpNo", ZHANG[1]).putExtra("hospitalid", ZHANG[0])));
		ListView lv = (ListView) d.findViewById(R.id.list);
		// getView gets position 4, an item without a result, with row 1's view passed as the
		// recycled one. Only the name and range may remain, so nothing left from the reused row
		// may show.
		View row = lv.getAdapter().getView(4, lv.getChildAt(1), lv);
		assertEquals(Arrays.asList("谷草转氨酶", "参考范围：15-40"), texts(row));
	}

	@Test
	public void markedItemStartsWebSearch() throws Exception {
		CheckDetailActivity d = detail(open(ZHANG), 1);
		ListView lv = (ListView) d.findViewById(R.id.list);
		// The first item row starts nothing; the second starts an ACTION_VIEW search URL whose
		// query is percent-encoded.
		lv.getChildAt(1).findViewById(R.id.item_name_layout).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		lv.getChildAt(2).findViewById(R.id.item_name_layout).performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.baidu.com/s?wd=%E9%9A%90%E8%A1%80%E8%AF%95%E9%AA%8C", i.getDataString());
	}
}
