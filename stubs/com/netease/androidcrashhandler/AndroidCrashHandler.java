// Replacement of the crash reporter library (com.netease.androidcrashhandler): an uncaught
// exception gets an identity, the game's callback runs, and the report with the stack trace is
// posted before the previous handler takes over.
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class AndroidCrashHandler {
    private static final AndroidCrashHandler instance = new AndroidCrashHandler();
    private final MyNetworkUtils networkUtils = new MyNetworkUtils();
    private MyCrashCallBack callBack;
    private String crashIdentity;

    public static AndroidCrashHandler getInstance() {
        return instance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        this.callBack = callBack;
    }

    public String getCrashIdentity() {
        return crashIdentity;
    }

    public void setEngineVersion(String version) {
        networkUtils.getDefaultPostEntity().setParam("engine_version", version);
    }

    public void setResVersion(String version) {
        networkUtils.getDefaultPostEntity().setParam("res_version", version);
    }

    public void startCrashHandle(Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        networkUtils.getDefaultPostEntity().setParam("package", context.getPackageName());
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable error) {
                handleCrash(error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    void handleCrash(Throwable error) {
        crashIdentity = UUID.randomUUID().toString();
        try {
            if (callBack != null) {
                callBack.crashCallBack();
            }
        } catch (Throwable t) {
            Log.w("AndroidCrashHandler", "crash callback failed: " + t);
        }
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        MyPostEntity report = new MyPostEntity(networkUtils.getDefaultPostEntity());
        report.setParam("identify", crashIdentity);
        report.setParam("error_type", "CRASH");
        report.setFile(trace.toString(), crashIdentity + ".dmp", "text/plain");
        networkUtils.postNow(report);
    }
}
