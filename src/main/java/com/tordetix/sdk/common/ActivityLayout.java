/*
 * Only two constants, with no fields or methods of their own.
 */
package com.tordetix.sdk.common;

/** The screens of YhSDKActivity, chosen by its "layoutId" extra. */
public enum ActivityLayout {
	ACCOUNT_LOGIN_ACTIVITY, PAY_ACTIVITY
}
