/*
 * Receives an update step's outcome as an integer result plus a Bundle.
 */
package com.netease.ntunisdk.base.update.common;

import android.os.Bundle;

public interface UpdateCallback {
    void onReceiveResult(int result, Bundle bundle);
}
