/*
 * markShown sets a boolean flag in a saved-instance Bundle and isMarkedShown reads it back, so a
 * recreated activity can tell whether the flag was set before. tryInitScanner initialises
 * ResourceHelper and reports whether state was restored.
 */
package com.netease.mpay.ps.codescanner.util;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.ps.codescanner.widget.ResourceHelper;

/**
 * 扫一扫帮助类，扫一扫使用
 *
 */
public class ScannerHelper {

    /**
     * The Bundle must be non-null, and the key written here is the one that isMarkedShown reads.
     */
    public static void markShown(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("consts0",true);
    }

    /***
     * 尝试加载自定义UI资源文件
     *
     * @return savedInstanceState 是否不为 null，与资源文件是否加载成功无关
     */
    public static boolean tryInitScanner(Activity activity, Bundle savedInstanceState) {
        boolean restored = savedInstanceState != null;
        // A NoClassDefFoundError from resource init is caught and passed to DebugLog, so the
        // caller still gets the restored flag.
        try {
            ResourceHelper.init(activity);
        } catch (NoClassDefFoundError e) {
            DebugLog.logThrowable(e);
        }
        return restored;
    }

    public static boolean isMarkedShown(Bundle savedInstanceState) {
        if(savedInstanceState == null || !savedInstanceState.getBoolean("consts0",false))
            return false;
        return true;
    }
}
