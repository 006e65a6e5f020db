/*
 * The game's order for NSdk.pay. BaseNSdk passes the whole object to the channel's startPay, with
 * privateField as ext and productDesc as desc.
 */
package com.tordetix.nsdk.bean;

public class NSPayInfo {
    public String gameName;
    public String productId;
    public String productName;
    public String productDesc;
    /** In cents. */
    public int price;
    public int ratio;
    public int buyNum;
    public int coinNum;
    public String uid;
    public String roleId;
    public String roleName;
    public int roleLevel;
    public int serverId;
    public String serverName;
    /** The game's order id. */
    public String privateField;
}
