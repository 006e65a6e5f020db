/*
 * Single static check of an RSA signature over SHA-1, using the platform's security providers.
 */
package com.netease.ntunisdk.base.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class Crypto {
    /**
     * Checks a SHA1withRSA signature (Base64) of data against an X.509 public key (Base64); any
     * malformed input gives false.
     */
    public static boolean rsaVerify(byte[] data, String base64Signature, String base64PublicKey) {
        try {
            // X509EncodedKeySpec expects the DER SubjectPublicKeyInfo form, so a bare PKCS#1 key
            // fails here and the method returns false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(data);
            return signature.verify(Base64.decode(base64Signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Bad Base64, key or algorithm errors all end here.
            return false;
        }
    }
}
