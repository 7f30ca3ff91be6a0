/*
 * Covers the home screen, the person manager and the binding flow against the stub server. Each
 * test logs in a fresh phone number, may bind slots directly on the server, then launches a screen
 * and follows the intents it starts. home() expects the loading dialog and waits for it to close.
 * tap() clicks a list row by its text. validate() takes one admission check from the completion
 * screen through the hospital screen and back.
 */
package com.zaltavex.v2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltavex.v2.android.data.IhealthSharePreference;

public class HomeBindingTest extends AppTest {
	private IhealthActivity home() {
		IhealthActivity a = launch(IhealthActivity.class, new Intent());
		// Right after setup the latest dialog must be the loading one, and its dismissal marks the
		// data as shown.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("加载数据...", ((TextView) d.findViewById(R.id.message)).getText().toString());
		waitFor(() -> !d.isShowing());
		return a;
	}

	private void toast(String text) {
		// Waits rather than reads, because result toasts come after background work.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void tap(ListView l, String text) {
		waitFor(() -> texts(l).contains(text));
		for (int i = 0; i < l.getChildCount(); i++) {
			if (texts(l.getChildAt(i)).contains(text)) {
				// The adapter position is the first visible position plus the child index, and the
				// id passed is the child index. If no laid-out child matches, nothing is clicked.
				l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, i);
				return;
			}
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void pick(Activity b, String hospital) {
		b.findViewById(R.id.bind_select_hospital).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list) != null);
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), hospital);
	}

	private CompleteMessageActivity validate(Activity cm, String inpNo, String name, String hospital) {
		cm.findViewById(R.id.newbind).performClick();
		BindHospitalActivity b = next();
		type(b, R.id.bind_hospitalnum, inpNo);
		type(b, R.id.bind_name, name);
		pick(b, hospital);
		// Clearing toasts keeps an earlier success toast from meeting the wait below.
		ShadowToast.reset();
		b.findViewById(R.id.selectayout).performClick();
		toast("验证成功！");
		return next();
	}

	@Test
	public void homeShowsCardsWithDotsAndTilesOpenScreensOfThePage() throws Exception {
		String uid = loggedIn("13900000001", "abc123");
		bind(uid, 0, "1001", "0000123456", "张建国", "爸爸");
		bind(uid, 2, "1002", "0000654321", "王秀英", "妈妈");
		IhealthActivity a = home();
		// The expected age is whole years from a fixed birth date to today, so it changes with the
		// run date.
		int age = Period.between(LocalDate.of(1962, 11, 5), LocalDate.now()).getYears();
		assertTrue(texts(a).containsAll(List.of("张建国", "(爸爸)", "住院号：0000123456", "王秀英", "(妈妈)", age + "岁", "滨江市中医院",
				"骨科", "2病区", "07病床", "右股骨颈骨折", "住院号：0000654321", LocalDate.now().minusDays(12).toString())));
		ViewPager pager = a.findViewById(R.id.viewpage);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The woman icon is expected only on the card of the slot 2 person.
			int gander = texts(pager.getChildAt(i)).contains("王秀英") ? R.drawable.woman : R.drawable.man;
			assertEquals(gander, shadowOf(pager.getChildAt(i).findViewById(R.id.gander).getBackground()).getCreatedFromResId());
		}
		RadioGroup dots = a.findViewById(R.id.rgroup);
		// There is one dot per bound card, and two of the three slots are bound.
		assertEquals(2, dots.getChildCount());
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
		pager.setCurrentItem(1);
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
		assertFalse(((RadioButton) dots.getChildAt(0)).isChecked());

		// Tiles and the screens they must open are paired by index. Only the first five carry
		// person data.
		int[] tiles = { R.id.today_fee, R.id.day_sum_fee, R.id.hospital_msg_layout, R.id.check_msg, R.id.message_msg, R.id.backlayout, R.id.selectayout };
		Class<?>[] screens = { DayFeeDetailActivity.class, FeeDetailActivity.class, HospitalActivity.class, CheckDocListActivity.class,
				InfoDetailActivity.class, MoreDetailActivity.class, AccountManagerAcitivity.class };
		for (int i = 0; i < tiles.length; i++) {
			a.findViewById(tiles[i]).performClick();
			Intent in = nextIntent();
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			if (i < 5) {
				// With page 1 current, each person tile passes postion 1 and list extras checked
				// by index.
				assertEquals(1, in.getIntExtra("postion", -1));
				assertEquals("0000123456", in.getStringArrayListExtra("first").get(0));
				assertEquals(List.of("", "1"), in.getStringArrayListExtra("second").subList(0, 2));
				assertEquals("王秀英", in.getStringArrayListExtra("third").get(3));
			}
			// Only tiles 0, 4 and 6 flag their start as from home, and only tile 0 passes today's
			// date as title.
			assertEquals(i == 0 || i == 4 || i == 6, in.getBooleanExtra("ishome", false));
			assertEquals(i == 0 ? LocalDate.now().toString() : null, in.getStringExtra("title"));
		}
	}

	@Test
	public void homeWithoutBoundSlotShowsTip() throws Exception {
		loggedIn("13900000002", "abc123");
		IhealthActivity a = home();
		assertTrue(texts(a).containsAll(List.of("暂无关注人住院信息", "点击右上角“关注人”绑定住院号")));
		// With nothing bound, the card pager is removed from layout.
		assertEquals(View.GONE, a.findViewById(R.id.viewpage).getVisibility());
	}

	@Test // 主页、关注人管理、完善信息: 加载中离开, 等待框随之关闭
	public void leavingWhileItLoadsClosesTheDialog() throws Exception {
		loggedIn("13900000007", "abc123");
		// Loads wait in the paused executor, so each screen's dialog is still up when that screen
		// is destroyed.
		PausedExecutorService background = pausedBackground();
		for (Class<? extends Activity> screen : List.of(IhealthActivity.class, AccountManagerAcitivity.class, CompleteMessageActivity.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			c.pause().stop().destroy();
			assertFalse(screen.getSimpleName(), d.isShowing());
		}
		// Runs the queued loads after all three screens are gone.
		background.runAll();
	}

	@Test
	public void disabledUserIsSentToLogin() {
		// With only uid 9001 stored, launching home must start login, show the disabled-account
		// toast and finish.
		IhealthSharePreference.putStringData(RuntimeEnvironment.getApplication(), "uid", "9001");
		IhealthActivity a = launch(IhealthActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertEquals("该帐号已被停用!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void personManagerListsThreeSlotsAndOpensTheTappedOne() throws Exception {
		String uid = loggedIn("13900000003", "abc123");
		bind(uid, 1, "1001", "0000200318", "刘洋", "儿子");
		AccountManagerAcitivity a = launch(AccountManagerAcitivity.class, new Intent());
		ListView l = a.findViewById(R.id.am_list);
		waitFor(() -> texts(l).contains("刘洋"));
		// Three slots in order: unbound, slot 1, unbound. An unbound slot shows its caption and
		// tip.
		assertEquals(List.of("关注人", "尚未绑定住院号", "儿子", "刘洋", "0000200318", "滨江市第一人民医院", "关注人", "尚未绑定住院号"), texts(l));
		tap(l, "儿子");
		Intent in = nextIntent();
		assertEquals(CompleteMessageActivity.class.getName(), in.getComponent().getClassName());
		// The completion screen gets the slot index as type, along with the slot's group id,
		// nickname and admission number.
		assertEquals(1, in.getIntExtra("type", -1));
		assertEquals(List.of(uid + "-1", "儿子", "0000200318"), List.of(in.getStringExtra("groupid"), in.getStringExtra("nc"), in.getStringExtra("inpno")));
	}

	@Test
	public void bindingFromHomeValidatesTwoAdmissionsAndBindsTheChosenOne() throws Exception {
		loggedIn("13900000004", "abc123");
		IhealthActivity h = home();
		h.findViewById(R.id.selectayout).performClick();
		AccountManagerAcitivity am = next();
		// The first row with that caption is the unbound slot 0.
		tap((ListView) am.findViewById(R.id.am_list), "关注人");
		CompleteMessageActivity cm = validate(next(), "123456", "张建国", "滨江市第一人民医院");
		// A second validation adds another admission, so the choice below is between two.
		cm = validate(cm, "200318", "刘洋", "滨江市第一人民医院");
		ListView l = cm.findViewById(R.id.cm_list);
		tap(l, "张建国");
		type(cm, R.id.name, "爸爸");
		cm.findViewById(R.id.selectayout).performClick();
		toast("绑定成功！");
		am = next();
		ListView slots = am.findViewById(R.id.am_list);
		waitFor(() -> texts(slots).contains("张建国"));
		assertEquals(List.of("爸爸", "张建国", "0000123456", "滨江市第一人民医院"), texts(slots).subList(0, 4));
		am.findViewById(R.id.backlayout).performClick();
		h = next();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(h).containsAll(List.of("张建国", "(爸爸)", "住院号：0000123456")));
		// Only the chosen admission is bound, and the other validated one is absent from home.
		assertFalse(texts(h).contains("刘洋"));
	}

	@Test
	public void bindingChecksInputsAndShowsTheServersMessage() throws Exception {
		String uid = loggedIn("13900000005", "abc123");
		CompleteMessageActivity cm = launch(CompleteMessageActivity.class, new Intent().putExtra("type", 2).putExtra("groupid", uid + "-2")
				.putExtra("nc", "关注人").putExtra("inpno", ""));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		cm.findViewById(R.id.selectayout).performClick();
		assertEquals("您还未选择住院号", ShadowToast.getTextOfLatestToast());
		cm.findViewById(R.id.newbind).performClick();
		BindHospitalActivity b = next();
		// Each row holds an admission number, a name and the expected toast, checked in the
		// screen's order. A five-digit number is refused as malformed.
		String[][] checks = { { "", "", "您还未输入住院号！" }, { "65432", "王秀英", "请输入正确的住院号！" }, { "654321", "", "您还未输入姓名！" },
				{ "654321", "王秀英", "您还未选择医院！" } };
		for (String[] c : checks) {
			type(b, R.id.bind_hospitalnum, c[0]);
			type(b, R.id.bind_name, c[1]);
			b.findViewById(R.id.selectayout).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		pick(b, "滨江市中医院");
		assertEquals("滨江市中医院", ((TextView) b.findViewById(R.id.bind_hospitalid)).getText().toString());
		type(b, R.id.bind_name, "王秀");
		b.findViewById(R.id.selectayout).performClick();
		// The server refuses the wrong name, its message is shown, and the screen stays open.
		toast("住院号或姓名不正确");
		assertFalse(b.isFinishing());
		type(b, R.id.bind_name, "王秀英");
		b.findViewById(R.id.selectayout).performClick();
		toast("验证成功！");
		cm = next();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(cm, R.id.name, "外婆外婆");
		cm.findViewById(R.id.selectayout).performClick();
		// A four-character nickname is refused on the screen with this toast.
		assertEquals("请输入少于3个汉字的称呼！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineHomeShowsTheCachedAnswer() throws Exception {
		String uid = loggedIn("13900000006", "abc123");
		bind(uid, 0, "1001", "0000123456", "张建国", "爸爸");
		// Home is first loaded online, so its answer is cached.
		assertTrue(texts(home()).contains("张建国"));
		try {
			network(false);
			// Slot 1 is bound on the server after the app has been told it is offline.
			bind(uid, 1, "1002", "0000654321", "王秀英", "妈妈");
			List<String> t = texts(home());
			assertEquals("当前无网络连接，请检查网络", ShadowToast.getTextOfLatestToast());
			// Home shows the earlier answer with the no-network toast, without the new card.
			assertTrue(t.containsAll(List.of("张建国", "(爸爸)", "住院号：0000123456")));
			assertFalse(t.contains("王秀英"));
		} finally {
			network(true);
		}
	}
}
