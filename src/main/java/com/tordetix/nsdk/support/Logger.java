/*
 * Lazily created singleton that writes SDK messages to the Android log under the tag NSdk. It
 * filters by the level and debug flag read from Constants when it is first built, and passes
 * param|function messages on to FunctionRecorder.
 */
package com.tordetix.nsdk.support;

import android.util.Log;

import com.tordetix.nsdk.Constants;

public final class Logger {

    private static Logger instance = null;

    private boolean debugEnabled = false;
    private int logLevel = Constants.getLogLevel();

    private Logger() {
        debugEnabled = Constants.isDebugEnabled();
    }

    public static Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void debug(String message) {
        // Debug needs both the flag and level 0, info passes at level 0 or 1, and warn and error
        // always log.
        if (debugEnabled && logLevel <= 0) {
            Log.d( "NSdk", message);
        }
    }

    public void info(String message) {
        info(message, null);
    }

    public void info(String message, Throwable th) {
        if (logLevel <= 1) {
            Log.i("NSdk", message, th);
        }
    }

    public void infoAndRecord(String message) {
        // For example, "abc|login" records function login with param abc, while messages that
        // split into more than two parts are only logged. Lifecycle messages containing a pipe are
        // not logged at all.
        if (message.contains("|")){
            String[] params=message.split("\\|");
            if (params.length==2){
                FunctionRecorder.recordFunction(params[0],params[1]);
            }
            if (message.contains("Activity生命周期")){
                return;
            }
        }
        if (logLevel <= 1) {
            Log.i("NSdk", message);
        }
    }

    public void warn(String message, Throwable th) {
        Log.w("NSdk", message, th);
    }

    public void warn(String message) {
        Log.w("NSdk", message);
    }

    public void error(String message, Throwable th) {
        Log.e("NSdk", message, th);
        if (!debugEnabled) {
        }
    }

    public void error(String message) {
        Log.e("NSdk", message);
    }

}
