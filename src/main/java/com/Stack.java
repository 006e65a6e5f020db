/*
 * Reads two device identifiers without being handed a Context. currentContext finds the running
 * Application by reflection on android.app.ActivityThread, and each getter returns null when that
 * lookup gives nothing.
 */
package com;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identifiers read through the running application's context.
 */
public class Stack {

	private static Context currentContext() {
		try {
			// This reflects on a hidden framework class. Any failure, such as a missing class or
			// method, returns null instead of throwing.
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAndroidId() {
		Context context = currentContext();
		if (context == null) {
			return null;
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Null where the device refuses the telephony id (no permission, no telephony).
	 */
	public static String getDeviceId() {
		Context context = currentContext();
		if (context == null) {
			return null;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}
}
