package com.zaltavex.v2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltavex.v2.android.base.C;
import com.zaltavex.v2.android.entity.Parameter;
import com.zaltavex.v2.android.receiver.WifiReceiver;
import com.zaltavex.v2.android.util.HttpHelper;

public class HelpersTest extends AppTest {
	@Test
	public void urlEncodesChineseParametersInNameOrder() {
		Parameter p = new Parameter();
		p.setXh(2);
		p.setUserId("1001");
		p.setNc("老 妈&");
		p.setName("王秀英");
		p.setInpNo("0000654321");
		p.setHospitalId("1002");
		assertEquals("http://203.0.113.10:5000/ihealthmobile/router?method=ihealth.relatedInfo&hospitalId=1002&inpNo=0000654321"
				+ "&name=%E7%8E%8B%E7%A7%80%E8%8B%B1&nc=%E8%80%81+%E5%A6%88%26&userId=1001&xh=2", HttpHelper.getUrl("ihealth.relatedInfo", C.Url, p));
	}

	private static void network(boolean on) {
		Intent i = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		if (!on) {
			i.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(!on, WifiReceiver.isNetworkUnavailable());
	}

	private IhealthActivity home() {
		IhealthActivity a = launch(IhealthActivity.class, new Intent());
		Dialog d = ShadowDialog.getLatestDialog();
		waitFor(() -> !d.isShowing());
		return a;
	}

	@Test
	public void offlineHomeShowsTheCachedAnswer() throws Exception {
		String uid = loggedIn("13900000006", "abc123");
		bind(uid, 0, "1001", "0000123456", "张建国", "爸爸");
		assertTrue(texts(home()).contains("张建国"));
		try {
			network(false);
			bind(uid, 1, "1002", "0000654321", "王秀英", "妈妈");
			List<String> t = texts(home());
			assertEquals("当前无网络连接，请检查网络", ShadowToast.getTextOfLatestToast());
			assertTrue(t.containsAll(List.of("张建国", "(爸爸)", "住院号：0000123456")));
			assertFalse(t.contains("王秀英"));
		} finally {
			network(true);
		}
	}
}
