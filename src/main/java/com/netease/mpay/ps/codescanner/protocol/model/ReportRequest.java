/*
 * Reports a scan with its code, token and scan type. The type is sent as decimal text, so 2
 * becomes "2".
 */
package com.netease.mpay.ps.codescanner.protocol.model;

public class ReportRequest extends ApiRequest {
    public ReportRequest(String scanCode, String token, int scanType) {
        super("/api/qrcode/report");
        params.put("code", scanCode);
        params.put("token", token);
        params.put("scan_type", String.valueOf(scanType));
    }
}
