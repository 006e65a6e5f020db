/*
 * parse trims the text only to read it as a URI; the stored text is the original, untrimmed and
 * possibly null. The pay host wins as soon as code is non-empty, while grant also needs a
 * non-empty uid. Any other scheme, host or missing value gives a plain ScanResult.
 */
package com.netease.mpay.ps.codescanner.scan;

import android.net.Uri;
import android.text.TextUtils;

/**
 * What a scanned text is: "ps-scan://pay?code=C" is a PayCode, "ps-scan://grant?uid=U&code=C" a
 * GrantCode, and any other text a plain ScanResult.
 */
public class ScanResult {
    public static final String SCHEME = "ps-scan";
    public final String text;

    ScanResult(String text) {
        this.text = text;
    }

    public static ScanResult parse(String text) {
        Uri uri = Uri.parse(text == null ? "" : text.trim());
        if (SCHEME.equals(uri.getScheme()) && uri.isHierarchical()) {
            String code = uri.getQueryParameter("code");
            String uid = uri.getQueryParameter("uid");
            if ("pay".equals(uri.getHost()) && !TextUtils.isEmpty(code)) {
                return new PayCode(text, code);
            }
            if ("grant".equals(uri.getHost()) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(uid)) {
                return new GrantCode(text, uid, code);
            }
        }
        return new ScanResult(text);
    }
}
