/*
 * Release or debug setting held in SdkConstants.mode, release by default.
 */
package com.tordetix.sdk;

public enum Mode {
	release, debug
}
