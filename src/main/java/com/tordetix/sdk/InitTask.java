/*
 * AsyncTask that posts the init JSON passed to execute to "/init" in the background. Back on the
 * main thread it dismisses the progress dialog and reports. Only an answer whose "code" is 0 marks
 * the SDK initialized and reports 0 with the "init_success" text. Anything else reports 2.
 */
package com.tordetix.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tordetix.sdk.core.NetworkUtils;
import com.tordetix.sdk.util.SdkLogger;

import org.json.JSONObject;

/** Sends the signed init request and reports through the listener: 0 done, 2 refused or failed. */
class InitTask extends AsyncTask<String, Void, JSONObject> {
	private final YhSDK sdk;
	private final YhCallbackListener<String> listener;
	private final Context context;
	private final ProgressDialog progress;
	private final AppInfo appInfo;

	InitTask(YhSDK sdk, YhCallbackListener<String> listener, Context context, ProgressDialog progress, AppInfo appInfo) {
		this.sdk = sdk;
		this.listener = listener;
		this.context = context;
		this.progress = progress;
		this.appInfo = appInfo;
	}

	@Override
	protected JSONObject doInBackground(String... json) {
		try {
			// Only the first argument is used; malformed JSON or a failed request is logged with
			// the app id and yields null.
			return NetworkUtils.post("/init", new JSONObject(json[0]));
		} catch (Exception e) {
			SdkLogger.getInstance().log("[ init ] " + appInfo.appId + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		progress.dismiss();
		// A missing code reads as -1, so an answer without one counts as a failure.
		if (answer != null && answer.optInt("code", -1) == 0) {
			sdk.initialized = true;
			listener.callback(0, sdk.resources.get(context, "init_success"));
		} else {
			// With an answer, the server's msg is passed on; without one, the local "init_failed"
			// text is.
			listener.callback(2, answer != null ? answer.optString("msg") : sdk.resources.get(context, "init_failed"));
		}
	}
}
