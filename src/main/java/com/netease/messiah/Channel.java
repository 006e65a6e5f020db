/*
 * Bridges a channel SDK and native engine code. preinitialize gets the SdkBase from SdkMgr and
 * registers this object as its login, logout, order and exit listener. initialize then registers
 * the native class and starts the SDK's init with this object as the finish listener. Every SDK
 * result goes to a static native method, and each activity lifecycle call goes to the matching
 * sdkOn method when an SDK was obtained. preinitialize must run before initialize, or ntInit is
 * never called.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

/**
 * The game's channel SDK module. MessiahNativeActivity creates it first and forwards its
 * lifecycle to it, and from it to the channel SDK. The engine calls the SDK's methods on
 * SdkMgr.getInst(); Channel hands the SDK's results back to the engine.
 */
public class Channel implements OnFinishInitListener, OnLoginDoneListener, OnLogoutDoneListener,
		OnOrderCheckListener, OnExitListener {
	private Activity m_activity;
	private SdkBase m_sdk;

	public Channel(Activity activity) {
		m_activity = activity;
	}

	public void preinitialize() {
		// m_sdk stays null when SdkMgr.init returns null. No listener is set then, and every
		// lifecycle forwarder below checks for null.
		m_sdk = SdkMgr.init(m_activity);
		if (m_sdk != null) {
			m_sdk.setLoginListener(this);
			m_sdk.setLogoutListener(this);
			m_sdk.setOrderListener(this);
			m_sdk.setExitListener(this);
		}
	}

	public void initialize() {
		// NativeRegisterClass runs before ntInit, so the native side is registered by the time the
		// SDK may call finishInit.
		NativeRegisterClass();
		if (m_sdk != null) m_sdk.ntInit(this);
	}

	public void finishInit(int code) {
		NativeOnInitFinished(code);
	}

	public void loginDone(int code) {
		// Uid and session are read from the SDK when the login result arrives and are passed on
		// with the code.
		NativeOnLoginDone(code, m_sdk.getLoginUid(), m_sdk.getLoginSession());
	}

	public void logoutDone(int code) {
		NativeOnLogoutDone(code);
	}

	public void orderCheckDone(OrderInfo orderInfo) {
		NativeOnOrderCheckDone(orderInfo.getOrderId(), orderInfo.getOrderStatus(), orderInfo.getOrderErrReason());
	}

	public void exitApp() {
		NativeOnExitApp();
	}

	public void openExitViewFailed() {
		NativeOnOpenExitViewFailed();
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

	/**
	 * Capitalised, unlike its sibling methods, so callers must use this exact name.
	 */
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
	public static native void NativeOnInitFinished(int code);
	public static native void NativeOnLoginDone(int code, String uid, String session);
	public static native void NativeOnLogoutDone(int code);
	public static native void NativeOnOrderCheckDone(String orderId, int status, String reason);
	public static native void NativeOnExitApp();
	public static native void NativeOnOpenExitViewFailed();

	// so load
	static {
		// Runs at class initialisation, so the native methods above can resolve before any of them
		// is called.
		System.loadLibrary("Game");
	}
}
