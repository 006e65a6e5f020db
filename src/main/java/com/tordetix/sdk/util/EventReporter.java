/*
 * Each report becomes one SdkLogger line such as "[event] login (start)", so its log level follows
 * the SDK mode.
 */
package com.tordetix.sdk.util;

import android.content.Context;

/** Logs each SDK call the game makes. */
public class EventReporter {
	private static final EventReporter instance = new EventReporter();

	public static EventReporter getInstance() {
		return instance;
	}

	public void report(String event, String name, Context context) {
		SdkLogger.getInstance().log("[event] " + event + " (" + name + ")");
	}
}
