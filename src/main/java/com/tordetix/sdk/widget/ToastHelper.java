/*
 * Every message becomes its own short toast; this class neither queues messages nor drops repeats.
 */
package com.tordetix.sdk.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	private static final ToastHelper instance = new ToastHelper();

	public static ToastHelper getInstance() {
		return instance;
	}

	public void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
