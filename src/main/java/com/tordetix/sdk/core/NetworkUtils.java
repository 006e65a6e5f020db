/*
 * Static helpers for the SDK's network needs: a connectivity check, a snapshot of device
 * identifiers that also copies the stored session id, and a blocking JSON POST to the server named
 * by a system property. None of them keeps state. post opens a fresh connection on every call and
 * throws when no server is set, when the status is not 2xx, or when the body is not JSON.
 */
package com.tordetix.sdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.Stack;
import com.tordetix.sdk.SdkConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class NetworkUtils {
	/** The SDK's server, the system property "yhsdk.server.url". */
	public static final String SERVER_URL_PROPERTY = "yhsdk.server.url";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The device's Wi-Fi IP and MAC and its telephony id; what it refuses stays null. */
	public static SdkConstants.DeviceInfo getDeviceInfo(Context context) {
		SdkConstants.DeviceInfo info = new SdkConstants.DeviceInfo();
		// The session id is copied from the shared device info, so the snapshot carries it next to
		// the fresh network fields.
		info.sid = SdkConstants.deviceInfo.sid;
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo connection = wifi == null ? null : wifi.getConnectionInfo();
		if (connection != null) {
			int ip = connection.getIpAddress();
			// The low byte is printed first, so getIpAddress 0x0100A8C0 becomes 192.168.0.1.
			info.ip = String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
			info.mac = connection.getMacAddress();
		}
		info.imei = Stack.getDeviceId();
		return info;
	}

	/** Posts the JSON to the server's path and returns its JSON answer; call off the main thread. */
	public static JSONObject post(String path, JSONObject body) throws IOException, JSONException {
		String server = System.getProperty(SERVER_URL_PROPERTY);
		if (server == null || server.isEmpty()) {
			throw new IOException("no SDK server set (" + SERVER_URL_PROPERTY + ")");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Integer division groups the statuses: 200 or 204 pass, while 301 or 404 throw before
			// any body is read.
			if (connection.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			// An empty or non-JSON answer ends in JSONException rather than an empty object.
			return new JSONObject(answer.toString("UTF-8"));
		} finally {
			// Runs on success and on every exception, so the connection is released either way.
			connection.disconnect();
		}
	}
}
