/*
 * Subclasses supply the channel-specific abstract operations. The base keeps string props, boolean
 * features and a login state in plain maps and fields. It forwards each result to at most one
 * listener of each kind and drops the result when none is set. ntInit sets hasInit before
 * delegating, and exit and resetCommonProp clear the login props and state. No method is
 * synchronized, so the maps are shared by whatever threads call in.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of a channel SDK: its props and features, the login state, and the results it hands
 * to the listeners the game registered.
 */
public abstract class SdkBase {
    private static final String TAG = "UniSDK Base";
    public static final String SAUTH_JSON = "SAUTH_JSON";

    protected Context myCtx;
    /**
     * Becomes true when ntInit starts the channel's init, not when that init finishes; exit sets
     * it back to false.
     */
    protected boolean hasInit = false;
    private final Map<String, String> props = new HashMap<String, String>();
    private final Map<String, Boolean> features = new HashMap<String, Boolean>();
    /**
     * hasLogin treats only 1 as logged in. Any other value, including the 0 that resetCommonProp
     * restores, means not logged in.
     */
    private int loginStat = 0;

    private OnLoginDoneListener loginListener;
    private OnLogoutDoneListener logoutListener;
    private OnOrderCheckListener orderListener;
    private OnExitListener exitListener;
    private OnProtocolFinishListener protocolListener;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    /** The game's init entry: marks the SDK as initialising, then runs the channel's init. */
    public void ntInit(OnFinishInitListener listener) {
        // Set before init, so a channel that calls back synchronously already sees hasInit as
        // true.
        hasInit = true;
        init(listener);
    }

    public boolean hasInit() {
        return hasInit;
    }

    public abstract void init(OnFinishInitListener listener);
    public abstract void login();
    public abstract void logout();
    public abstract void checkOrder(OrderInfo orderInfo);
    public abstract boolean openExitView();
    public abstract void openManager();
    public abstract void upLoadUserInfo();
    public abstract void setFloatBtnVisible(boolean isVisible);
    public abstract String getChannel();
    public abstract String getLoginSession();
    public abstract String getLoginUid();
    public abstract String getSDKVersion();

    protected String getUniSDKVersion() {
        // Returns the channel's own SDK version unless a subclass overrides it.
        return getSDKVersion();
    }

    public void exit() {
        UniSdkUtils.i(TAG, "exit");
        // Clears the login props first and then the init flag; all other props and every feature
        // survive exit.
        resetCommonProp();
        hasInit = false;
    }

    public void showConversation() {
        UniSdkUtils.i(TAG, "showConversation");
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {}
    public void sdkOnBackPressed() {}
    public void sdkOnConfigurationChanged(Configuration newConfig) {}
    public void sdkOnNewIntent(Intent intent) {}
    public void sdkOnPause() {}
    public void sdkOnRestart() {}
    public void sdkOnResume() {}
    public void sdkOnStart() {}
    public void sdkOnStop() {}

    public String getPropStr(String key) {
        return props.get(key);
    }

    public String getPropStr(String key, String defaultValue) {
        String value = props.get(key);
        return value == null ? defaultValue : value;
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public int getPropInt(String key, int defaultValue) {
        try {
            // Integer.parseInt throws NumberFormatException for a null string too, so a missing
            // key also gives defaultValue. For example, "12" gives 12, while "12a" or no value
            // gives the default.
            return Integer.parseInt(props.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setPropInt(String key, int value) {
        // Stored as decimal text in the same map, so getPropStr(key) reads it back as, for
        // example, "5".
        props.put(key, String.valueOf(value));
    }

    public void setFeature(String name, boolean on) {
        features.put(name, on);
    }

    public boolean hasFeature(String name) {
        // A missing feature reads as false, and Boolean.TRUE.equals avoids unboxing a null.
        return Boolean.TRUE.equals(features.get(name));
    }

    public void setLoginStat(int stat) {
        loginStat = stat;
    }

    public boolean hasLogin() {
        return loginStat == 1;
    }

    /** Clears the login props: uid, session, sauth values and the login state. */
    public void resetCommonProp() {
        // Only these three keys are removed. Plain copies written by setJFSauth under their own
        // keys stay.
        props.remove("UIN");
        props.remove("SESSION");
        props.remove(SAUTH_JSON);
        loginStat = 0;
    }

    /**
     * Puts a value into the sauth JSON the game's server checks (SAUTH_JSON); plain also keeps it
     * as a prop of its own, which older servers read.
     */
    public void setJFSauth(String key, String value, boolean plain) {
        try {
            // The stored JSON is parsed anew on each call, starting from an empty object. For
            // example, after setJFSauth("a", "1", false) the prop holds {"a":"1"}, and a later
            // call with "b" adds to that.
            JSONObject sauth = new JSONObject(getPropStr(SAUTH_JSON, "{}"));
            sauth.put(key, value);
            setPropStr(SAUTH_JSON, sauth.toString());
        } catch (JSONException e) {
            // A stored value that is not valid JSON makes the update fail and be logged, but the
            // plain copy below still happens.
            UniSdkUtils.e(TAG, "setJFSauth: " + e.getMessage());
        }
        if (plain) {
            setPropStr(key, value);
        }
    }

    /**
     * Each setter replaces the previous listener, so only one listener of each kind is held.
     */
    public void setLoginListener(OnLoginDoneListener listener) { loginListener = listener; }
    public void setLogoutListener(OnLogoutDoneListener listener) { logoutListener = listener; }
    public void setOrderListener(OnOrderCheckListener listener) { orderListener = listener; }
    public void setExitListener(OnExitListener listener) { exitListener = listener; }
    public void setProtocolFinishListener(OnProtocolFinishListener listener) { protocolListener = listener; }

    public void loginDone(int code) {
        // Results reported before a listener is set are dropped, not queued.
        if (loginListener != null) loginListener.loginDone(code);
    }

    public void logoutDone(int code) {
        if (logoutListener != null) logoutListener.logoutDone(code);
    }

    public void checkOrderDone(OrderInfo orderInfo) {
        if (orderListener != null) orderListener.orderCheckDone(orderInfo);
    }

    public void exitDone() {
        if (exitListener != null) exitListener.exitApp();
    }

    public void openExitViewFailed() {
        if (exitListener != null) exitListener.openExitViewFailed();
    }

    public void protocolFinish(int code) {
        if (protocolListener != null) protocolListener.onProtocolFinish(code);
    }
}
