/*
 * Receives SubmitTask's outcome: success with no data, or an error message.
 */
package com.netease.mpay.ps.codescanner.task;

public interface ActionCallback {
    void onSuccess();

    void onError(String errorDetail);
}
