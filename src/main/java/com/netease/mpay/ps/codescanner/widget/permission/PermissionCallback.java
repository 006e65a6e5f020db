package com.netease.mpay.ps.codescanner.widget.permission;

import java.util.ArrayList;

/**
 * Callers may invoke onResult before the requesting call returns.
 */
public interface PermissionCallback {

    /**
     *
     * @param deniedPermissions null or empty indicates all permissions are granted
     */
    void onResult(ArrayList<String> deniedPermissions);
}
