/*
 * Builds two non-cancelable confirmation dialogs on demand and reports the chosen button to the
 * caller's listener. No dialog is kept, so each call shows a new one.
 */
package com.tordetix.sdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tordetix.sdk.OrderInfo;
import com.tordetix.sdk.YhCallbackListener;

public class ExitDialogHelper {
	private static final ExitDialogHelper instance = new ExitDialogHelper();

	public static ExitDialogHelper getInstance() {
		return instance;
	}

	/** Exit confirmed: 0; stay: 1. */
	public void show(Context context, final YhCallbackListener<String> listener) {
		// Non-cancelable, so neither back nor an outside tap can close it, and the listener always
		// hears exactly one answer from a button.
		new AlertDialog.Builder(context).setTitle("退出").setMessage("确定退出游戏吗?").setCancelable(false)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(0, "exit");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(1, "cancel");
					}
				}).create().show();
	}

	/** The test payment: the tester answers paid (0) or unpaid (1). */
	public void showTestPay(Context context, final OrderInfo order, final YhCallbackListener<String> callback) {
		// The price is divided by 100 as a float, so a price of 600 shows as 6.0 and 199 shows as
		// 1.99.
		new AlertDialog.Builder(context).setTitle("测试支付")
				.setMessage(order.goodsName + " " + order.price / 100f + "元").setCancelable(false)
				.setPositiveButton("支付成功", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both answers carry cpOrderId, so the callback can match the result to
						// its order.
						callback.callback(0, order.cpOrderId);
					}
				}).setNegativeButton("支付失败", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.callback(1, order.cpOrderId);
					}
				}).create().show();
	}
}
