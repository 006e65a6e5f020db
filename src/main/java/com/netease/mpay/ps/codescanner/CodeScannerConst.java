/*
 * Shared string keys for pay channel and game id parameters.
 */
package com.netease.mpay.ps.codescanner;

public class CodeScannerConst {
    public static final String PAY_CHANNEL = "pay_channel";
    public static final String JF_GAME_ID = "jf_game_id";
}
