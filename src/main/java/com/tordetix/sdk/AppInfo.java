/*
 * Holds the app id, key and extra text passed to init; clear empties all three.
 */
package com.tordetix.sdk;

public class AppInfo {
	public String	appId;
	public String	appKey;
	public String	ext;

	public void clear() {
		appId = "";
		appKey = "";
		ext = "";
	}
}
