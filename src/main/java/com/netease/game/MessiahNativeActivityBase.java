/*
 * Extends the platform NativeActivity only to show the engine_splash drawable through
 * SplashDialog, right after the base onCreate has run, passing false as the third argument.
 */
package com.netease.game;

import android.app.NativeActivity;
import android.os.Bundle;

import com.netease.messiah.SplashDialog;
import com.netease.tx.R;

/**
 * Shows the engine splash at the start, so the patcher's hints have a place until the engine
 * calls removeEngineSplash.
 */
public class MessiahNativeActivityBase extends NativeActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SplashDialog.showSplash(this, R.drawable.engine_splash, false);
	}
}
