/*
 * Application class that only runs FrontiaApplication's own startup in onCreate.
 */
package com.zaltavex.v2.android.application;

import com.baidu.frontia.FrontiaApplication;

public class IhelthApplication extends FrontiaApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
