/*
 * Process start-up initializes the Baidu map SDK and then the XNGlobal singleton, and on terminate
 * the system is closed through XNGlobal.
 */
package com.zg118.xnlbs;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.zg118.xnlbs.common.XNGlobal;

public class XNApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(getApplicationContext());
		XNGlobal.initSingleton(this);
	}
	
	@Override
	public void onTerminate() {
		// 关闭系统
		XNGlobal.CloseSystem();
		super.onTerminate();
	}

}
