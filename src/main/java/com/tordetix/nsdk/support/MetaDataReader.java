/*
 * Reads a manifest meta-data value as a string, using the ApplicationInfo that the PackageManager
 * returns with GET_META_DATA.
 */
package com.tordetix.nsdk.support;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataReader {

	public static String getMetaData(Activity activity, String key) {
		String msg = null;
		try {
			PackageManager pm = activity.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Object objMsg = ai.metaData.get(key);
			// A missing key yields null, so the result is the text "null"; a null metaData bundle
			// throws, which is caught, and null is returned.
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
			// This overload returns null for a missing key instead of the text "null".
			if (ai != null && ai.metaData != null && ai.metaData.containsKey(key)) {
				Object objMsg = ai.metaData.get(key);
				return objMsg + "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
