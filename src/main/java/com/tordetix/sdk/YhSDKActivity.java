/*
 * Shows either the pay screen or the login screen, chosen once in onCreate by comparing the
 * "layoutId" extra with the pay layout's name; any other value, or none, shows login. Layouts and
 * views are looked up by name at run time, so those resource names must exist in the app. Both
 * screens post JSON to the SDK server on a worker thread and handle the reply on the main thread.
 * Login stores the session id, marks the session logged in and tells the listeners; pay reports 0
 * with the order id when paid and 1 otherwise. Back reports a cancel.
 */
package com.tordetix.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordetix.sdk.common.ActivityLayout;
import com.tordetix.sdk.core.NetworkUtils;
import com.tordetix.sdk.core.SessionManager;
import com.tordetix.sdk.util.StringResources;
import com.tordetix.sdk.widget.ToastHelper;

import org.json.JSONObject;

/**
 * The SDK's screen, chosen by the "layoutId" extra: the account login screen (yh_login) or the
 * pay screen (yh_pay). Both talk to the SDK's server and report to the game's listeners.
 */
public class YhSDKActivity extends Activity {
	/**
	 * Decided once in onCreate; onBackPressed uses it to choose which cancel to report.
	 */
	private boolean payScreen;

	private int id(String name, String type) {
		// getIdentifier returns 0 when no resource has that name and type.
		return getResources().getIdentifier(name, type, getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payScreen = ActivityLayout.PAY_ACTIVITY.toString().equals(getIntent().getStringExtra("layoutId"));
		if (payScreen) {
			setContentView(id("yh_pay", "layout"));
			// The price is in cents, so 1999 shows as "19.99元".
			OrderInfo order = SdkConstants.orderInfo;
			((TextView) findViewById(id("yh_pay_goods", "id"))).setText(order.goodsName);
			((TextView) findViewById(id("yh_pay_price", "id"))).setText(order.price / 100f + "元");
			findViewById(id("yh_pay_button", "id")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pay();
				}
			});
			findViewById(id("yh_pay_cancel", "id")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel goes through onBackPressed, so it reports the same code 2 as the back
					// key.
					onBackPressed();
				}
			});
		} else {
			setContentView(id("yh_login", "layout"));
			findViewById(id("yh_login_button", "id")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					login();
				}
			});
		}
	}

	private String text(String viewName) {
		return ((EditText) findViewById(id(viewName, "id"))).getText().toString();
	}

	/** Runs the request off the main thread and hands the answer (null on failure) back to it. */
	private void request(final String path, final JSONObject body, final Answer answer) {
		// A new thread per request. Any exception from post becomes a null reply, and the answer
		// always runs on the UI thread, so it can touch views and finish the activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result;
				try {
					result = NetworkUtils.post(path, body);
				} catch (Exception e) {
					result = null;
				}
				final JSONObject reply = result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						answer.on(reply);
					}
				});
			}
		}).start();
	}

	private interface Answer {
		void on(JSONObject reply);
	}

	private void login() {
		JSONObject body = new JSONObject();
		try {
			body.put("account", text("yh_account")).put("password", text("yh_password"));
		} catch (Exception e) {
			// When the body cannot be built, nothing is sent and the screen stays open.
			return;
		}
		request("/login", body, new Answer() {
			@Override
			public void on(JSONObject reply) {
				// A null reply shows the "net_unavailable" text, and a code other than 0 (a
				// missing one reads as -1) shows the server's msg; either way the screen stays
				// open for another try.
				if (reply == null || reply.optInt("code", -1) != 0) {
					ToastHelper.getInstance().show(YhSDKActivity.this,
							reply == null ? StringResources.getInstance().get(YhSDKActivity.this, "net_unavailable") : reply.optString("msg"));
					return;
				}
				// Kept for later pay requests, which send it as "sid".
				SdkConstants.deviceInfo.sid = reply.optString("sid");
				SessionManager session = SessionManager.getInstance();
				session.logined = true;
				String result = reply.toString();
				// During an account switch, the switch listener hears first and the login listener
				// after, both with the raw reply JSON; the flag is cleared so a later login is not
				// reported as a switch.
				if (SdkConstants.accountSwitching) {
					SdkConstants.accountSwitching = false;
					if (session.accountSwitchListener != null) {
						session.accountSwitchListener.callback(0, result);
					}
				}
				if (session.loginListener != null) {
					session.loginListener.callback(0, result);
				}
				// RESULT_OK tells the activity that started this one that the login succeeded.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void pay() {
		final OrderInfo order = SdkConstants.orderInfo;
		JSONObject body = new JSONObject();
		try {
			body.put("sid", SdkConstants.deviceInfo.sid).put("cpOrderId", order.cpOrderId).put("uid", order.uid)
					.put("goodsName", order.goodsName).put("price", order.price).put("productId", order.productId)
					.put("privateField", order.privateField);
		} catch (Exception e) {
			return;
		}
		request("/pay", body, new Answer() {
			@Override
			public void on(JSONObject reply) {
				YhCallbackListener<String> callback = SessionManager.getInstance().payCallback;
				// Only "paid": true counts; a missing or false field, or no reply, reports 1 with
				// the server's msg or "unpaid".
				if (reply != null && reply.optBoolean("paid")) {
					callback.callback(0, order.cpOrderId);
				} else {
					callback.callback(1, reply == null ? "unpaid" : reply.optString("msg", "unpaid"));
				}
				// The screen closes after any reply, paid or not.
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		SessionManager session = SessionManager.getInstance();
		if (payScreen) {
			// The pay screen always reports 2 with "cancel". The login screen reports 1 and clears
			// the switch flag, but only when a login listener is set.
			session.payCallback.callback(2, "cancel");
		} else if (session.loginListener != null) {
			SdkConstants.accountSwitching = false;
			session.loginListener.callback(1, "cancel");
		}
		super.onBackPressed();
	}
}
