/*
 * Generic callback NSdk uses to hand the game a result code and a typed result from the channel.
 */
package com.tordetix.nsdk;

public interface NSdkListener<T> {
    void callback(int code, T result);
}
