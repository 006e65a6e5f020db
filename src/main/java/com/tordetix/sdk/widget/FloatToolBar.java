/*
 * Keeps at most one floating button in a static field. show adds it straight to an activity's
 * decor view, and hide removes it from whatever parent holds it. isShowing only tests that field.
 */
package com.tordetix.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The SDK's floating button over the game's screen. */
public class FloatToolBar {
	private static TextView sButton;

	public static void show(Context context) {
		// A second show while a button exists, or a context that is not an activity, does nothing.
		if (sButton != null || !(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		TextView button = new TextView(activity);
		button.setText("Y");
		button.setTextColor(0xFFFFFFFF);
		button.setBackgroundColor(0xFF1565C0);
		button.setGravity(Gravity.CENTER);
		// Converts 40 dp to pixels: at density 2.0 the square is 80 px wide.
		int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
		((ViewGroup) activity.getWindow().getDecorView()).addView(button, lp);
		sButton = button;
	}

	public static void hide(Context context) {
		if (sButton != null) {
			ViewGroup parent = (ViewGroup) sButton.getParent();
			if (parent != null) {
				parent.removeView(sButton);
			}
			// Cleared so that a later show can add a fresh button.
			sButton = null;
		}
	}

	public static boolean isShowing() {
		return sButton != null;
	}
}
