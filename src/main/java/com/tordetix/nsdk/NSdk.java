/*
 * Loads the channel implementation class named by "sdk" in the assets' nsdk_config.json and gives
 * it the config's "params" plus the game's app id and key. It then passes the game's calls and
 * activity lifecycle through to that class. The implementation reports back through the
 * on...Callback methods, which update the state and call the listener the game gave with the
 * matching request. Each listener slot holds only the latest one. login, pay and exit throw
 * NSdkException before init, while the other calls then do nothing.
 */
package com.tordetix.nsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.tordetix.nsdk.bean.NSAppInfo;
import com.tordetix.nsdk.bean.NSLoginResult;
import com.tordetix.nsdk.bean.NSPayInfo;
import com.tordetix.nsdk.bean.NSRoleInfo;
import com.tordetix.nsdk.core.BaseNSdk;
import com.tordetix.nsdk.core.NSExtComponent;
import com.tordetix.nsdk.exception.NSdkException;
import com.tordetix.nsdk.support.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The game's one entry to the channel: loads the implementation named in the assets'
 * nsdk_config.json ("sdk", with its "params"), forwards the game's calls to it and hands the
 * implementation's results to the listeners the game gave.
 */
public class NSdk {
    public static final String CONFIG = "nsdk_config.json";
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static NSdk instance;
    private final Logger log = Logger.getInstance();
    private BaseNSdk impl;
    private JSONObject config;
    /**
     * Changes only when the implementation's init or login callback passes a new state.
     */
    private SDKState state = SDKState.Default;
    private NSdkListener<String> initListener;
    private NSdkListener<NSLoginResult> loginListener;
    private NSdkListener<String> accountSwitchListener;
    private NSdkListener<String> payListener;
    private NSdkListener<Void> exitListener;

    public static synchronized NSdk getInstance() {
        if (instance == null) {
            instance = new NSdk();
        }
        return instance;
    }

    /** The config shipped in the assets; NSdkApplication reads it too. */
    static JSONObject readConfig(Context context) throws Exception {
        // Reads the whole asset in 4096-byte chunks until read stops returning a positive count.
        InputStream in = context.getAssets().open(CONFIG);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded as UTF-8 only after all are read, so a multibyte character split
        // across two chunks still decodes correctly.
        return new JSONObject(out.toString("UTF-8"));
    }

    /**
     * A config without a "params" object gives an empty map, so init can still add the app id and
     * key.
     */
    static Map<String, String> params(JSONObject config) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject json = config.optJSONObject("params");
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                params.put(key, json.getString(key));
            }
        }
        return params;
    }

    public void init(Activity act, NSAppInfo info, NSdkListener<String> listener) throws NSdkException {
        initListener = listener;
        try {
            config = readConfig(act);
            // The named class must have a public no-argument constructor and extend BaseNSdk. A
            // failure to read the file, find the key, load the class or cast it ends here as
            // NSdkException.
            impl = (BaseNSdk) Class.forName(config.getString("sdk")).newInstance();
        } catch (Exception e) {
            throw new NSdkException("cannot load the channel implementation", e);
        }
        // Attached before init, so the implementation can already call back into this instance
        // while it initializes.
        impl.attach(this);
        Map<String, String> params;
        try {
            params = params(config);
        } catch (Exception e) {
            throw new NSdkException("bad params in " + CONFIG, e);
        }
        // The app id and key are put after the file's params, so they replace same-named entries
        // from the config.
        params.put("appId", info.appId);
        params.put("appKey", info.appKey);
        impl.init(act, params);
    }

    /**
     * Guard for calls that must reach the implementation; the other forwarding methods check impl
     * themselves and skip quietly.
     */
    private BaseNSdk api() throws NSdkException {
        if (impl == null) {
            throw new NSdkException("NSdk is not initialized");
        }
        return impl;
    }

    public SDKState getState() {
        return state;
    }

    public String getSdkVersion() {
        // Empty before init or when the key is missing, since optString then gives "".
        return config == null ? "" : config.optString("sdkVersion");
    }

    public String getChannel() {
        return config == null ? "" : config.optString("channel");
    }

    public void setAccountSwitchListener(NSdkListener<String> listener) {
        accountSwitchListener = listener;
    }

    public void login(Activity act, NSdkListener<NSLoginResult> listener) throws NSdkException {
        // The listener is stored before the call, so an implementation that answers at once still
        // finds it.
        loginListener = listener;
        api().login(act);
    }

    public void logout(Activity act) {
        if (impl != null) impl.logout(act);
    }

    public void accountSwitch(Activity act) {
        if (impl != null) impl.accountSwitch(act);
    }

    public void pay(Activity act, NSPayInfo payInfo, NSdkListener<String> listener) throws NSdkException {
        payListener = listener;
        api().pay(act, payInfo);
    }

    public void exit(Activity act, NSdkListener<Void> listener) throws NSdkException {
        exitListener = listener;
        api().exit(act);
    }

    public void submitGameInfo(Activity act, NSRoleInfo roleInfo) {
        // Role info is dropped before init or when the channel offers no extension component.
        NSExtComponent component = impl == null ? null : impl.getNSExtComponent();
        if (component != null) {
            component.submitLoginGameRole(act, roleInfo);
        }
    }

    public void platform(Activity act) {
        if (impl != null) impl.platform(act);
    }

    public void showToolBar(Activity act) {
        if (impl != null) impl.showToolBar(act);
    }

    public void hideToolBar(Activity act) {
        if (impl != null) impl.hideToolBar(act);
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        if (impl != null) impl.onActivityResult(act, requestCode, resultCode, data);
    }

    public void onBackPressed(Activity act) {
        if (impl != null) impl.onBackPressed(act);
    }

    public void onConfigurationChanged(Activity act, Configuration newConfig) {
        if (impl != null) impl.onConfigurationChanged(act, newConfig);
    }

    public void onDestroy(Activity act) {
        if (impl != null) impl.onDestroy(act);
    }

    public void onNewIntent(Activity act, Intent intent) {
        if (impl != null) impl.onNewIntent(act, intent);
    }

    public void onPause(Activity act) {
        if (impl != null) impl.onPause(act);
    }

    public void onRestart(Activity act) {
        if (impl != null) impl.onRestart(act);
    }

    public void onResume(Activity act) {
        if (impl != null) impl.onResume(act);
    }

    public void onStart(Activity act) {
        if (impl != null) impl.onStart(act);
    }

    public void onStop(Activity act) {
        if (impl != null) impl.onStop(act);
    }

    public void onInitCallback(int code, String msg, SDKState newState) {
        log.info("init callback " + code + " " + msg);
        // The state is set before the listener runs, so a listener calling getState already sees
        // the new state.
        state = newState;
        if (initListener != null) initListener.callback(code, msg);
    }

    public void onLoginCallback(int code, NSLoginResult result, SDKState newState) {
        state = newState;
        if (loginListener != null) loginListener.callback(code, result);
    }

    public void onAccountSwitchCallBack(int code, String msg) {
        if (accountSwitchListener != null) accountSwitchListener.callback(code, msg);
    }

    public void onPayCallback(int code, String msg) {
        if (payListener != null) payListener.callback(code, msg);
    }

    public void onExitCallBack(int code, Void unused) {
        // The Void argument is ignored; the exit listener always receives null.
        if (exitListener != null) exitListener.callback(code, null);
    }
}
