// Plain stand-in for the QuickSDK channel SDK (com.quicksdk), a sign-in and billing service that
// is not rebuilt here: only the members QuickNSdk and QuickApplication call.
// Function 107 switches the account: the user is logged out, and QuickNSdk logs in again.
package com.quicksdk;

import android.app.Activity;

public class Extend {
    private static final Extend instance = new Extend();
    /** The channel's type and whether it offers function 107; a run sets them. */
    public int channelType = 0;
    public boolean offersFunction107 = false;

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        return channelType;
    }

    public boolean isFunctionSupported(int function) {
        return function == 107 && offersFunction107;
    }

    public void callFunction(Activity act, int function) {
        if (isFunctionSupported(function)) {
            QuickSDK.getInstance().logoutNotifier.onSuccess();
        }
    }
}
