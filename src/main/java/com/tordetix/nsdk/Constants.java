/*
 * Static log settings with no setter here: a level starting at 1 and a debug flag starting off.
 */
package com.tordetix.nsdk;

public class Constants {
    /** 0 debug, 1 info, 2 warn and error only. */
    private static int logLevel = 1;
    private static boolean debugEnabled = false;

    public static int getLogLevel() {
        return logLevel;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
