/*
 * Forwards the host application's attach, configuration-change, create and terminate events to the
 * inherited QuickSdkApplication handlers, letting a proxying host application drive the SDK's
 * application-level setup.
 */
package com.prirotor.nsdk.quicksdk.v2_1_5;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.quicksdk.QuickSdkApplication;
import com.tordetix.nsdk.core.NSApplicationProxy;

import java.util.Map;

public class QuickApplication extends QuickSdkApplication implements NSApplicationProxy {

	@Override
	public void onProxyAttachBaseContext(Application application,
			Context base) {
		super.attachBaseContext(application);
	}

	@Override
	public void onProxyConfigurationChanged(Application application,
			Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onProxyCreate(Application application) {
		super.onCreate();
	}

	@Override
	public void onProxyTerminate(Application application) {
		super.onTerminate();
	}

	/**
	 * The config map is ignored; nothing is stored.
	 */
	@Override
	public void setSdkConfig(Map<String, String> config) {

	}
}
