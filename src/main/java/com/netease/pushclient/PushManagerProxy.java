/*
 * Lets LoadThread load the push manager only when a context is given: a null context returns
 * false, and otherwise loading the device id, which is created on first use, always yields true.
 */
package com.netease.pushclient;

import android.content.Context;

/**
 * LoadThread's gate: the push manager is loaded once its device id exists.
 */
public class PushManagerProxy {
    public static boolean loadPushManager(Context context) {
        if (context == null) {
            return false;
        }
        return PushManager.loadDevId(context) != null;
    }
}
