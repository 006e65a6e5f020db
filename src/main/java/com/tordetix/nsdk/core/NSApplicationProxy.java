/*
 * Application lifecycle hooks a channel implements, created by NSdkApplication from the config's
 * "application" class. setSdkConfig runs first with the config's "params", then
 * onProxyAttachBaseContext, then the other hooks as the application receives those events.
 */
package com.tordetix.nsdk.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Map;

/** A channel's part of the application's lifecycle. */
public interface NSApplicationProxy {
    void onProxyAttachBaseContext(Application application, Context base);
    void onProxyConfigurationChanged(Application application, Configuration newConfig);
    void onProxyCreate(Application application);
    void onProxyTerminate(Application application);
    void setSdkConfig(Map<String, String> config);
}
