/*
 * Checked exception NSdk throws when the channel cannot be loaded, its params cannot be read, or a
 * call needing the channel comes before init.
 */
package com.tordetix.nsdk.exception;

public class NSdkException extends Exception {
    public NSdkException(String message) {
        super(message);
    }

    public NSdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
