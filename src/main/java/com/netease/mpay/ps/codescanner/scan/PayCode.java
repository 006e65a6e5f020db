/*
 * Only ScanResult.parse builds one, from a pay URI with a non-empty code.
 */
package com.netease.mpay.ps.codescanner.scan;

/** A code that pays or logs in: the server resolves it to an order. */
public class PayCode extends ScanResult {
    public final String code;

    PayCode(String text, String code) {
        super(text);
        this.code = code;
    }
}
