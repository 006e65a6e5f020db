/*
 * Checks for and installs a newer APK of the running app. startCheck stores the package name,
 * version code, check URL, resume flag and download root through ApkUpdater, then starts one
 * background ApkUpdateThread, but only on Wi-Fi. The thread's result comes back on the main thread
 * through sUpdateCallback to dealWithResult. For results 1 or 2, it shows an install dialog, which
 * is forced for 2, and clears the running flag. Pressing install hashes the stored file again
 * against the recorded hash before it opens the package installer.
 */
package com.netease.ntunisdk.base.update.apk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.update.common.UpdateCallback;
import com.netease.ntunisdk.base.utils.HashUtil;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * UniSDK apk loader, download and install the newer version of apk.
 */
public class ApkLoader {

    private static final String TAG = "ApkLoader";

    /**
     * APKs sit directly in the external storage root. The download directory given to the thread
     * and the install path built from "apk_name" both use this value, so they always match.
     */
    private static final File PARENT_PATH = Environment.getExternalStorageDirectory();

    /**
     * Held weakly so a pending check does not keep the Context alive. If it has been cleared by
     * the time the result arrives, no dialog is shown.
     */
    private static WeakReference<Context> sCtxRef;

    /**
     * Set in startCheck and cleared in dealWithResult for every result, so only one check runs at
     * a time.
     */
    private static boolean sHasTaskRunning = false;

    private static UpdateCallback sUpdateCallback = new UpdateCallback() {
        @Override
        public void onReceiveResult(int result, Bundle bundle) {
            dealWithResult(result);
        }
    };

    /**
     * The codes come from ApkUpdater.checkAndDownload: 1 means a new version is ready locally, 2
     * means a forced one is ready, and 0 means there is nothing to install.
     */
    private static void dealWithResult(int result) {
        switch (result) {
            case 1:
            case 2:
                UniSdkUtils.d(TAG, "the latest is downloaded to local");
                if (sCtxRef.get() != null) {
                    installAppDialog(sCtxRef.get(), result == 2);
                }
                break;
            default:
                UniSdkUtils.d(TAG, "need not to download");
                break;
        }
        // reset
        sHasTaskRunning = false;
    }

    private static void installAppDialog(final Context context, boolean force) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(force ? "你有一个重要的版本需要更新" : "你有一个版本需要更新");
        builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // apk_name, hash_type and hash_value are the preference values that
                // ApkUpdater.mark wrote once the file had passed its size and hash check.
                File apk = new File(PARENT_PATH, ApkUpdater.getSpString("apk_name", ""));
                // Shared storage can change the file after its check, so it is checked again here.
                String hash = HashUtil.calculateHash(ApkUpdater.getSpString("hash_type", "").toUpperCase(), apk.getPath());
                if (!ApkUpdater.getSpString("hash_value", "").equalsIgnoreCase(hash)) {
                    UniSdkUtils.w(TAG, "apk changed after its check, not installed");
                    return;
                }
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            }
        });
        // A forced update cannot be dismissed and offers only the install button. Otherwise a
        // cancel button with a null listener just closes the dialog.
        if (force) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("取消", null);
        }
        builder.create().show();
    }

    /**
     * Must run before any other ApkUpdater access, because initSp creates the preference store
     * that every getter and setter uses. The writes with commit false are staged in the shared
     * editor and all flushed by the final write that commits.
     */
    public static void startCheck(Context context, String srvUrl, String downloadRootUrl) {
        ApkUpdater.initSp(context);
        // recording basic info
        String packageName = UniSdkUtils.getAppPackageName(context);
        int appVer = UniSdkUtils.getAppVersionCode(context);
        ApkUpdater.setSpString("package_name", packageName, false);
        ApkUpdater.setSpInt("app_ver", appVer, false);
        ApkUpdater.setSpString("check_url", srvUrl, false);
        // The value 1 turns on resumable downloading in checkAndDownload.
        ApkUpdater.setSpInt("cont", 1, false);
        // record url
        ApkUpdater.setSpString("download_url", downloadRootUrl, true);

        // The preferences are saved even without Wi-Fi, and only the check itself is skipped.
        if (!UniSdkUtils.isWifiConnect(context)) {
            UniSdkUtils.w(TAG, "apk loader only available under wifi connection.");
            return;
        }
        // A call made while a check is running still updates the preferences, but it neither
        // replaces the stored Context nor starts a second thread.
        if (!sHasTaskRunning) {
            sCtxRef = new WeakReference<Context>(context);
            ApkUpdateThread.startDexThread(PARENT_PATH.getPath(), sUpdateCallback);
            sHasTaskRunning = true;
        }
    }

}
