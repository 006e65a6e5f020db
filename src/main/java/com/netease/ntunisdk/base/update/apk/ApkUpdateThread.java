/*
 * Runs ApkUpdater.checkAndDownload on TaskExecutor and forwards its integer result as the message
 * code through UpdateHandler. UpdateHandler delivers it to the callback on the main thread.
 */
package com.netease.ntunisdk.base.update.apk;

import com.netease.ntunisdk.base.update.common.TaskExecutor;
import com.netease.ntunisdk.base.update.common.UpdateCallback;
import com.netease.ntunisdk.base.update.common.UpdateHandler;

/**
 * Task that checks and downloads the apk, then posts the result to the callback.
 */
class ApkUpdateThread implements Runnable {

    private UpdateHandler mHandler;

    private String mStoreParentPath;

    private ApkUpdateThread(String storeParentPath, UpdateCallback cb) {
        // The handler is bound to the main looper, so it can be built on any calling thread and
        // still report on the main thread.
        mHandler = new UpdateHandler(cb);
        mStoreParentPath = storeParentPath;
    }

    /**
     * api to start task.
     *
     * @param storeParentPath directory where the apk is stored
     * @param callback the callback
     */
    static void startDexThread(String storeParentPath, UpdateCallback callback) {
        TaskExecutor.execute(new ApkUpdateThread(storeParentPath, callback));
    }

    @Override
    public void run() {
        int result = ApkUpdater.checkAndDownload(mStoreParentPath);
        mHandler.sendEmptyMessage(result);
    }

}
