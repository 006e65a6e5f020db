package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

/**
 * The game's channel SDK module. MessiahNativeActivity creates it first and forwards its
 * lifecycle to it, and from it to the channel SDK.
 */
public class Channel {
	private Activity m_activity;
	private SdkBase m_sdk;

	public Channel(Activity activity) {
		m_activity = activity;
	}

	public void preinitialize() {
		m_sdk = SdkMgr.init(m_activity);
	}

	public void initialize() {
		NativeRegisterClass();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (m_sdk != null) m_sdk.sdkOnConfigurationChanged(newConfig);
	}

	public void onStart() {
		if (m_sdk != null) m_sdk.sdkOnStart();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestart() {
		if (m_sdk != null) m_sdk.sdkOnRestart();
	}

	public void onResume() {
		if (m_sdk != null) m_sdk.sdkOnResume();
	}

	public void OnPause() {
		if (m_sdk != null) m_sdk.sdkOnPause();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void onStop() {
		if (m_sdk != null) m_sdk.sdkOnStop();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (m_sdk != null) m_sdk.sdkOnActivityResult(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		if (m_sdk != null) m_sdk.sdkOnNewIntent(intent);
	}

	public void onBackPressed() {
		if (m_sdk != null) m_sdk.sdkOnBackPressed();
	}

	// native interface
	public static native void NativeRegisterClass();

	// so load
	static {
		System.loadLibrary("Game");
	}
}
