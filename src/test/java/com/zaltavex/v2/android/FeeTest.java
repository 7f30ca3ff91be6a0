/*
 * Drives the fee screens against the stub server. home() logs in and binds two people to slots 0
 * and 1, and its tiles open the fee archive and a day's breakdown. The archive's filter screen
 * hands back a date range. Helpers that start a screen leave its intent for next() or
 * nextIntent(), and loaded() waits out the progress dialog each load shows. Expected rows are
 * written relative to today through day(n).
 */
package com.zaltavex.v2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A 1200dp tall screen lets lists lay out more rows as child views, which click, icon and texts
 * can reach only when laid out.
 */
@Config(qualifiers = "h1200dp")
public class FeeTest extends AppTest {
	private IhealthActivity home;
	private Intent request;

	private void home(int page) throws Exception {
		String uid = loggedIn("13911112222", "abc123");
		bind(uid, 0, "1001", "0000123456", "张建国", "父亲");
		bind(uid, 1, "1002", "0000654321", "王秀英", "母亲");
		home = launch(IhealthActivity.class, new Intent());
		waitFor(() -> texts(home).contains("王秀英"));
		((ViewPager) home.findViewById(R.id.viewpage)).setCurrentItem(page);
	}

	private FeeDetailActivity feeList(int page) throws Exception {
		home(page);
		home.findViewById(R.id.day_sum_fee).performClick();
		FeeDetailActivity f = next();
		// The archive counts as loaded once its list has an adapter and the refreshing text is
		// gone.
		waitFor(() -> ((ListView) f.findViewById(R.id.feelist)).getAdapter() != null && !texts(f).contains("正在刷新..."));
		return f;
	}

	private static String day(int n) {
		// Today plus n days as yyyy-MM-dd, e.g. day(-1) is yesterday.
		return LocalDate.now().plusDays(n).toString();
	}

	private Dialog dialog() {
		// Idles first, so a dialog posted by the last click is already shown when it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private void loaded() {
		// A dialog must already exist. After it closes, idling runs the work queued behind it.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(ListView l, int pos) {
		// performItemClick wants the child view, found by subtracting the first visible position,
		// along with the adapter position and its id.
		l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, l.getItemIdAtPosition(pos));
	}

	private static void drag(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length * 20, MotionEvent.ACTION_UP, 20, ys[ys.length - 1], 0));
	}

	private FeeSelectActivity select(FeeDetailActivity f) {
		f.findViewById(R.id.selectayout).performClick();
		// The start intent is kept in request, because submit hands the result back against that
		// same intent.
		request = nextIntent();
		return (FeeSelectActivity) launch(request);
	}

	private void pick(Dialog d, int pos) {
		click((ListView) d.findViewById(R.id.dialog_list), pos);
	}

	private void preset(FeeSelectActivity s, int pos) {
		s.findViewById(R.id.select_date).performClick();
		pick(dialog(), pos);
	}

	// 时间范围, 开始时间, 开始日期, 结束时间, 结束日期
	private static List<String> range(FeeSelectActivity s) {
		return texts(s).subList(3, 8);
	}

	// 打开开始/结束时间的滚轮, 年轮拖动 years 项 (负数向下拖, 往前), 点确定
	private void wheel(FeeSelectActivity s, int id, int years) {
		s.findViewById(id).performClick();
		Dialog d = dialog();
		if (years != 0) {
			// Moves 10 px down, then to 90 - years*40, a net travel of years*40 px, upward for
			// positive years: years -1 goes 90, 100, 130.
			drag(d.findViewById(R.id.year), 90, 100, 90 - years * 40);
		}
		d.findViewById(R.id.btn_datetime_sure).performClick();
	}

	private void submit(FeeDetailActivity f, FeeSelectActivity s) {
		s.findViewById(R.id.submitayout).performClick();
		assertTrue(s.isFinishing());
		// The two activities were built separately, so the result reaches the archive by hand, and
		// then the reload is awaited.
		shadowOf(f).receiveResult(request, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		loaded();
	}

	private void switchTo(android.app.Activity a, int pos) {
		a.findViewById(R.id.selectpersonlayout).performClick();
		Dialog d = dialog();
		assertEquals(Arrays.asList("选择关注人", "张建国", "滨江市第一人民医院", "0000123456", "王秀英", "滨江市中医院", "0000654321", "确定"), texts(d.getWindow().getDecorView()));
		pick(d, pos);
		d.findViewById(R.id.cancel).performClick();
		loaded();
	}

	@Test
	public void feeArchiveOfChosenPersonTenDaysAPageAndLoadMore() throws Exception {
		FeeDetailActivity f = feeList(1);
		List<String> t = texts(f);
		assertEquals(Arrays.asList("王秀英", "切换", "筛选", "预交金额：", "￥8000", "消费金额：", "￥6547.6", "可报金额：", "￥34", "结余金额：", "￥1486.4",
				"日期", "费用", day(-1), "￥98.00", day(-2), "￥78.00", day(-3), "￥155.60"), t.subList(0, 19));
		// Pages hold ten days: yesterday back to day(-10), with the load-more footer below.
		assertTrue(t.contains(day(-10)) && !t.contains(day(-11)) && t.contains("加载更多"));
		loadMoreLeavesTheShownList(f.findViewById(R.id.feelist), f.findViewById(R.id.bottom_txt));
		// The next page is added at the bottom once its posted result runs.
		waitFor(() -> texts(f).contains(day(-12)));
		t = texts(f);
		assertEquals(Arrays.asList(day(-11), "￥5050.00", day(-12), "￥378.00"), t.subList(t.size() - 4, t.size()));
	}

	@Test
	public void pullFromTopReloadsFirstPage() throws Exception {
		FeeDetailActivity f = feeList(0);
		f.findViewById(R.id.bottom_txt).performClick();
		waitFor(() -> texts(f).contains(day(-14)));
		assertFalse(texts(f).contains("加载更多"));
		// A 390 px drag down on the pull view starts a refresh, which at once shows the refreshing
		// text.
		drag(f.findViewById(R.id.main_pull_refresh_view), 10, 30, 400);
		assertTrue(texts(f).contains("正在刷新..."));
		waitFor(() -> !texts(f).contains("正在刷新..."));
		List<String> t = texts(f);
		// After the refresh only the first page is left: today back to day(-9).
		assertTrue(t.contains(day(-9)) && !t.contains(day(-10)) && t.contains("加载更多"));
	}

	@Test
	public void personDialogSwitchesPerson() throws Exception {
		FeeDetailActivity f = feeList(0);
		assertEquals(Arrays.asList("张建国", "切换", "筛选", "预交金额：", "￥10000", "消费金额：", "￥6253.6", "可报金额：", "￥288", "结余金额：", "￥4034.4",
				"日期", "费用", day(0), "￥115.50"), texts(f).subList(0, 15));
		switchTo(f, 1);
		assertEquals(Arrays.asList("王秀英", "切换", "筛选", "预交金额：", "￥8000", "消费金额：", "￥6547.6", "可报金额：", "￥34", "结余金额：", "￥1486.4",
				"日期", "费用", day(-1), "￥98.00"), texts(f).subList(0, 15));
	}

	@Test
	public void dateButtonReloadsListForReturnedRange() throws Exception {
		FeeDetailActivity f = feeList(0);
		FeeSelectActivity s = select(f);
		assertEquals(Arrays.asList("注册以来", "开始时间", day(-14), "结束时间", day(0)), range(s));
		// Preset 1 is today, so only today's row stays under the headers.
		preset(s, 1);
		submit(f, s);
		List<String> t = texts(f);
		assertEquals(Arrays.asList("日期", "费用", day(0), "￥115.50"), t.subList(t.size() - 4, t.size()));
		// 王秀英今天没有费用: 暂无记录
		switchTo(f, 1);
		s = select(f);
		preset(s, 1);
		submit(f, s);
		// For the slot 1 person the same preset leaves only the empty-list text.
		assertEquals(Arrays.asList("王秀英", "切换", "筛选", "暂无记录！"), texts(f));
	}

	@Test
	public void presetsGiveTheirRanges() throws Exception {
		FeeSelectActivity s = select(feeList(0));
		LocalDate now = LocalDate.now();
		// Expected results in dialog order: the week runs Sunday to Saturday around today, the
		// month from first to last day, and custom shows the placeholder in both dates.
		String[][] want = { { "注册以来", day(-14), day(0) }, { "今天", day(0), day(0) },
				{ "本周", now.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).toString(), now.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)).toString() },
				{ "本月", now.withDayOfMonth(1).toString(), now.with(TemporalAdjusters.lastDayOfMonth()).toString() }, { "自定义时间", "选择日期", "选择日期" } };
		for (int i = 0; i < 5; i++) {
			preset(s, i);
			assertEquals(Arrays.asList(want[i][0], "开始时间", want[i][1], "结束时间", want[i][2]), range(s));
		}
		// With a fixed preset chosen, tapping the start time must open no new dialog, so the
		// latest dialog is still the preset list.
		preset(s, 3);
		Dialog d = ShadowDialog.getLatestDialog();
		s.findViewById(R.id.starttime).performClick();
		assertEquals(d, dialog());
	}

	@Test
	public void wheelsPickCustomRange() throws Exception {
		FeeDetailActivity f = feeList(0);
		FeeSelectActivity s = select(f);
		preset(s, 4);
		// The expected result shows both wheels starting at today, so one year down moves each
		// date back a year.
		wheel(s, R.id.starttime, -1);
		wheel(s, R.id.endtime, -1);
		String y = LocalDate.now().minusYears(1).toString();
		assertEquals(Arrays.asList("自定义时间", "开始时间", y, "结束时间", y), range(s));
		submit(f, s);
		assertEquals(Arrays.asList("张建国", "切换", "筛选", "暂无记录！"), texts(f));
	}

	@Test
	public void startAfterEndIsRefused() throws Exception {
		FeeSelectActivity s = select(feeList(0));
		preset(s, 4);
		// The start is a year ahead and the end is left at today, so submit is refused with a
		// toast and the screen stays open.
		wheel(s, R.id.starttime, 1);
		wheel(s, R.id.endtime, 0);
		assertEquals(Arrays.asList("自定义时间", "开始时间", LocalDate.now().plusYears(1).toString(), "结束时间", day(0)), range(s));
		s.findViewById(R.id.submitayout).performClick();
		assertEquals("开始时间不能大于结束时间！", ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
	}

	private static int icon(ListView l, int pos) {
		ImageView i = l.getChildAt(pos).findViewById(R.id.day_fee_image);
		// Returns the resource id the icon background was made from. pos is a child index, not an
		// adapter position.
		return shadowOf(i.getBackground()).getCreatedFromResId();
	}

	@Test
	public void todayTileShowsLatestBilledDayPerClassAndSwitchesPerson() throws Exception {
		home(1);
		home.findViewById(R.id.today_fee).performClick();
		DayFeeDetailActivity d = next();
		loaded();
		// The today tile shows the latest billed day, yesterday for slot 1, with one row per fee
		// class after the header.
		assertEquals(Arrays.asList("王秀英", "切换", day(-1) + "费用", "费用类别", "金额", "化验费", "￥20.00", "诊疗费", "￥10.00", "护理费", "￥28.00", "床位费", "￥40.00"), texts(d));
		ListView l = d.findViewById(R.id.dayfeelist);
		assertEquals(Arrays.asList(R.drawable.fee_search, R.drawable.fee_diagnosis, R.drawable.fee_huli_bg, R.drawable.fee_other),
				Arrays.asList(icon(l, 1), icon(l, 2), icon(l, 3), icon(l, 4)));
		switchTo(d, 0);
		assertEquals(Arrays.asList("张建国", "切换", day(0) + "费用", "费用类别", "金额", "西药费", "￥12.50", "检查费", "￥25.00"), texts(d).subList(0, 9));
		// The same ListView is filled again after switching, so l still reaches the new rows.
		assertEquals(R.drawable.check_bg, icon(l, 2));
	}

	@Test
	public void classOfADayShowsItsItemLines() throws Exception {
		FeeDetailActivity f = feeList(0);
		// Position 7 of slot 0's list is the row for day(-6).
		click((ListView) f.findViewById(R.id.feelist), 7);
		DayFeeDetailActivity d = next();
		loaded();
		assertEquals(Arrays.asList(day(-6) + "费用", "费用类别", "金额", "西药费", "￥12.50", "检查费", "￥220.00"), texts(d).subList(0, 7));
		click((ListView) d.findViewById(R.id.dayfeelist), 2);
		DayCostDetailActivity c = next();
		loaded();
		assertEquals(Arrays.asList(day(-6) + "检查费 费用明细", "名称", "金额", "数量", "退费", "心脏彩超", "￥220.00", "1次", "220.00"), texts(c));
		try {
			// With the network reported down, opening another class still starts the screen, which
			// then shows the network error toast.
			network(false);
			click((ListView) d.findViewById(R.id.dayfeelist), 1);
			next();
			loaded();
			assertEquals("网络错误，请检查您的网络连接！", ShadowToast.getTextOfLatestToast());
		} finally {
			network(true);
		}
	}
}
