package com.netease.mpay.ps.codescanner.task;

import com.netease.mpay.ps.codescanner.protocol.model.OrderInfo2;

/**
 * LoginScanTask calls exactly one of these from onPostExecute.
 */
public interface ScanCallback {
    void onSuccess(OrderInfo2 orderInfo);

    void onError(String errorDetail);
}
