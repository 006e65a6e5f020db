/*
 * Stages NSdk records, starting at Default and moved by the init and login callbacks.
 */
package com.tordetix.nsdk;

public enum SDKState {
    Default, Inited, Logined
}
