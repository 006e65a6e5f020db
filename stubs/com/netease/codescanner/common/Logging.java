// Stand-in for the camera scanner library (com.netease.codescanner): the camera is the device's
// android.hardware.Camera preview, and decoding is handed to com.google.zxing:core.
package com.netease.codescanner.common;

import android.util.Log;

public class Logging {
    private static final String TAG = "codescanner";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void logStackTrace(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
