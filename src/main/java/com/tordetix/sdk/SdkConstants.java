/*
 * Static state shared across the SDK: device info including the login session id, the order shown
 * on the pay screen, whether an account switch is under way, and the mode.
 */
package com.tordetix.sdk;

public class SdkConstants {
	public static class DeviceInfo {
		public String ip;
		public String mac;
		public String imei;
		/** The session id of the logged-in user, null without a login. */
		public String sid;
	}

	public static DeviceInfo deviceInfo = new DeviceInfo();
	/**
	 * YhSDKActivity reads the pay screen's goods, price and order ids from here.
	 */
	public static OrderInfo orderInfo;
	/**
	 * YhSDKActivity calls the account switch listener only while this is true and clears it on a
	 * successful login or a cancelled one.
	 */
	public static boolean accountSwitching = false;
	public static Mode mode = Mode.release;

	/** Fills what the device would not tell with neutral values, keeping the session. */
	public static void loadDeviceInfo() {
		// Only null fields are filled, so repeated calls keep known values, and sid is never
		// touched.
		if (deviceInfo.ip == null) deviceInfo.ip = "0.0.0.0";
		if (deviceInfo.mac == null) deviceInfo.mac = "02:00:00:00:00:00";
		if (deviceInfo.imei == null) deviceInfo.imei = "";
	}
}
