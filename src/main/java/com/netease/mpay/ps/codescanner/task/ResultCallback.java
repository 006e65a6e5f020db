/*
 * Receives CancelTask's outcome: success with no data, or an error message.
 */
package com.netease.mpay.ps.codescanner.task;

public interface ResultCallback {
    void onSuccess();

    void onError(String errorDetail);
}
