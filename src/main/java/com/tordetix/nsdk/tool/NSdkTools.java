/*
 * Static device and package helpers for the SDK: they find the launcher Activity, read the IP,
 * device id and Wi‑Fi MAC, read manifest meta-data, look up declared activities, check
 * connectivity and test for blank strings. Each works only from the Context, Activity or
 * Application passed in and keeps no state.
 */
package com.tordetix.nsdk.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.Stack;
import com.tordetix.nsdk.support.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NSdkTools {




	/**
	 * 查找主Activity程序名称
	 */
	public static String findMainActivityName(Context context) {
		// Launcher activities of every installed app are collected first. The method then returns
		// the first of this package's declared activities found among them, or null if none match
		// or the package lookup fails.
		List<String> activitys = new ArrayList<String>();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager pManager = context.getPackageManager();
		List<ResolveInfo> appList = pManager.queryIntentActivities(intent, 0);
		for (ResolveInfo ri : appList) {
			activitys.add(ri.activityInfo.name);
		}
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			for (int i = 0; i < packageInfo.activities.length; i++) {
				if (activitys.contains(packageInfo.activities[i].name)) {
					return packageInfo.activities[i].name;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.getInstance().error("无法查找主启动程序", e);
		}
		return null;
	}

	/**
	 * 获取设备IP
	 */
	@SuppressLint("DefaultLocale")
	public static String getDeviceIP(Context context) {
		String ip = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
					(ipAddress >> 24 & 0xff));
		} else {
			try {
				// Without Wi‑Fi, returns the first non-loopback IPv4 address of any interface;
				// errors are swallowed and the empty string is returned.
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return ip;
	}

	/**
	 * 获取设备IMEI
	 */
	public static String getDeviceImei(Context context) {
		String imei = "";
		// The result is whatever Stack.getDeviceId returns; the initial empty string is always
		// overwritten.
		imei = Stack.getDeviceId();
		return imei;
	}

	/**
	 * 获取设备MAC
	 */
	public static String getMacAddress(Activity act) {
		WifiManager wifiService = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiService == null ? null : wifiService.getConnectionInfo();
		// The text "null" stands for no Wi‑Fi service, no connection info or an empty MAC.
		String macAddress = "null";
		if (wifiInfo != null) {
			macAddress = wifiInfo.getMacAddress();
			if (macAddress == null || macAddress.equals("")) {
				macAddress = "null";
			}
		}
		return macAddress;
	}

	public static String getMetaData(Activity activity, String key) {
		String msg = null;
		try {
			PackageManager pm = activity.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			// Behaves the same as MetaDataReader: a missing key returns the text "null", and a
			// failure returns null.
			Object objMsg = ai.metaData.get(key);
			msg = objMsg + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	public static String getMetaData(Application app, String key) {
		try {
			PackageManager pm = app.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			// Returns null, not "null", when the key or the bundle is missing.
			if (ai != null && ai.metaData != null && ai.metaData.containsKey(key)) {
				Object objMsg = ai.metaData.get(key);
				return objMsg + "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据activity名字判断是否存在
	 */
	public static boolean isHasActivity(Application app, String activityName) {
		try {
			PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			for (int i = 0; i < packageInfo.activities.length; i++) {
				// This is a suffix match, so "LoginActivity" matches com.example.LoginActivity and
				// also com.example.FastLoginActivity.
				if (packageInfo.activities[i].name.endsWith(activityName)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean isAvailable = false;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// With no active network, getActiveNetworkInfo returns null; the resulting
			// NullPointerException is caught and false is returned.
			if (networkInfo.isAvailable()) {
				isAvailable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAvailable;
	}

	public static boolean isNullOrEmpty(String str) {
		// Whitespace-only strings such as "  " count as empty.
		if (str == null || str.trim().length() == 0)
			return true;
		return false;
	}

}
