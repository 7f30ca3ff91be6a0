/*
 * Robolectric tests cover the settings screen reached from home: the push toggle, links to
 * password, feedback and about, logout, the update check with its download service, and password
 * and feedback submission. more() logs in, passes through the splash screen and clicks the home
 * screen's back layout to open settings. Results are checked on saved preferences, toasts,
 * notifications and what the server records through publishVersion, passwordOf and feedback.
 */
package com.zaltavex.v2.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;
import com.zaltavex.v2.android.service.DownloadUpdateService;
import com.zaltavex.v2.android.util.Code;

public class SettingsTest extends AppTest {
	/**
	 * One application context serves preference reads, the notification manager and the queue of
	 * started activities and services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void moreShowsLoginAndSwitchesPushKeepingChoice() throws Exception {
		MoreDetailActivity m = more("13911110001", "abc123");
		assertTrue(texts(m).containsAll(List.of("注销登录", "13911110001")));
		// Push starts off for a fresh login.
		assertEquals(R.drawable.setting_off, image(m));
		m.findViewById(R.id.checkimage).performClick();
		assertTrue(pref(IhealthConfig.KEY_BAIDU_PUSH_BIND_FLG));
		// A new settings screen shows on, so the state is read back from preferences rather than
		// kept in the first instance.
		assertEquals(R.drawable.setting_on, image(launch(MoreDetailActivity.class, new Intent())));
		m.findViewById(R.id.checkimage).performClick();
		assertFalse(pref(IhealthConfig.KEY_BAIDU_PUSH_BIND_FLG));
		// Turning push off also clears the receivemsg preference.
		assertFalse(pref("receivemsg"));
		assertEquals(R.drawable.setting_off, image(m));
	}

	@Test
	public void moreRowsOpenPasswordFeedbackAndAboutWithVersion() throws Exception {
		MoreDetailActivity m = more("13911110002", "abc123");
		m.findViewById(R.id.changepw).performClick();
		assertTrue(next() instanceof ChangePasswordActivity);
		m.findViewById(R.id.feeback).performClick();
		assertTrue(next() instanceof FeebackActivity);
		m.findViewById(R.id.about).performClick();
		Activity about = next();
		assertEquals("V2.0.1.13", ((TextView) about.findViewById(R.id.temp_version)).getText().toString());
	}

	@Test
	public void logoutAsksThenClearsLoginAndOpensLogin() throws Exception {
		MoreDetailActivity m = more("13911110003", "abc123");
		m.findViewById(R.id.account).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).containsAll(List.of("退出", "您确定退出当前账号？")));
		d.findViewById(R.id.dialog_sure).performClick();
		assertTrue(next() instanceof LoginActivity);
		assertFalse(pref("islogin") || pref("isautologin") || pref("isremember"));
		assertEquals("", IhealthSharePreference.getStringData(app, "uid"));
		assertTrue(m.isFinishing() && IhealthActivity.instance.isFinishing());
	}

	@Test
	public void checkUpdateSaysLatestOrDownloadsNewVersion() throws Exception {
		MoreDetailActivity m = more("13911110004", "abc123");
		m.findViewById(R.id.update).performClick();
		waitFor(() -> "当前版本已是最新版本，无需更新！".equals(ShadowToast.getTextOfLatestToast()));
		byte[] apk = new byte[300000];
		// A fixed seed makes the 300000 bytes repeatable, so the downloaded file can be compared
		// byte for byte.
		new Random(6).nextBytes(apk);
		server.publishVersion("2.0.1.14", apk);
		m.findViewById(R.id.update).performClick();
		Intent start = accept();
		assertEquals("2.0.1.14", start.getStringExtra("v"));
		// create() then startCommand(0, 1) runs the service with flags 0 and start id 1. The
		// download runs asynchronously, so the test waits until the service stops itself.
		DownloadUpdateService s = Robolectric.buildService(DownloadUpdateService.class, start).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(s).isStoppedBySelf());
		// The notification's RemoteViews are applied to a real view so the progress text can be
		// read.
		View v = shadowOf(notifications()).getAllNotifications().get(0).contentView.apply(app, null);
		assertEquals("已下载 100%", ((TextView) v.findViewById(R.update_id.tvProcess)).getText().toString());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File f = new File(install.getData().getPath());
		// The package is saved under the app's external files directory and must match the
		// published bytes.
		assertTrue(f.getPath().startsWith(app.getExternalFilesDir(null).getPath()));
		assertArrayEquals(apk, Files.readAllBytes(f.toPath()));
	}

	@Test
	public void failedDownloadSaysSoInNotification() {
		Intent i = new Intent().putExtra("url", "http://203.0.113.10:5050/manageweb/manage/apk.action?os=0&filePath=apk/x.apk&id=9").putExtra("v", "9");
		// The url extra names a file that was never published, so the download ends in the failure
		// text and no install activity starts.
		DownloadUpdateService s = Robolectric.buildService(DownloadUpdateService.class, i).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(s).isStoppedBySelf());
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		View v = n.contentView.apply(app, null);
		assertEquals("下载失败", ((TextView) v.findViewById(R.update_id.tvProcess)).getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void passwordChangedTwiceThenLoginUsesNewOne() throws Exception {
		MoreDetailActivity m = more("13911110005", "abc123");
		change(m, "abc123", "abc456", "abc456", "密码修改成功");
		// After the first change the old password is no longer valid, so reusing it must fail.
		change(m, "abc123", "xyz789", "xyz789", "原密码不正确！");
		change(m, "abc456", "xyz789", "xyz789", "密码修改成功");
		// The server holds the value Code.md5 gives for the new password, not the plain text.
		assertEquals(Code.md5("xyz789"), server.passwordOf("13911110005"));
		// With isremember set, the login screen fills in the saved password, which must now be the
		// new one.
		IhealthSharePreference.putBooleanData(app, "isremember", true);
		LoginActivity l = launch(LoginActivity.class, new Intent());
		assertEquals("xyz789", ((EditText) l.findViewById(R.id.password)).getText().toString());
		IhealthSharePreference.putBooleanData(app, "islogin", false);
		// With islogin off and isautologin on, the splash screen logs in again with the stored new
		// password and opens home.
		IhealthSharePreference.putBooleanData(app, "isautologin", true);
		launch(SplashActivity.class, new Intent());
		assertTrue(next() instanceof IhealthActivity);
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordChecksRefuseBadInput() throws Exception {
		MoreDetailActivity m = more("13911110006", "abc123");
		// Each case breaks one rule: empty old password, wrong old password, 5 characters, Chinese
		// characters, and a mismatched confirmation.
		change(m, "", "abc456", "abc456", "请输入原密码！");
		change(m, "abc124", "abc456", "abc456", "原密码不正确！");
		change(m, "abc123", "abc45", "abc45", "新密码长度最少为6位！");
		change(m, "abc123", "密码abcdef", "密码abcdef", "请输入非中文字符的密码！");
		change(m, "abc123", "abc456", "abc457", "确认密码和新密码不统一！");
		// None of the refused changes reached the server.
		assertEquals(Code.md5("abc123"), server.passwordOf("13911110006"));
	}

	@Test
	public void feedbackRefusesEmptyAndSendsText() throws Exception {
		MoreDetailActivity m = more("13911110007", "abc123");
		m.findViewById(R.id.feeback).performClick();
		FeebackActivity f = next();
		f.findViewById(R.id.commit).performClick();
		assertEquals("请您留下宝贵意见再点击提交！", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.textarea)).setText("费用明细希望能按科室筛选，谢谢！");
		f.findViewById(R.id.commit).performClick();
		waitFor(f::isFinishing);
		assertEquals("提交成功!感谢您的建议和反馈", ShadowToast.getTextOfLatestToast());
		// Only the non-empty submission reached the server, as the single recorded entry.
		assertEquals(List.of("费用明细希望能按科室筛选，谢谢！"), server.feedback());
	}

	/** 登录后经启动页进入主页, 点"更多" */
	private MoreDetailActivity more(String phone, String pwd) throws Exception {
		loggedIn(phone, pwd);
		launch(SplashActivity.class, new Intent());
		IhealthActivity home = next();
		home.findViewById(R.id.backlayout).performClick();
		return next();
	}

	/** 从"更多"打开修改密码, 填写提交, 等到提示 (成功时等界面关闭) */
	private void change(MoreDetailActivity m, String old, String pw, String again, String toast) {
		m.findViewById(R.id.changepw).performClick();
		ChangePasswordActivity c = next();
		((EditText) c.findViewById(R.id.oldpw)).setText(old);
		((EditText) c.findViewById(R.id.newpw)).setText(pw);
		((EditText) c.findViewById(R.id.surepw)).setText(again);
		// Clearing toasts makes the wait below see this submission's toast instead of one left
		// over from the previous change().
		ShadowToast.reset();
		c.findViewById(R.id.sure).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// Only a successful change closes the screen; each call opens a new password screen from
		// m.
		if (toast.equals("密码修改成功")) {
			waitFor(c::isFinishing);
		}
	}

	/** 等更新对话框, 点"更新", 返回启动下载服务的 Intent */
	private Intent accept() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否更新？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Clicking update starts the download service asynchronously, so the test waits until one
		// is queued.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		return shadowOf(app).getNextStartedService();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private boolean pref(String key) {
		return IhealthSharePreference.getBooleanData(app, key);
	}

	private static int image(Activity a) {
		// The background drawable's resource id is compared with R.drawable.setting_on or
		// setting_off.
		return shadowOf(a.findViewById(R.id.checkimage).getBackground()).getCreatedFromResId();
	}
}
