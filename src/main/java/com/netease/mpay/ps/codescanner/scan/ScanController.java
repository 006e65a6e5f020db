/*
 * Looks up the game's callbacks by the ids it was launched with, at the moment of each finish, and
 * silently skips a callback missing from the registry. A grant calls onScanPaymentSuccess first
 * and then onFinish with SUCCESS.
 */
package com.netease.mpay.ps.codescanner.scan;

import android.app.Activity;

import com.netease.mpay.ps.codescanner.CodeScannerCallback;
import com.netease.mpay.ps.codescanner.CodeScannerExtCallback;
import com.netease.mpay.ps.codescanner.CodeScannerManager;
import com.netease.mpay.ps.codescanner.CodeScannerRetCode;

/**
 * Ends a scan session: each finish closes the screen and reports to the game's registered
 * CodeScannerCallback.
 */
public class ScanController {
    private final Activity activity;
    private final long callbackId;
    private final long extCallbackId;

    public ScanController(Activity activity, long callbackId, long extCallbackId) {
        this.activity = activity;
        this.callbackId = callbackId;
        this.extCallbackId = extCallbackId;
    }

    private void finish(CodeScannerRetCode code, String desc) {
        // The activity is told to finish before the callback runs, so the game gets the result
        // while the scan screen is already closing.
        activity.finish();
        CodeScannerCallback callback = CodeScannerManager.callbacks.get(callbackId);
        if (callback != null) {
            callback.onFinish(code, desc);
        }
    }

    public void finishSuccess() {
        finish(CodeScannerRetCode.SUCCESS, "confirmed");
    }

    public void finishGrantSuccess(String uid, String code) {
        CodeScannerCallback callback = CodeScannerManager.callbacks.get(callbackId);
        if (callback != null) {
            callback.onScanPaymentSuccess(uid, code);
        }
        finish(CodeScannerRetCode.SUCCESS, "granted");
    }

    public void finishUidMismatch(String uid) {
        // The given uid goes out as the description text of the result.
        finish(CodeScannerRetCode.UID_MISMATCH, uid);
    }

    public void returnToGame() {
        finish(CodeScannerRetCode.RETURN_GAME, "return to game");
    }

    /** Hands other text to the game's CodeScannerExtCallback and closes; false without one. */
    public boolean handleRawCode(String text) {
        CodeScannerExtCallback extCallback = CodeScannerManager.extCallbacks.get(extCallbackId);
        if (extCallback == null) {
            // With no ext callback, as with the -1 id, nothing is finished or reported, and the
            // caller decides what to do next.
            return false;
        }
        extCallback.onFetchQrCode(text);
        activity.finish();
        return true;
    }
}
