/*
 * Callback receiving the product code string when a QR code is fetched.
 */
package com.netease.mpay.ps.codescanner;

public interface CodeScannerExtCallback {
	// 获取到二维码时回调
	void onFetchQrCode(String prodcode);
}
