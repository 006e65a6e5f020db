// Plain stand-in for the QuickSDK channel SDK (com.quicksdk), a sign-in and billing service that
// is not rebuilt here: only the members QuickNSdk and QuickApplication call.
// It records the application lifecycle it receives.
package com.quicksdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class QuickSdkApplication extends Application {
    public static final List<String> calls = new ArrayList<String>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        calls.add("attachBaseContext");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        calls.add("onCreate");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        calls.add("onConfigurationChanged");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        calls.add("onTerminate");
    }
}
