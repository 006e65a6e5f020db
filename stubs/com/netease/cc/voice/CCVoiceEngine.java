// Plain stand-in for the voice-chat service (com.netease.cc.voice), a service this project does
// not rebuild: it starts and closes, answers each control command with a JSON result and queues
// the same result for GetJsonData.
package com.netease.cc.voice;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Queue;

public class CCVoiceEngine {
    private static boolean started = false;
    private static final Queue<JNIRetObject> pending = new ArrayDeque<JNIRetObject>();

    public static synchronized int StartCCMini(Context context, boolean isBackground) {
        if (context == null) {
            return -1;
        }
        started = true;
        return 0;
    }

    public static synchronized int CloseCCMini() {
        if (!started) {
            return -1;
        }
        started = false;
        pending.clear();
        return 0;
    }

    public static synchronized JNIRetObject ControlMini(String command, int context) {
        if (!started) {
            return new JNIRetObject(-1, null, context);
        }
        String result;
        try {
            result = new JSONObject().put("command", command).put("result", 0).toString();
        } catch (JSONException e) {
            return new JNIRetObject(-1, null, context);
        }
        pending.add(new JNIRetObject(0, result, context));
        return new JNIRetObject(0, result, context);
    }

    public static synchronized JNIRetObject GetJsonData() {
        JNIRetObject next = pending.poll();
        return next != null ? next : new JNIRetObject(0, null, 0);
    }
}
