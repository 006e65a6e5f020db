/*
 * Callback the SDK uses to report a result code with a typed result to the game.
 */
package com.tordetix.sdk;

/**
 * Result codes: init 0 done, 1 no network, 2 failed; login 0 done, 1 cancelled, 2 failed; pay 0
 * paid, 1 unpaid, 2 cancelled; exit 0 exit, 1 stay.
 */
public interface YhCallbackListener<T> {
	void callback(int code, T result);
}
