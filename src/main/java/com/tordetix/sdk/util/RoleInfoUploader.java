/*
 * Builds a JSON body from a role plus the stored session id and posts it to the server's /role
 * path on a new background thread, so callers never block. describe gives a readable multi-line
 * summary of the same role for display.
 */
package com.tordetix.sdk.util;

import android.content.Context;

import com.tordetix.sdk.SdkConstants;
import com.tordetix.sdk.bean.YhRoleInfo;
import com.tordetix.sdk.core.NetworkUtils;

import org.json.JSONObject;

/** Sends the game's role to the SDK's server. */
public class RoleInfoUploader {
	private static final RoleInfoUploader instance = new RoleInfoUploader();

	public static RoleInfoUploader getInstance() {
		return instance;
	}

	public static String describe(YhRoleInfo role) {
		// A field left null prints as the text null.
		return "角色: " + role.roleName + " (" + role.roleId + ")\n等级: " + role.roleLevel
				+ "\n区服: " + role.zoneName + " (" + role.zoneId + ")";
	}

	public void upload(Context context, final YhRoleInfo role) {
		// Each call starts its own thread, so two quick uploads may reach the server in either
		// order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null field leaves its key out of the body, because put with a null value
					// removes the key.
					JSONObject body = new JSONObject().put("sid", SdkConstants.deviceInfo.sid).put("dataType", role.dataType)
							.put("uid", role.uid).put("roleId", role.roleId).put("roleName", role.roleName)
							.put("roleLevel", role.roleLevel).put("zoneId", role.zoneId).put("zoneName", role.zoneName);
					NetworkUtils.post("/role", body);
				} catch (Exception e) {
					// Any failure, including an unset server, is only logged; nothing reaches the
					// caller and nothing retries.
					SdkLogger.getInstance().log("role upload failed: " + e);
				}
			}
		}).start();
	}
}
