/*
 * A checked exception that carries only a message and no cause.
 */
package com.tordetix.sdk.exception;

public class YhSDKException extends Exception {
	public YhSDKException(String message) {
		super(message);
	}
}
