/*
 * The game's app id and key, which NSdk.init adds to the channel's params as appId and appKey.
 */
package com.tordetix.nsdk.bean;

public class NSAppInfo {
    public String appId;
    public String appKey;
}
