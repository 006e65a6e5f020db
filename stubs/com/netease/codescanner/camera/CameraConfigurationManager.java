// Stand-in for the camera scanner library (com.netease.codescanner): the camera is the device's
// android.hardware.Camera preview, and decoding is handed to com.google.zxing:core.
package com.netease.codescanner.camera;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

public class CameraConfigurationManager {
    /** Chooses the preview size among the camera's; null leaves the camera's own. */
    public interface CalculatePreviewSizeCallback {
        Point calculatePreviewSize(List<Camera.Size> previewSizes, Point screenResolution);
    }
}
