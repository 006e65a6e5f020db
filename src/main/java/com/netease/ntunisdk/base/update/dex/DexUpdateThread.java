/*
 * Runs the dex update check off the caller's thread: startDexThread hands a new instance to
 * TaskExecutor, and run sends the highest per-channel status from DexUpdater.checkAndDownload to
 * the callback through an UpdateHandler.
 */
package com.netease.ntunisdk.base.update.dex;

import com.netease.ntunisdk.base.update.common.TaskExecutor;
import com.netease.ntunisdk.base.update.common.UpdateCallback;
import com.netease.ntunisdk.base.update.common.UpdateHandler;

import java.io.File;
import java.util.List;

class DexUpdateThread implements Runnable {
    private UpdateHandler mHandler;
    private List<File> mJarFilePath;

    private DexUpdateThread(List<File> jarFilePath, UpdateCallback callback) {
        mHandler = new UpdateHandler(callback);
        mJarFilePath = jarFilePath;
    }

    static void startDexThread(List<File> filePath, UpdateCallback callback) {
        TaskExecutor.execute(new DexUpdateThread(filePath, callback));
    }

    @Override
    public void run() {

        int retCode = 0;
        retCode = DexUpdater.checkAndDownload(mJarFilePath);
        // The result code travels as the empty message's what value, posted after 5000 ms.
        mHandler.sendEmptyMessageDelayed(retCode, 5 * 1000);
    }
}
