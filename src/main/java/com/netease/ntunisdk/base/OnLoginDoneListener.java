/*
 * Receives the login result code through SdkBase.loginDone once it is registered.
 */
package com.netease.ntunisdk.base;

public interface OnLoginDoneListener {
    void loginDone(int code);
}
