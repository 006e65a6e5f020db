/*
 * Only ScanResult.parse builds one, through the package-private constructor, from a grant URI with
 * a non-empty uid and code.
 */
package com.netease.mpay.ps.codescanner.scan;

/** A code that grants a payment to the account uid. */
public class GrantCode extends ScanResult {
    public final String uid;
    public final String code;

    GrantCode(String text, String uid, String code) {
        super(text);
        this.uid = uid;
        this.code = code;
    }
}
