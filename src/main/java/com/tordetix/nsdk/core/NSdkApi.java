/*
 * Operations NSdk forwards to a channel: init with the config params plus appId and appKey, the
 * account actions, exit, the extension component and the activity lifecycle events. Pay and the
 * platform and tool bar calls come from BaseNSdk instead. Results return through NSdk's callback
 * methods rather than through return values.
 */
package com.tordetix.nsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.Map;

/** What a channel implementation offers NSdk. */
public interface NSdkApi {
    void init(Activity act, Map<String, String> paramsMap);
    void login(Activity act);
    void logout(Activity act);
    void accountSwitch(Activity act);
    void exit(Activity act);
    NSExtComponent getNSExtComponent();
    void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);
    void onBackPressed(Activity act);
    void onConfigurationChanged(Activity act, Configuration newConfig);
    void onDestroy(Activity act);
    void onNewIntent(Activity act, Intent intent);
    void onPause(Activity act);
    void onRestart(Activity act);
    void onResume(Activity act);
    void onStart(Activity act);
    void onStop(Activity act);
}
