/*
 * Sends a report request for a scanned code on a new background thread, with no callback and no
 * progress UI. The constructor captures the code, token, session and scan type once. Each call to
 * send therefore starts another thread and sends another identical report.
 */
package com.netease.mpay.ps.codescanner.task;

import android.content.Context;

import com.netease.codescanner.common.Logging;
import com.netease.mpay.ps.codescanner.protocol.ScanApiClient;
import com.netease.mpay.ps.codescanner.protocol.ScanProtocolException;
import com.netease.mpay.ps.codescanner.protocol.model.ReportRequest;

/**
 * 在后台线程发送请求，失败时仅记录日志
 */
public class ScanReporter {

    private Context context;
    private String sessionId;
    private String scanCode;
    private String token;
    private int scanType;

    public ScanReporter(Context context, String sessionId, String scanCode, String token, int scanType) {
        this.context = context;
        this.sessionId = sessionId;
        this.scanCode = scanCode;
        this.token = token;
        this.scanType = scanType;
    }

    public void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ScanApiClient apiClient = new ScanApiClient(context, sessionId);
                // A ScanProtocolException is only logged, so the caller never learns whether the
                // report arrived. Other exceptions are not caught.
                try {
                    ReportRequest request = new ReportRequest(scanCode, token, scanType);
                    apiClient.send(request);
                } catch (ScanProtocolException e) {
                    Logging.logStackTrace(e);
                }
            }
        }).start();
    }
}
