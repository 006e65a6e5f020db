// Replacement of the crash reporter library's callback type (com.netease.androidcrashhandler).
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
    void crashCallBack();
}
