/*
 * Carries a user-facing message that is also passed to Exception, so getErrorMessage and
 * getMessage return the same text.
 */
package com.netease.mpay.ps.codescanner.protocol;

public class ScanProtocolException extends Exception {
    private final String errorMessage;

    public ScanProtocolException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
