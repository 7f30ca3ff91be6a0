/*
 * Runs as a single test that asserts nothing and prints the landing activity, its title, its
 * visible texts and the saved screenshot path; it fails only if a step throws.
 */
package com.zaltavex.v2.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 程序的启动 (README): 启动服务器替代品, 从清单找到 MAIN/LAUNCHER 界面并启动它,
 * 像设备一样跟随它启动的界面, 报告停在哪个界面, 并把屏幕存为 target/start.png
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// The resolved launcher is set as an explicit class, so launch() starts that exact
		// activity.
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity a = launch(main);
		Intent next;
		// Each started intent becomes the new current activity until startedWithin returns null.
		while ((next = startedWithin(a)) != null) {
			a = launch(next);
		}
		TextView title = (TextView) a.findViewById(R.id.title);
		System.out.println("landed on: " + a.getClass().getSimpleName());
		System.out.println("title: " + (title != null ? title.getText() : a.getTitle()));
		System.out.println("texts: " + texts(a));
		System.out.println("screen: " + snap(a.getWindow().getDecorView(), "start"));
	}

	/** 界面启动的下一个界面; 它 5 秒内不再启动别的界面就算停下了 */
	private Intent startedWithin(Activity a) {
		try {
			long end = System.currentTimeMillis() + 5000;
			// The condition turns true at the deadline, and any waitFor failure is swallowed.
			// Either way, getNextStartedActivity returns null if nothing was started.
			waitFor(() -> System.currentTimeMillis() > end || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		} catch (AssertionError e) {
		}
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
