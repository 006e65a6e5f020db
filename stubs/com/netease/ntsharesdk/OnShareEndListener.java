// Plain stand-in for the share SDK's result listener (com.netease.ntsharesdk).
package com.netease.ntsharesdk;

public interface OnShareEndListener {
    void onShareEnd(String platform, int code, ShareArgs args);
}
