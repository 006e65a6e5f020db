/*
 * Reads unisdk_config.json from the assets, upper-cases the channel's first letter to form a class
 * name, builds that class through its Context constructor and passes each props entry to
 * setPropStr. getInst returns the instance held in the static inst, and any exception is only
 * logged.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Creates the channel SDK named by the assets' unisdk_config.json: "channel" yykj gives
 * com.netease.ntunisdk.SdkYykj, and each of "props" is set on it.
 */
public class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    public static final String CONFIG = "unisdk_config.json";
    private static SdkBase inst;

    public static SdkBase getInst() {
        return inst;
    }

    public static SdkBase init(Context ctx) {
        try {
            JSONObject config = new JSONObject(UniSdkUtils.readText(ctx.getAssets().open(CONFIG)));
            String channel = config.getString("channel");
            // An empty channel makes charAt throw, which lands in the catch.
            String className = "com.netease.ntunisdk.Sdk" + Character.toUpperCase(channel.charAt(0)) + channel.substring(1);
            SdkBase sdk = (SdkBase) Class.forName(className).getConstructor(Context.class).newInstance(ctx);
            JSONObject props = config.optJSONObject("props");
            if (props != null) {
                for (Iterator<String> keys = props.keys(); keys.hasNext();) {
                    String key = keys.next();
                    sdk.setPropStr(key, props.getString(key));
                }
            }
            // Set only once every prop has been applied, so a failure part way keeps the previous
            // instance and init returns it, or null on a first call.
            inst = sdk;
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "cannot create the channel SDK: " + e);
        }
        return inst;
    }
}
