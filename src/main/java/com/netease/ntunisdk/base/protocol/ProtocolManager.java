/*
 * Checks ProtocolProvider for an earlier acceptance by the uid and, when there is none, loads the
 * agreement text, builds a ProtocolDialog for the uid with the global info from
 * ProtocolGlobalManager and shows it. killProcess is a separate exit that closes the activity and
 * ends the process.
 */
package com.netease.ntunisdk.base.protocol;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.data.ProtocolGlobalManager;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;
import com.netease.ntunisdk.base.protocol.view.ProtocolDialog;

import java.io.InputStream;

/**
 * Shows the user agreement for a uid, unless that uid accepted it before.
 */
public class ProtocolManager {
    private static final String TAG = "UniSDK ProtocolManager";

    /**
     * The text is the language's protocol/default.<lang>.html asset, or the raw
     * unisdk_protocol_default_txt resource when no language is set. Returns whether it is shown.
     */
    public static boolean showProtocol(Activity activity, String uid) {
        if (ProtocolProvider.hasConfirmedByUid(activity, uid)) {
            UniSdkUtils.i(TAG, "uid " + uid + " accepted before");
            return false;
        }
        String text = readText(activity, ProtocolGlobalManager.getDefaultProtocolTextFileName());
        ProtocolDialog dialog = new ProtocolDialog(activity, uid);
        dialog.seProtocolGlobalInfo(ProtocolGlobalManager.initGlobalInfo(activity));
        dialog.show(text, false);
        // Reports whether the dialog is up right after show, not whether the user has accepted.
        return dialog.isShowing();
    }

    private static String readText(Context context, String name) {
        try {
            InputStream in;
            // getIdentifier returns 0 for an unknown name, and opening resource 0 throws, so a
            // missing file falls to the catch like any other read error.
            if (name.startsWith("protocol/")) {
                in = context.getAssets().open(name);
            } else {
                in = context.getResources().openRawResource(
                        context.getResources().getIdentifier(name, "raw", context.getPackageName()));
            }
            return UniSdkUtils.readText(in);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "cannot read " + name + ": " + e.getMessage());
            // An empty text still lets the dialog be shown.
            return "";
        }
    }

    /** Ends the app's process. */
    public static void killProcess(Activity activity) {
        activity.finish();
        Process.killProcess(Process.myPid());
    }
}
