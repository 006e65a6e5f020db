/*
 * Runs a runtime permission request in a screen of its own and reports back the permissions the
 * user refused. start puts the caller's callback in a static registry and passes only its numeric
 * id through the Intent, together with a serializable copy of the permission list. onCreate reads
 * both back and asks the system for the permissions with request code 1.
 * onRequestPermissionsResult builds the refused list, and finishWithResult hands it to the
 * callback before closing the screen. Because the callback lives in a static field, start and the
 * activity must run in the same process.
 */
package com.netease.mpay.ps.codescanner.widget.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.netease.mpay.ps.codescanner.common.CallbackRegistry;

import java.io.Serializable;
import java.util.ArrayList;

public class PermissionActivity extends FragmentActivity {

    private enum ExtraKey {
        PERMISSION_REQUEST,
        CALLBACK_ID
    }

    /**
     * Copies the list so later changes by the caller do not alter what is requested; a null list
     * becomes empty.
     */
    private static class PermissionRequest implements Serializable {
        ArrayList<String> permissions;

        PermissionRequest(final ArrayList<String> permissions) {
            if (permissions != null) {
                this.permissions = new ArrayList<>(permissions);
            } else {
                this.permissions = new ArrayList<>();
            }
        }
    }

    private static CallbackRegistry<PermissionCallback> callbackRegistry = new CallbackRegistry<>();

    private PermissionCallback callback;
    private PermissionRequest request;

    /**
     * A null or empty list tells the callback that nothing was refused. With no callback the
     * result is dropped, but the screen still closes.
     */
    private void finishWithResult(final ArrayList<String> deniedPermissions) {
        if (callback != null) {
            callback.onResult(deniedPermissions);
        }
        finish();
    }

    public static void start(final Activity host, final ArrayList<String> permissions, final PermissionCallback callback) {
        // A null or empty request is answered at once on the caller's thread with null, meaning
        // nothing refused, and no screen is opened.
        if (permissions == null || permissions.size() < 1) {
            if (callback != null) {
                callback.onResult(null);
            }
        } else {
            Bundle b = new Bundle();
            long callbackId = callbackRegistry.register(callback);
            b.putLong(ExtraKey.CALLBACK_ID.name(), callbackId);
            PermissionRequest request = new PermissionRequest(permissions);
            b.putSerializable(ExtraKey.PERMISSION_REQUEST.name(), request);
            Intent intent = new Intent(host, PermissionActivity.class);
            intent.putExtras(b);
            host.startActivity(intent);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra reads as -1, which leaves callback null, so the outcome is not
        // delivered.
        long callbackId =  intent.getLongExtra(ExtraKey.CALLBACK_ID.name(), -1);
        callback = (callbackId != -1) ? callbackRegistry.get(callbackId) :null;
        request = (PermissionRequest) intent.getSerializableExtra(ExtraKey.PERMISSION_REQUEST.name());
        if (request == null || request.permissions == null || request.permissions.size() < 1) {
            finishWithResult(null);
        } else {
            ActivityCompat.requestPermissions(this, request.permissions.toArray(new String[request.permissions.size()]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        ArrayList<String> deniedPermissions = null;
        // 1 is the code passed to requestPermissions in onCreate; any other code, or an interrupted
        // request with no results, reports the whole request as denied.
        if (1 == requestCode && grantResults.length > 0) {
            deniedPermissions = new ArrayList<>();
            // Walks permissions and grantResults in step. For names a and b with results GRANTED
            // and DENIED, only b is added.
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
        } else if (request != null) {
            // Hands back the request's own list, not a copy.
            deniedPermissions = request.permissions;
        }
        finishWithResult(deniedPermissions);
    }
}
