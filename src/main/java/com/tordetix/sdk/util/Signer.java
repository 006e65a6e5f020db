/*
 * Hashes bytes into a 32-character lower-case hex string and keeps no state.
 */
package com.tordetix.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Signer {
	/** The MD5 of the sign source, in lower-case hex. */
	public static String sign(byte[] source) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(source)) {
				// %02x treats a Byte as unsigned and pads it to two digits, so -1 gives ff and 10
				// gives 0a.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5; a missing one still surfaces as an unchecked
			// exception.
			throw new IllegalStateException(e);
		}
	}
}
