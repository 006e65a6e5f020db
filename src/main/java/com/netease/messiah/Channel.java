package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game's channel SDK module. MessiahNativeActivity creates it first and forwards its
 * lifecycle to it.
 */
public class Channel {
	private Activity m_activity;

	public Channel(Activity activity) {
		m_activity = activity;
	}

	public void preinitialize() {
	}

	public void initialize() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onStart() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void OnPause() {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onBackPressed() {
	}
}
