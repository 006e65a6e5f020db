/*
 * Receives the checked OrderInfo, with its status and reason, through SdkBase.checkOrderDone.
 */
package com.netease.ntunisdk.base;

public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo orderInfo);
}
