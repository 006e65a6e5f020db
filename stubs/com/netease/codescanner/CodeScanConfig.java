// Stand-in for the camera scanner library (com.netease.codescanner): the camera is the device's
// android.hardware.Camera preview, and decoding is handed to com.google.zxing:core.
package com.netease.codescanner;

public class CodeScanConfig {
    /** Whether a frame that does not decode is reported through handleDecodeError. */
    public boolean decode_generateErrorPreview = false;
}
