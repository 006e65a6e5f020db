/*
 * Callbacks stay in the static registries, and only their ids go into CodeScannerActivity's launch
 * params. The scan screen and ScanController look them up again by id. The permission result
 * arrives asynchronously, and the activity starts only when no permission was denied.
 */
package com.netease.mpay.ps.codescanner;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.ps.codescanner.common.CallbackRegistry;
import com.netease.mpay.ps.codescanner.common.ScanParams;
import com.netease.mpay.ps.codescanner.widget.permission.PermissionCallback;
import com.netease.mpay.ps.codescanner.widget.permission.PermissionHelper;

import java.util.ArrayList;

/**
 * The game's entry to scan-to-login: checks the launch values, asks for the camera and opens the
 * scan screen.
 */
public class CodeScannerManager {
    /**
     * CallbackRegistry has no removal, so an id handed out here stays resolvable for as long as
     * the process lives.
     */
    public static final CallbackRegistry<CodeScannerCallback> callbacks = new CallbackRegistry<CodeScannerCallback>();
    public static final CallbackRegistry<CodeScannerExtCallback> extCallbacks = new CallbackRegistry<CodeScannerExtCallback>();

    /**
     * gameId, uid and token are required (PARAM_INVALID otherwise); extCallback, when given, takes
     * codes that are neither pay nor grant codes. Without the CAMERA permission the session ends
     * with RETURN_GAME.
     */
    public static void startScan(final Activity activity, final String gameId, final String channel, final String uid,
                                 final String token, final ScanParams extra, final CodeScannerCallback callback,
                                 CodeScannerExtCallback extCallback) {
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            // Validation runs before any registration, so a rejected call leaves nothing in either
            // registry.
            callback.onFinish(CodeScannerRetCode.PARAM_INVALID, "gameId, uid and token are required");
            return;
        }
        final long callbackId = callbacks.register(callback);
        // register never returns -1, because ids start at 0. ScanController's lookup of -1
        // therefore finds nothing, and raw codes are refused.
        final long extCallbackId = extCallback == null ? -1 : extCallbacks.register(extCallback);
        PermissionHelper.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, new PermissionCallback() {
            @Override
            public void onResult(ArrayList<String> deniedPermissions) {
                // A null list counts as every permission granted.
                if (deniedPermissions == null || deniedPermissions.isEmpty()) {
                    CodeScannerActivity.start(activity, new CodeScannerActivity.LaunchParams(gameId, channel, uid, token,
                            extra, callbackId, extCallbackId), null);
                } else {
                    callback.onFinish(CodeScannerRetCode.RETURN_GAME, "no camera permission");
                }
            }
        });
    }
}
