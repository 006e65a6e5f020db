/*
 * Sends only the scanned code. On a code-0 answer, parseResponse reads order.id and
 * order.display_name, and any missing key throws JSONException. getOrderInfo stays null until a
 * parse succeeds.
 */
package com.netease.mpay.ps.codescanner.protocol.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanRequest extends ApiRequest {
    private OrderInfo orderInfo;

    public ScanRequest(String code) {
        super("/api/qrcode/scan");
        params.put("code", code);
    }

    @Override
    public void parseResponse(JSONObject answer) throws JSONException {
        JSONObject order = answer.getJSONObject("order");
        orderInfo = new OrderInfo(order.getString("id"), order.getString("display_name"));
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }
}
