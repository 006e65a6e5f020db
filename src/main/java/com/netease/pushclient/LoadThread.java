/*
 * Runs, on its own thread, an attempt to load the push manager through PushManagerProxy, and then
 * runs the supplied Runnable only if that load returns true.
 */
package com.netease.pushclient;

import android.content.Context;

public class LoadThread extends Thread {

    private Context mContext;
    private Runnable mRunnable;

    public LoadThread(Context context, Runnable runnable) {
        mContext = context;
        mRunnable = runnable;
    }

    @Override
    public void run()
    {
        // When the load returns false the Runnable is skipped and nothing reports it, so the
        // caller gets no signal on failure.
        if (PushManagerProxy.loadPushManager(mContext))
        {
            mRunnable.run();
        }
    }
}
