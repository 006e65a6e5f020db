/*
 * Public fields of one purchase order; startPay rejects it unless cpOrderId, uid, goodsName and
 * gameName are non-empty and price is above zero.
 */
package com.tordetix.sdk;

public class OrderInfo {
	public String	cpOrderId;
	public String	privateField;
	public String	uid;
	public String	productId;
	public int		ratio;
	public int		coinNum;
	public int		price;
	public String	productDesc;
	public String	goodsName;
	public String	giftId;
	public int		buyNum;
	public int		serverId;
	public String	serverName;
	public String	roleId;
	public String	roleName;
	public int		roleLevel;
	public String	gameName;
}
