/*
 * Optional extension a channel exposes through getNSExtComponent to receive the game's role info.
 */
package com.tordetix.nsdk.core;

import android.app.Activity;

import com.tordetix.nsdk.bean.NSRoleInfo;

public interface NSExtComponent {
    void submitLoginGameRole(Activity act, NSRoleInfo data);
}
