/*
 * Fills the cancel call with the scanned code and then the token.
 */
package com.netease.mpay.ps.codescanner.protocol.model;

public class CancelRequest extends ApiRequest {
    public CancelRequest(String scanCode, String token) {
        super("/api/qrcode/cancel");
        params.put("code", scanCode);
        params.put("token", token);
    }
}
