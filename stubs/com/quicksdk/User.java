// Plain stand-in for the QuickSDK channel SDK (com.quicksdk), a sign-in and billing service that
// is not rebuilt here: only the members QuickNSdk and QuickApplication call.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

public class User {
    private static final User instance = new User();
    /** The user the next login ends with; null ends it with a cancel. A run sets it. */
    public UserInfo nextUser;
    /** When set, the next login fails with this message. */
    public String nextFailure;
    /** The activity the last login was opened on. */
    public Activity loginActivity;
    private GameRoleInfo gameRoleInfo;
    private boolean createRole;

    public static User getInstance() {
        return instance;
    }

    public void login(Activity act) {
        QuickSDK sdk = QuickSDK.getInstance();
        loginActivity = act;
        if (nextFailure != null) {
            sdk.loginNotifier.onFailed(nextFailure, "");
        } else if (nextUser == null) {
            sdk.loginNotifier.onCancel();
        } else {
            sdk.loginNotifier.onSuccess(nextUser);
        }
    }

    public void logout(Activity act) {
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity act, GameRoleInfo info, boolean isCreateRole) {
        gameRoleInfo = info;
        createRole = isCreateRole;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public boolean isCreateRole() {
        return createRole;
    }
}
