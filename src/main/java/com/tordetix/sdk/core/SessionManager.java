/*
 * One eager, process-wide instance holds the login flag, the context and the game's callbacks in
 * public fields that other SDK code reads and writes directly; init only recomputes the flag.
 */
package com.tordetix.sdk.core;

import android.content.Context;

import com.tordetix.sdk.SdkConstants;
import com.tordetix.sdk.YhCallbackListener;

/** The login session and the listeners the game gave. */
public class SessionManager {
	private static final SessionManager instance = new SessionManager();
	public Context activity;
	public boolean logined = false;
	public YhCallbackListener<String> loginListener;
	public YhCallbackListener<String> accountSwitchListener;
	public YhCallbackListener<String> payCallback;

	public static SessionManager getInstance() {
		return instance;
	}

	/** The login state follows the session id that is kept. */
	public void init() {
		logined = SdkConstants.deviceInfo.sid != null;
	}
}
