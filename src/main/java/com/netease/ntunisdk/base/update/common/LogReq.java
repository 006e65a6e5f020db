/*
 * append reads the array stored under KEY, adds one object with event, name, url and the current
 * epoch milliseconds, and writes the array back with a synchronous commit.
 */
package com.netease.ntunisdk.base.update.common;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records each update event (what happened to which patch, from which URL) as a JSON array under
 * the key LOG_REQ of the named preferences, where a run can read it.
 */
public class LogReq {
    public static final String KEY = "LOG_REQ";
    private static final String TAG = "LogReq";

    /**
     * synchronized keeps this read-modify-write whole, so two threads appending at once cannot
     * drop an entry.
     */
    public static synchronized void append(String spName, String event, String name, String url) {
        try {
            JSONArray events = new JSONArray(UniSp.getSpString(spName, KEY, "[]"));
            events.put(new JSONObject().put("event", event).put("name", name).put("url", url)
                    .put("time", System.currentTimeMillis()));
            UniSp.setSpString(spName, KEY, events.toString(), true);
        } catch (JSONException e) {
            // Unparsable stored text drops this event; the info log below is written anyway.
            UniSdkUtils.w(TAG, "" + e);
        }
        UniSdkUtils.i(TAG, event + " " + name + " " + url);
    }
}
