/*
 * Lets only the first registered Activity stay: registerActivity keeps it in a static field, and
 * any other Activity has its launch Intent handed by reflection to YSDKApi.handleIntent and is
 * then finished.
 */
package com.tordetix.nsdk.support;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Method;

/**
 * 通常游戏是多确认Activity组成, 这个类永远只有第一个Activity将会生效
 */
public class ActivityRouter {

	private static Activity currentActivity;
	public static String sdkCode = "1000";

	/**
	 * 通过反射把activity的Intent交给YSDK处理
	 */
	public static void forwardIntent(Activity activity, Intent intent) {
		try{
			// If the YSDK class or its handleIntent method is absent, the exception is caught and
			// only printed.
			Class ysdkCls = Class.forName("com.tencent.ysdk.api.YSDKApi");
			Method method = ysdkCls.getMethod("handleIntent", Intent.class);
			method.invoke(null, intent);
		}catch (Exception e){
			e.printStackTrace();
		}

	}


	/**
	 * 返回false, 说明已有先注册的Activity, 当前Activity会被finish
	 */
	public static boolean registerActivity(Activity activity) {

		if (null == currentActivity || currentActivity.equals(activity)) {
			currentActivity = activity;
		} else {
			forwardIntent(activity, activity.getIntent());
			activity.finish();
			return false;
		}
		return true;
	}
}
