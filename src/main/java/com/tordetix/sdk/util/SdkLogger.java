/*
 * Every SDK message goes through this one instance under the tag YhSDK; the mode is read on each
 * call, so a mode switch takes effect at once.
 */
package com.tordetix.sdk.util;

import android.util.Log;

import com.tordetix.sdk.Mode;
import com.tordetix.sdk.SdkConstants;

public class SdkLogger {
	private static final SdkLogger instance = new SdkLogger();

	public static SdkLogger getInstance() {
		return instance;
	}

	/** Debug lines in debug mode, info lines otherwise. */
	public void log(String message) {
		if (SdkConstants.mode == Mode.debug) {
			Log.d("YhSDK", message);
		} else {
			Log.i("YhSDK", message);
		}
	}
}
