/*
 * Keeps the application context for the push client, starts it on a LoadThread, and hands out a
 * device id kept in private shared preferences. init must run before startService and getDevId.
 * Without it, startService passes a null context to LoadThread and getDevId returns an empty
 * string.
 */
package com.netease.pushclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * The push client's entry: init keeps the application context, startService loads the manager
 * on a LoadThread, and the device id stays the same across starts.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static final String PREFS = "netease_pushclient";
    private static final String KEY_DEV_ID = "dev_id";
    private static Context sContext;
    /**
     * Written from the callback LoadThread runs and read from other threads, hence volatile.
     */
    private static volatile boolean sStarted = false;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    static Context getContext() {
        return sContext;
    }

    public static void startService() {
        new LoadThread(sContext, new Runnable() {
            @Override
            public void run() {
                // Set only when LoadThread runs this callback.
                sStarted = true;
                Log.d(TAG, "push service started, dev id " + getDevId());
            }
        }).start();
    }

    static boolean isStarted() {
        return sStarted;
    }

    public static String getDevId() {
        return sContext == null ? "" : loadDevId(sContext);
    }

    /**
     * Synchronized so two first calls cannot each create and store a different id. An id is a
     * random UUID without its four dashes, 32 hex characters. commit writes synchronously, so the
     * id is on disk before it is returned.
     */
    static synchronized String loadDevId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String devId = prefs.getString(KEY_DEV_ID, null);
        if (devId == null) {
            devId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEV_ID, devId).commit();
        }
        return devId;
    }
}
