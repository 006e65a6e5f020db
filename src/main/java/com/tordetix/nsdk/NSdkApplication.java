/*
 * Application named in the manifest. During attachBaseContext it reads nsdk_config.json, creates
 * the proxy class named under "application", gives it the "params" map, and then forwards the
 * application's attach, create, configuration and terminate events to it. When the config or the
 * class cannot be loaded, it logs an error and the app runs with no proxy; every later hook then
 * skips the forward.
 */
package com.tordetix.nsdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.tordetix.nsdk.core.NSApplicationProxy;
import com.tordetix.nsdk.support.Logger;

import org.json.JSONObject;

/**
 * The application named in the manifest: creates the channel's application proxy named in
 * nsdk_config.json ("application") and hands it the application's lifecycle.
 */
public class NSdkApplication extends Application {
    private NSApplicationProxy proxy;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            JSONObject config = NSdk.readConfig(base);
            proxy = (NSApplicationProxy) Class.forName(config.getString("application")).newInstance();
            // The params are handed over before onProxyAttachBaseContext, so the proxy has them
            // from its first callback.
            proxy.setSdkConfig(NSdk.params(config));
        } catch (Exception e) {
            Logger.getInstance().error("no application proxy: " + e);
            return;
        }
        proxy.onProxyAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (proxy != null) proxy.onProxyCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (proxy != null) proxy.onProxyConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        // The proxy terminates before the superclass, the reverse of attach and create, where the
        // superclass runs first.
        if (proxy != null) proxy.onProxyTerminate(this);
        super.onTerminate();
    }
}
