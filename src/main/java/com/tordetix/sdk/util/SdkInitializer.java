/*
 * Remembers the application context, never the activity passed in, so StringResources has a
 * fallback; a null argument keeps the earlier value.
 */
package com.tordetix.sdk.util;

import android.content.Context;

/** Keeps the application's context for the SDK's texts. */
public class SdkInitializer {
	private static Context appContext;

	public static void initialize(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext();
		}
	}

	static Context getAppContext() {
		return appContext;
	}
}
