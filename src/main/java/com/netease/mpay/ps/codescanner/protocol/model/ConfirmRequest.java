/*
 * Sends code, token, device_id and game_id, then the game's extra params, which overwrite any of
 * those keys they repeat. A null extra adds nothing.
 */
package com.netease.mpay.ps.codescanner.protocol.model;

import com.netease.mpay.ps.codescanner.common.ScanParams;

public class ConfirmRequest extends ApiRequest {
    public ConfirmRequest(String scanCode, String authToken, String deviceId, String gameId, ScanParams extra) {
        super("/api/qrcode/confirm");
        params.put("code", scanCode);
        params.put("token", authToken);
        params.put("device_id", deviceId);
        params.put("game_id", gameId);
        if (extra != null) {
            params.putAll(extra.getParams());
        }
    }
}
