/*
 * Robolectric tests that drive the app's splash, welcome, login, register and password-reset
 * screens against the inherited `server` and check which screen starts next, which toast or dialog
 * appears, and what lands in the app's preferences or on the server. launch, next, nextIntent,
 * waitFor, loggedIn and server come from AppTest. toastAfter clears the toast record before each
 * click, so the toast it returns belongs to that click. codeChecks and formChecks walk tables of
 * bad input in which each row gets past every earlier check, so each row reaches exactly one new
 * message. registered leaves a user known to the server but clears the app's settings, so the app
 * starts as if no one had logged in.
 */
package com.zaltavex.v2.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;
import com.zaltavex.v2.android.util.Code;

public class StartLoginTest extends AppTest {
	/**
	 * PHONE is the number each test registers; NEW is never registered before a test uses it,
	 * which registerChecks confirms through a null server password.
	 */
	private static final String PHONE = "13912345678", NEW = "13700001111";
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test // 第一次启动: 欢迎页两页随圆点翻动, 第二页的图进登录页; 之后启动直接进登录页
	public void firstRunWelcomeThenLogin() throws Exception {
		launch(SplashActivity.class, new Intent());
		WelcomeActivity w = next();
		ViewPager pager = (ViewPager) w.findViewById(R.id.viewpage);
		RadioGroup dots = (RadioGroup) w.findViewById(R.id.rgroup);
		assertEquals(2, dots.getChildCount());
		// The checked dot's id is compared with the page index, so dot ids are expected to be 0
		// and 1 and to track the pager's position.
		assertEquals(0, dots.getCheckedRadioButtonId());
		pager.setCurrentItem(1);
		assertEquals(1, dots.getCheckedRadioButtonId());
		// The loop keeps the last pager child whose welcome view is visible; if none is visible,
		// enter stays null and the click below fails the test.
		View enter = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(R.id.welcome);
			enter = v.getVisibility() == View.VISIBLE ? v : enter;
		}
		enter.performClick();
		assertEquals(LoginActivity.class, nextScreen());
		// A second start after passing the welcome pages must skip them, so the first-run state
		// has to be stored.
		launch(SplashActivity.class, new Intent());
		assertEquals(LoginActivity.class, nextScreen());
	}

	@Test // 启动页: 已登录进主页; 自动登录用记住的密码登录进主页, 密码不对回登录页
	public void splashRoutesByLogin() throws Exception {
		loggedIn(PHONE, "abc123");
		launch(SplashActivity.class, new Intent());
		assertEquals(IhealthActivity.class, nextScreen());
		// Clearing islogin while keeping isautologin makes the splash log in again with the stored
		// password, and that login must set islogin back to true.
		IhealthSharePreference.putBooleanData(ctx, "islogin", false);
		IhealthSharePreference.putBooleanData(ctx, "isautologin", true);
		launch(SplashActivity.class, new Intent());
		assertEquals(IhealthActivity.class, nextScreen());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(IhealthSharePreference.getBooleanData(ctx, "islogin"));
		IhealthSharePreference.putBooleanData(ctx, "islogin", false);
		// "abc124" differs from the registered "abc123" in one character, so the automatic login
		// is refused and the splash falls back to the login screen.
		IhealthSharePreference.putStringData(ctx, "password", "abc124");
		launch(SplashActivity.class, new Intent());
		assertEquals(LoginActivity.class, nextScreen());
		assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());
	}

	@Test // 有新版本: "检查更新"对话框, "更新"启动下载服务, "暂不更新"继续转入
	public void splashOffersNewVersion() throws Exception {
		server.publishVersion("2.0.1.14", new byte[] { 1, 2, 3 });
		launch(SplashActivity.class, new Intent());
		// dialogAfter(null) accepts any dialog; the second call passes the first dialog so that
		// the wait ends only when a new one is shown.
		AlertDialog d = dialogAfter(null);
		assertEquals("检查更新", shadowOf(d).getTitle());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The looper is idled so the work posted by the button click has run before the queue of
		// started services is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("2.0.1.14", s.getStringExtra("v"));
		assertTrue(s.getStringExtra("url").endsWith("filePath=apk/ihealth-2.0.1.14.apk&id=2"));
		launch(SplashActivity.class, new Intent());
		d = dialogAfter(d);
		// Pressing back must leave the dialog showing, so only the negative button lets the splash
		// continue.
		d.onBackPressed();
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Nothing in this test has passed the welcome pages or logged in, so the splash continues
		// to the welcome screen.
		assertEquals(WelcomeActivity.class, nextScreen());
	}

	@Test // 登录: 记住密码和自动登录, 成功进主页, 下次打开已填好
	public void loginRemembersAndOpensIhealth() throws Exception {
		registered(PHONE, "abc123");
		LoginActivity a = launch(LoginActivity.class, new Intent());
		type(a, R.id.username, PHONE);
		type(a, R.id.password, "abc123");
		// Only the auto-login box is clicked; the remember-password box is expected to become
		// checked along with it.
		a.findViewById(R.id.autologin).performClick();
		assertTrue(((CheckBox) a.findViewById(R.id.rememberpw)).isChecked());
		a.findViewById(R.id.login).performClick();
		assertEquals(IhealthActivity.class, nextScreen());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		// A new login screen must come up filled in from what the successful login stored.
		a = launch(LoginActivity.class, new Intent());
		assertEquals(PHONE, text(a, R.id.username));
		assertEquals("abc123", text(a, R.id.password));
		assertTrue(((CheckBox) a.findViewById(R.id.rememberpw)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.autologin)).isChecked());
	}

	@Test // 登录的检查依次进行; 密码错和停用的帐号显示服务器的话; 链接到注册和找回密码
	public void loginChecks() throws Exception {
		registered(PHONE, "abc123");
		LoginActivity a = launch(LoginActivity.class, new Intent());
		// Rows run from empty phone to server replies: a 10-digit number fails on length and
		// "12345678901" fails on format. The texts ending in a full-width "！" come from the app,
		// "用户名或密码错误" is the server's reply, and 13800000009 is expected to be a disabled account
		// on the server.
		String[][] cases = { { "", "abc123", "请输入您的手机号！" }, { "1391234567", "abc123", "请输入正确的11位手机号！" },
				{ "12345678901", "abc123", "请输入正确的手机号！" }, { PHONE, "", "请输入您的密码！" }, { PHONE, "abc密码", "请您输入非中文字符的密码！" },
				{ PHONE, "abc124", "用户名或密码错误" }, { "13800000009", "123456", "该帐号已被停用!" } };
		for (String[] c : cases) {
			type(a, R.id.username, c[0]);
			type(a, R.id.password, c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], toastAfter(a, R.id.login));
		}
		// None of the refused logins may have started a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		a.findViewById(R.id.register).performClick();
		assertEquals(RegisterActivity.class, nextScreen());
		a.findViewById(R.id.forgetpwd).performClick();
		assertEquals(ForgetPasswordActivity.class, nextScreen());
	}

	@Test // 注册: 验证码按钮倒计时60秒后复原; 注册成功后自动登录进主页
	public void registerLogsIn() throws Exception {
		RegisterActivity a = launch(RegisterActivity.class, new Intent());
		Button code = (Button) a.findViewById(R.id.btn_fasongYanzhengma);
		String label = code.getText().toString();
		type(a, R.id.mobileNum, NEW);
		// Asking for a code must start a 60-second countdown on the button and disable it.
		assertEquals("验证码已发送,请注意查收短信", toastAfter(a, R.id.btn_fasongYanzhengma));
		assertEquals("60秒", code.getText().toString());
		assertFalse(code.isEnabled());
		// Idling 61 seconds, one more than the countdown, runs every tick and should restore the
		// original label and re-enable the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(label, code.getText().toString());
		assertTrue(code.isEnabled());
		// The code is read from the server, which records the last code sent to each number.
		type(a, R.id.yanzhengma, server.lastCode(NEW));
		type(a, R.id.password, "pass1234");
		type(a, R.id.confirmPassword, "pass1234");
		assertEquals("注册成功!即将自动登录", toastAfter(a, R.id.regBtn));
		assertEquals(IhealthActivity.class, nextScreen());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		// The server must hold the MD5 of the typed password, so the app sends the hash rather
		// than the plain text.
		assertEquals(Code.md5("pass1234"), server.passwordOf(NEW));
		assertEquals(NEW, IhealthSharePreference.getStringData(ctx, "phone"));
	}

	@Test // 注册的检查: 验证码按钮查手机号 (已注册显示服务器的话), 表单依次检查, 验证码错显示服务器的话
	public void registerChecks() throws Exception {
		registered(PHONE, "abc123");
		RegisterActivity a = launch(RegisterActivity.class, new Intent());
		codeChecks(a, R.id.btn_fasongYanzhengma, PHONE, "该手机号已注册");
		formChecks(a, R.id.regBtn, NEW, "请输入不小于11位的手机号");
		assertNull(server.passwordOf(NEW));
	}

	@Test // 找回密码: 从登录页进入, 取验证码, 重置后进新的登录页, 新密码能登录
	public void forgetResetsPassword() throws Exception {
		registered(PHONE, "abc123");
		LoginActivity login = launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.forgetpwd).performClick();
		ForgetPasswordActivity a = next();
		type(a, R.id.mobileNum, PHONE);
		assertEquals("验证码已发送,请注意查收短信", toastAfter(a, R.id.fasongYanzhengma));
		assertFalse(a.findViewById(R.id.fasongYanzhengma).isEnabled());
		type(a, R.id.yanzhengma, server.lastCode(PHONE));
		type(a, R.id.password, "newpw789");
		type(a, R.id.confirmPassword, "newpw789");
		assertEquals("密码重置成功,即将跳转到登陆界面", toastAfter(a, R.id.chongzhimima));
		LoginActivity again = next();
		// Reset must finish the login screen it came from and open a new one, so only one login
		// screen remains.
		assertTrue(login.isFinishing());
		type(again, R.id.username, PHONE);
		type(again, R.id.password, "newpw789");
		again.findViewById(R.id.login).performClick();
		assertEquals(IhealthActivity.class, nextScreen());
	}

	@Test // 找回密码的检查: 验证码按钮查手机号 (未注册显示服务器的话), 重置表单依次检查, 验证码错显示服务器的话
	public void forgetChecks() throws Exception {
		registered(PHONE, "abc123");
		ForgetPasswordActivity a = launch(ForgetPasswordActivity.class, new Intent());
		codeChecks(a, R.id.fasongYanzhengma, NEW, "该手机号未注册");
		formChecks(a, R.id.chongzhimima, PHONE, "请输入不小于11位的手机号码");
		// Every row in formChecks is refused, including the wrong code, so the password is still
		// the MD5 of "abc123".
		assertEquals(Code.md5("abc123"), server.passwordOf(PHONE));
	}

	private void codeChecks(Activity a, int button, String refused, String message) {
		// The first two rows are refused by the app before any request is sent; the last one
		// reaches the server, which refuses numbers that are registered when registering or
		// unregistered when resetting.
		String[][] cases = { { "1391234567", "请输入不小于11位的手机号" }, { "12345678901", "请输入正确的手机号" }, { refused, message } };
		for (String[] c : cases) {
			type(a, R.id.mobileNum, c[0]);
			assertEquals(c[0], c[1], toastAfter(a, button));
		}
	}

	private void formChecks(Activity a, int button, String phone, String shortPhone) {
		type(a, R.id.mobileNum, phone);
		// A code is requested first so that one is outstanding for the phone; the last row then
		// fails only because of the wrong code.
		toastAfter(a, a instanceof RegisterActivity ? R.id.btn_fasongYanzhengma : R.id.fasongYanzhengma);
		// Picks a six-digit code that cannot match the one issued: if the server sent "000000",
		// "111111" is used instead, otherwise "000000".
		String wrong = "000000".equals(server.lastCode(phone)) ? "111111" : "000000";
		// Rows are ordered so each passes the checks before it: phone length, phone format,
		// 6-digit code, empty password, length ("abc12" has 5 characters, below 6), non-Chinese
		// password, empty confirmation, non-Chinese confirmation, mismatch, and finally the
		// server's wrong-code reply.
		String[][] cases = { { "1391234567", "123456", "abc123", "abc123", shortPhone },
				{ "12345678901", "123456", "abc123", "abc123", "请输入正确的手机号！" }, { phone, "12345", "abc123", "abc123", "请输入6位验证码" },
				{ phone, "123456", "", "", "请输入密码" }, { phone, "123456", "abc12", "abc12", "密码长度应在6位到15位之间" },
				{ phone, "123456", "abc密码12", "abc密码12", "请输入非中文字符的密码！" }, { phone, "123456", "abc123", "", "请再次输入密码" },
				{ phone, "123456", "abc123", "abc密码", "请输入非中文字符的密码！" }, { phone, "123456", "abc123", "abc124", "两次密码输入不一致" },
				{ phone, wrong, "abc123", "abc123", "验证码错误" } };
		for (String[] c : cases) {
			type(a, R.id.mobileNum, c[0]);
			type(a, R.id.yanzhengma, c[1]);
			type(a, R.id.password, c[2]);
			type(a, R.id.confirmPassword, c[3]);
			assertEquals(String.join("/", c), c[4], toastAfter(a, button));
		}
		// None of the refused submissions may have started a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** 经服务器注册的用户, 本机没有登录过 */
	private void registered(String phone, String pwd) throws Exception {
		loggedIn(phone, pwd);
		// Clearing the whole settings file removes whatever loggedIn stored locally, while the
		// server keeps the user.
		ctx.getSharedPreferences(IhealthConfig.SHAREPREFERENCE_SETTING, 0).edit().clear().commit();
	}

	private String toastAfter(Activity a, int id) {
		// Resetting before the click keeps a toast from an earlier step from being returned; the
		// wait covers toasts shown only after a server reply.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private AlertDialog dialogAfter(AlertDialog old) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != old);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Class<?> nextScreen() throws Exception {
		// The next started intent's component class is loaded so it can be compared with a class
		// literal.
		return Class.forName(nextIntent().getComponent().getClassName());
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}
}
