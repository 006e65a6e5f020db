/*
 * A Handler on the main looper that passes each message's code to a weakly held UpdateCallback,
 * with a null Bundle. If that callback has been garbage-collected, the result is dropped.
 */
package com.netease.ntunisdk.base.update.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Notice: this handler is only for use with filter-type messages, which have no other params.
 */
public class UpdateHandler extends Handler {

    private final WeakReference<UpdateCallback> ref;

    public UpdateHandler(UpdateCallback cb) {
        super(Looper.getMainLooper());
        ref = new WeakReference<UpdateCallback>(cb);
    }

    @Override
    public void handleMessage(Message msg) {
        int result = msg.what;
        UpdateCallback cb = ref.get();
        if (null != cb) {
            cb.onReceiveResult(result, null);
        }
    }

}
