/*
 * Static access to the app's private SharedPreferences files, each picked by name. init must run
 * first: every other method reads sContext and throws a NullPointerException until it is set. Each
 * setter takes a commit flag choosing a synchronous commit or an asynchronous apply.
 */
package com.netease.ntunisdk.base.update.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Map;

/**
 * Shared preferences by file name; a channel's keys are stored as "<channel>_<key>".
 */
public class UniSp {
    private static final String TAG = "UniSp";
    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context, so the static field holds no Activity.
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences sp(String name) {
        return sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * commit blocks until the write is on disk; apply updates memory at once and writes later.
     */
    private static void save(SharedPreferences.Editor editor, boolean commit) {
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static String getSpString(String name, String key, String def) {
        return sp(name).getString(key, def);
    }

    public static String getSpString(String name, String channel, String key, String def) {
        // Channel demo and key unisdk_ver read the key demo_unisdk_ver.
        return getSpString(name, channel + "_" + key, def);
    }

    public static int getSpInt(String name, String key, int def) {
        return sp(name).getInt(key, def);
    }

    public static void setSpString(String name, String key, String value, boolean commit) {
        save(sp(name).edit().putString(key, value), commit);
    }

    public static void setSpString(String name, String channel, String key, String value, boolean commit) {
        setSpString(name, channel + "_" + key, value, commit);
    }

    public static void setSpInt(String name, String key, int value, boolean commit) {
        save(sp(name).edit().putInt(key, value), commit);
    }

    public static void setSpLong(String name, String key, long value, boolean commit) {
        save(sp(name).edit().putLong(key, value), commit);
    }

    /** Logs every entry of the file. */
    public static void showAll(String name) {
        // Logs at debug level, one line per key, in the map's order.
        for (Map.Entry<String, ?> entry : sp(name).getAll().entrySet()) {
            UniSdkUtils.d(TAG, name + ": " + entry.getKey() + "=" + entry.getValue());
        }
    }
}
