/*
 * Runs a voice engine's mini session for the native game layer. initialize publishes the instance
 * and registers the class with native code. StartCCMini and CloseCCMini keep isCCStarted in step
 * with the engine's results; that flag gates ControlMini and lets onDestroy close a running
 * session. ControlMini and GetJsonData pass each non-empty JSON result, with its context, to the
 * native OnGetJsonDataCallback.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;

public class CCChat {

	/**
	 * Static, so each new CCChat replaces the activity that every instance uses.
	 */
	private static Activity m_activity = null;

	public static CCChat instance = null;
	
	public CCChat(Activity activity) {
        this.m_activity = activity;
    }

	public static CCChat getInstance() {
		Log.d("Messiah CCChat", "getInstance");
		if( instance == null ) {
			Log.d("Messiah CCChat", "instance is null");
		}
		return instance;
	}

	public void initialize() {
		instance = this;
		NativeRegisterClass();
	}
	
	private boolean isCCStarted = false;

	public void onDestroy() {
		if (isCCStarted) {
			CloseCCMini();
		}
	}

	public int StartCCMini(boolean isBackGround) {
		int retval = CCVoiceEngine.StartCCMini(m_activity.getApplicationContext(), isBackGround);
		// Any result other than -1 counts as a successful start.
		if (retval != -1) {
			if (!this.isCCStarted) {
				this.isCCStarted = true;
			}
		}
		Log.d("StartCCMini", String.format("Result: %d", retval));
		return retval;
	}

	public int CloseCCMini() {
		int i = CCVoiceEngine.CloseCCMini();
		if ((i != -1) && (isCCStarted)) {
			isCCStarted = false;
		}
		Log.d("CloseCCMini", String.format("Result: %d", i));
		return i;
	}

	public int ControlMini(String command, int context) {
		if (!this.isCCStarted) {
			// Returns -1 without calling the engine, the same value a failed engine call gives.
			return -1;
		}
		JNIRetObject monRet = CCVoiceEngine.ControlMini(command, context);
		if ((monRet.result != null) && (monRet.result.length() > 0)) {
			OnGetJsonDataCallback(monRet.result, monRet.context);
		}
		return monRet.retVal;
	}

	public void GetJsonData() {
		// Drains queued results, forwarding each one, until the engine returns a null or empty
		// string.
		for (;;) {
			JNIRetObject ret = CCVoiceEngine.GetJsonData();
			if ((ret.result == null) || (ret.result.length() <= 0)) {
				break;
			}
			OnGetJsonDataCallback(ret.result, ret.context);
		}
	}

	// native interface
	public static native void NativeRegisterClass();
	public static native void OnGetJsonDataCallback(String result, int context);

	// so load
	static {
		System.loadLibrary("Game");
	}
}
