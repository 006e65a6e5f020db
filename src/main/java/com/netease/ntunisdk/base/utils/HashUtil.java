/*
 * Hashes a whole file in 8 KB chunks with MessageDigest and returns the digest as hex.
 */
package com.netease.ntunisdk.base.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    /**
     * The file's digest in lower-case hex for the named algorithm ("MD5", "SHA1", "SHA-256" ...),
     * or null when the file or the algorithm is missing.
     */
    public static String calculateHash(String type, String path) {
        try {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance(type);
            } catch (NoSuchAlgorithmException e) {
                // Retries with a hyphen after SHA, so SHA1 becomes SHA-1 and SHA256 becomes
                // SHA-256; other names fail again and end in null.
                digest = MessageDigest.getInstance(type.replaceFirst("^SHA(\\d)", "SHA-$1"));
            }
            InputStream in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                digest.update(buffer, 0, n);
            }
            in.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two digits per byte, so MD5 gives 32 characters and SHA-256 gives 64.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
