/*
 * Checks which of a set of permissions the app lacks and, where runtime prompts apply, asks for
 * them through PermissionActivity. requestPermissions filters the list with hasPermission. It then
 * either reports the missing ones straight to the callback or passes them to
 * PermissionActivity.start, which calls the same callback once the user has answered. Every path,
 * including the early exits, answers through onResult, where null means nothing is missing.
 */
package com.netease.mpay.ps.codescanner.widget.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.netease.mpay.ps.codescanner.util.DebugLog;

import java.util.ArrayList;

public class PermissionHelper {

    /**
     * Reads the app's declared targetSdkVersion. It returns 0 on failure, which callers treat as
     * below 23.
     */
    private static int getTargetSdkVersion(final Context context) {
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException x) {
            DebugLog.logThrowable(x);
        } catch (Exception x) {
            DebugLog.logThrowable(x);
        }
        return version;
    }

    /**
     *
     * @param activity    host activity
     * @param permissions desired permissions
     * @param callback    when the callback is null, nothing is done
     */
    public static void requestPermissions(final Activity activity, final String[] permissions, final PermissionCallback callback) {
        if (callback == null) {
            return;
        }
        // Before Android 6.0, permissions are granted at install time, so nothing is reported
        // missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null || permissions.length < 1) {
            callback.onResult(null);
        } else {
            ArrayList<String> deniedPermissions = new ArrayList<>();
            for (String p : permissions) {
                if (!hasPermission(activity, p)) {
                    deniedPermissions.add(p);
                }
            }
            // 23 equals Build.VERSION_CODES.M. An app targeting below it cannot show the runtime
            // prompt, so the missing permissions are reported as they are.
            if (getTargetSdkVersion(activity) < 23) {
                callback.onResult(deniedPermissions);
            } else {
                // If every permission is already held, the list is empty and start calls back with
                // null at once, without opening the screen.
                PermissionActivity.start(activity, deniedPermissions, callback);
            }
        }
    }

    // Returns false if the check throws
    public static boolean hasPermission(final Context context, final String p) {
        boolean ok = false;
        try {
            int targetSdkVersion = getTargetSdkVersion(context);
            // For targets below M, PermissionChecker also counts a permission switched off through
            // app ops as not granted, a case that ContextCompat would report as granted.
            int checkResult = (targetSdkVersion >= Build.VERSION_CODES.M) ? ContextCompat.checkSelfPermission(context, p) : PermissionChecker.checkSelfPermission(context, p);
            ok = (checkResult == PackageManager.PERMISSION_GRANTED);

        } catch (NullPointerException x) {
        } catch (Exception x) {
        }
        return ok;
    }
}
