// 替身：百度 Frontia SDK 的 FrontiaApplication（无仓库提供），此处只是普通的 android.app.Application
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
