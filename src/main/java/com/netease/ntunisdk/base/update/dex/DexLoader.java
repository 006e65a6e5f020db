/*
 * startCheck writes the device, app and update settings to the unisdk_dynamic_info preferences,
 * validates the patches already in dexDir on the caller's thread, then hands the channel jars to
 * DexUpdateThread and queues the patch check on TaskExecutor. UniSp.init must come before any
 * write, and all writes finish before the background work starts. getMac supplies the wlan0
 * hardware address, or "0" when it cannot be read.
 */
package com.netease.ntunisdk.base.update.dex;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.Stack;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.update.common.TaskExecutor;
import com.netease.ntunisdk.base.update.common.UniSp;
import com.netease.ntunisdk.base.update.common.UpdateCallback;
import com.netease.ntunisdk.base.update.common.UpdateHandler;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * UniSDK dex loader, the counterpart of ApkLoader: updates the channel jars and fetches the patches
 * of the base, the channels and the extras.
 */
public class DexLoader {
    private static final String TAG = "DexLoader";
    private static final String SP_NAME = "unisdk_dynamic_info";

    /**
     * Stores what both flows read, starts the channel-jar update (each channel's
     * unisdk_dynamic_<channel>.jar in dexDir, result 0, 1 or 2 to jarCallback) and the patch
     * update (result 0 or 1 to patchCallback) in the background.
     *
     * @param channelVersions each channel and the version of its jar
     * @return validateDex of the patches applied before: 10 all verified (or none), 11 not
     */
    public static int startCheck(Context context, String gameId, Map<String, String> channelVersions,
                                 String baseVersion, String baseSubVersion, File dexDir, String checkUrl,
                                 String downloadUrl, UpdateCallback jarCallback, UpdateCallback patchCallback) {
        // Every UniSp call below needs this context; without it they throw.
        UniSp.init(context);
        DexUpdater.initSp(context);
        UniSp.setSpString(SP_NAME, "game_id", gameId, false);
        // Channel names joined by semicolons, e.g. demo;test for two channels.
        UniSp.setSpString(SP_NAME, "channel", TextUtils.join(";", channelVersions.keySet()), false);
        List<File> jars = new ArrayList<File>();
        for (Map.Entry<String, String> channel : channelVersions.entrySet()) {
            // Stored under <channel>_unisdk_ver, and the jar path uses the same channel name, e.g.
            // unisdk_dynamic_demo.jar.
            UniSp.setSpString(SP_NAME, channel.getKey(), "unisdk_ver", channel.getValue(), false);
            jars.add(new File(dexDir, "unisdk_dynamic_" + channel.getKey() + ".jar"));
        }
        UniSp.setSpString(SP_NAME, "unibase_ver", baseVersion, false);
        UniSp.setSpString(SP_NAME, "unibase_sub_ver", baseSubVersion, false);
        UniSp.setSpInt(SP_NAME, "app_ver", UniSdkUtils.getAppVersionCode(context), false);
        UniSp.setSpString(SP_NAME, "package_name", UniSdkUtils.getAppPackageName(context), false);
        String udid = Stack.getAndroidId();
        // A missing Android ID is stored as "0" rather than null.
        UniSp.setSpString(SP_NAME, "udid", udid == null ? "0" : udid, false);
        UniSp.setSpString(SP_NAME, "mac", getMac(), false);
        UniSp.setSpString(SP_NAME, "mobile_ver", Build.VERSION.RELEASE, false);
        // Drawn once, so a device stays on the same side of a patch's probability.
        if (UniSp.getSpInt(SP_NAME, "probability", -1) < 0) {
            // nextInt(100) gives 0 to 99, so the stored value is 1 to 100, and -1 marks it as
            // absent.
            UniSp.setSpInt(SP_NAME, "probability", 1 + new Random().nextInt(100), false);
        }
        UniSp.setSpString(SP_NAME, "dex_cache_path", context.getDir("dex_cache", Context.MODE_PRIVATE).getPath(), false);
        UniSp.setSpInt(SP_NAME, "cont", 1, false);
        UniSp.setSpString(SP_NAME, "check_url", checkUrl, false);
        // Only this last write commits; the earlier apply calls are already in memory, and the
        // commit puts the whole batch on disk before any background task starts.
        UniSp.setSpString(SP_NAME, "download_url", downloadUrl, true);

        // Ensures the folder exists before validateDex and the updates use it.
        dexDir.mkdirs();
        // Runs synchronously, so its result reflects the patches present before this run downloads
        // any.
        int applied = UniBaseUpdater.validateDex(dexDir);
        DexUpdateThread.startDexThread(jars, jarCallback);
        // Final copies so the anonymous Runnable can capture them.
        final File dir = dexDir;
        final UpdateHandler patchHandler = new UpdateHandler(patchCallback);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the single TaskExecutor thread, so the network work stays off the
                // caller's thread.
                patchHandler.sendEmptyMessage(UniBaseUpdater.checkAndDownload(dir));
            }
        });
        return applied;
    }

    private static String getMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] addr = wlan == null ? null : wlan.getHardwareAddress();
            if (addr != null && addr.length > 0) {
                StringBuilder mac = new StringBuilder();
                for (byte b : addr) {
                    // %02X on a byte prints it unsigned, so -1 becomes FF; six bytes give a form
                    // like 0A:1B:2C:3D:4E:5F.
                    mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                return mac.toString();
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e);
        }
        // No wlan0, no address or an error all give "0".
        return "0";
    }
}
