/*
 * Resolves the SDK's texts by resource name at run time, falling back to the context
 * SdkInitializer kept.
 */
package com.tordetix.sdk.util;

import android.content.Context;

/** The SDK's texts: key k is the string resource yh_k. */
public class StringResources {
	private static final StringResources instance = new StringResources();

	public static StringResources getInstance() {
		return instance;
	}

	/** With no context the application's is used; an unknown key gives the key itself. */
	public String get(Context context, String key) {
		Context ctx = context != null ? context : SdkInitializer.getAppContext();
		if (ctx == null) {
			return key;
		}
		// getIdentifier returns 0 when no such string exists; the key login looks up yh_login in
		// the host package.
		int id = ctx.getResources().getIdentifier("yh_" + key, "string", ctx.getPackageName());
		return id == 0 ? key : ctx.getString(id);
	}
}
