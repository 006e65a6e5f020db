/*
 * Completion result codes, each holding a number: SUCCESS is 0, and PARAM_INVALID through
 * RETURN_GAME are 101 to 103.
 */
package com.netease.mpay.ps.codescanner;

public enum CodeScannerRetCode {
    SUCCESS(0), PARAM_INVALID(101), UID_MISMATCH(102), RETURN_GAME(103);
    CodeScannerRetCode(int value) {
        code = value;
    }
    private int code;
}
