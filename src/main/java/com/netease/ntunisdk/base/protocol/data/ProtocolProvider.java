/*
 * Keeps one true flag per uid in the private preferences file unisdk_protocol under confirm_<uid>,
 * so uid 42 maps to confirm_42; a uid never saved reads as false.
 */
package com.netease.ntunisdk.base.protocol.data;

import android.content.Context;

/**
 * Which uids accepted the agreement, kept across starts.
 */
public class ProtocolProvider {
    private static final String PREFS = "unisdk_protocol";
    private static final String KEY_PREFIX = "confirm_";

    public static void saveConfirmByUid(Context context, String uid) {
        // commit writes to disk before returning, so the flag survives an immediate process end.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_PREFIX + uid, true).commit();
    }

    public static boolean hasConfirmedByUid(Context context, String uid) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PREFIX + uid, false);
    }
}
