// Plain stand-in for the QuickSDK channel SDK (com.quicksdk), a sign-in and billing service that
// is not rebuilt here: only the members QuickNSdk and QuickApplication call.
// It records each lifecycle call it gets, so a run can see what reached the channel.
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Sdk {
    private static final Sdk instance = new Sdk();
    private final List<String> calls = new ArrayList<String>();

    public static Sdk getInstance() {
        return instance;
    }

    public List<String> calls() {
        return calls;
    }

    /** Succeeds for a non-empty product code and key. */
    public void init(Activity act, String productCode, String productKey) {
        calls.add("init");
        QuickSDK sdk = QuickSDK.getInstance();
        if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
            sdk.initNotifier.onFailed("product code or key missing", "");
        } else {
            sdk.initNotifier.onSuccess();
        }
    }

    /** The player confirms the exit at once. */
    public void exit(Activity act) {
        calls.add("exit");
        QuickSDK.getInstance().exitNotifier.onSuccess();
    }

    public void onCreate(Activity act) { calls.add("onCreate"); }
    public void onStart(Activity act) { calls.add("onStart"); }
    public void onRestart(Activity act) { calls.add("onRestart"); }
    public void onResume(Activity act) { calls.add("onResume"); }
    public void onPause(Activity act) { calls.add("onPause"); }
    public void onStop(Activity act) { calls.add("onStop"); }
    public void onDestroy(Activity act) { calls.add("onDestroy"); }
    public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) { calls.add("onActivityResult"); }
}
