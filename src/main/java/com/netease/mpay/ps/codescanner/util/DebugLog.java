/*
 * Static logging helpers, of which only logMessage writes anything: it writes to the Android log
 * under a fixed tag, and only in debug builds.
 */
package com.netease.mpay.ps.codescanner.util;

import android.util.Log;

import com.netease.mpay.ps.codescanner.BuildConfig;

public class DebugLog {
    public static final void logInfo(String info) {
    }

    public static void logMessage(String info) {
        if (BuildConfig.DEBUG) {
            Log.i("mpay-codescanner", info);
        }
    }

    public static void logThrowable(Throwable throwable) {
    }
}
