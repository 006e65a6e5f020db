/*
 * Receives the logout result code through SdkBase.logoutDone once it is registered.
 */
package com.netease.ntunisdk.base;

public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
