/*
 * Receives LoginScanTask's outcome: the order info on success, or an error message.
 */
package com.netease.mpay.ps.codescanner.task;

import com.netease.mpay.ps.codescanner.protocol.model.OrderInfo;

public interface ScanCallback {
    void onSuccess(OrderInfo orderInfo);

    void onError(String errorDetail);
}
