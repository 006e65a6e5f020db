/*
 * Only productId is fixed at construction; every other field has a setter and a default. An order
 * built with just a product id reads as count 1, exchange ratio 1, price 0, status 0 and empty
 * strings.
 */
package com.netease.ntunisdk.base;

/**
 * One order of the game: what is bought, and the status the channel reports back (2 paid, 1
 * paying, 3 failed).
 */
public class OrderInfo {
    private final String productId;
    private String productName = "";
    private String orderDesc = "";
    /**
     * A float, so prices carry binary rounding; for example, 0.1f is not exactly 0.1.
     */
    private float productCurrentPrice;
    private int productExchangeRatio = 1;
    private int count = 1;
    private String orderId = "";
    /**
     * 0 is none of the listed statuses, so a fresh order reads as not yet reported by the channel.
     */
    private int orderStatus = 0;
    private String orderErrReason = "";

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() { return productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getOrderDesc() { return orderDesc; }
    public void setOrderDesc(String orderDesc) { this.orderDesc = orderDesc; }
    public float getProductCurrentPrice() { return productCurrentPrice; }
    public void setProductCurrentPrice(float price) { this.productCurrentPrice = price; }
    public int getProductExchangeRatio() { return productExchangeRatio; }
    public void setProductExchangeRatio(int ratio) { this.productExchangeRatio = ratio; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public int getOrderStatus() { return orderStatus; }
    public void setOrderStatus(int orderStatus) { this.orderStatus = orderStatus; }
    public String getOrderErrReason() { return orderErrReason; }
    public void setOrderErrReason(String reason) { this.orderErrReason = reason; }
}
