/*
 * Builds the per-language header data for the protocol dialog. When the static language code is
 * set, it formats an asset file name and a drawable name from it. The title and button labels come
 * from a JSON asset and go into a GlobalInfo, along with the logo's resource id. With no language
 * set it returns null. It also chooses the default protocol text file name, with a fixed fallback
 * name when the language is blank.
 */
package com.netease.ntunisdk.base.protocol.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * @Description 协议内的全局信息，如标题文字、logo图片
 */
public class ProtocolGlobalManager {

    private final static String TAG = "UniSDK ProtocolGlobalManager";

    public static final String LOGO_TEMPLATE    = "unisdk_protocol_logo_%s";
    public static final String STRINGS_TEMPLATE = "protocol/string.%s.txt"; // 标题，确认按钮
    public static final String DEFAULT_HTML_TEMPLATE = "protocol/" + "default.%s.html"; // 默认的协议文本

    /**
     * Shared static state read by both methods. It must be assigned before either method is
     * called, or the fallbacks apply.
     */
    public static String sLanguage; // 语言

    public static String getDefaultProtocolTextFileName() {

        // Whitespace-only also counts as blank here, while initGlobalInfo rejects only null or
        // empty.
        if (sLanguage == null || TextUtils.isEmpty(sLanguage.trim())) {
            return "unisdk_protocol_default_txt";
        }

        return String.format(DEFAULT_HTML_TEMPLATE, sLanguage);
    }

    public static GlobalInfo initGlobalInfo(Context context) {

        GlobalInfo globalInfo = null;

        if (!TextUtils.isEmpty(sLanguage)) {

            globalInfo = new GlobalInfo();

            // read strings
            {
                String stringsFileName = String.format(STRINGS_TEMPLATE, sLanguage);
                readStrings(globalInfo, context, stringsFileName);
            }

            // read logo res id
            {
                String logoIdName = String.format(LOGO_TEMPLATE, sLanguage);
                // getIdentifier returns 0 when no drawable has that name, and the dialog then
                // leaves its default logo in place.
                int logoId = context.getResources().getIdentifier(logoIdName, "drawable", context.getPackageName());
                globalInfo.mLogoResId = logoId;
            }
        }

        return globalInfo;
    }

    private static void readStrings(GlobalInfo globalInfo, Context context, String fileName) {

        try {
            InputStream inputStream = context.getAssets().open(fileName, AssetManager.ACCESS_BUFFER);
            int size = inputStream.available();
            // An empty asset is only logged, so all four labels stay unset.
            if (size == 0) {
                UniSdkUtils.e(TAG, fileName + " is empty");
                inputStream.close();
            } else {

                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();

                String jsonString = new String(buffer, "UTF-8");

                JSONObject strings = new JSONObject(jsonString);
                // optString yields an empty string for a missing key, and the dialog skips empty
                // labels.
                globalInfo.title = strings.optString("title");
                globalInfo.confirm = strings.optString("confirm");
                globalInfo.accept = strings.optString("accept");
                globalInfo.reject = strings.optString("reject");
            }
        } catch (Exception e) {
            // A missing asset or bad JSON is only logged, and the partly filled GlobalInfo is
            // still returned.
            UniSdkUtils.e(TAG, fileName + " read exception : " + e.getMessage());
        }
    }
}
