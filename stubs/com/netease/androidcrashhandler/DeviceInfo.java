// Replacement of the crash reporter library's device description
// (com.netease.androidcrashhandler), read from the running device.
package com.netease.androidcrashhandler;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    public Map<String, String> getDeviceInfo() {
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        info.put("cpu_abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        info.put("cpu_count", String.valueOf(Runtime.getRuntime().availableProcessors()));
        return info;
    }

    public String getDeviceInfoStr(Context context) {
        Map<String, String> info = getDeviceInfo();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        info.put("dpi", String.valueOf(metrics.densityDpi));
        return new JSONObject(info).toString();
    }
}
