/*
 * Callback reporting scan payment success and final completion with a result code.
 */
package com.netease.mpay.ps.codescanner;

public interface CodeScannerCallback {
	// 扫码支付成功回调
	void onScanPaymentSuccess(String orderId, String payCode);
	// 完成回调
	void onFinish(CodeScannerRetCode code, String desc);
}
