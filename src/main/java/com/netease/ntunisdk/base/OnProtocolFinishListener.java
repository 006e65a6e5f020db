/*
 * Receives the code passed to SdkBase.protocolFinish after setProtocolFinishListener has
 * registered it.
 */
package com.netease.ntunisdk.base;

public interface OnProtocolFinishListener {
    void onProtocolFinish(int code);
}
