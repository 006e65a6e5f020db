/*
 * One static timestamp, shared by every caller, lets at most one call per second through.
 */
package com.tordetix.sdk.util;

import android.os.SystemClock;

public class ClickGuard {
	private static final long MIN_INTERVAL_MS = 1000;
	/**
	 * Starts one interval back, so the very first call is never too soon.
	 */
	private static long lastClick = -MIN_INTERVAL_MS;

	/** True when this call comes too soon after the last one; the caller then drops it. */
	public static synchronized boolean isTooSoon() {
		long now = SystemClock.elapsedRealtime();
		boolean tooSoon = now - lastClick < MIN_INTERVAL_MS;
		lastClick = now;
		return tooSoon;
	}
}
