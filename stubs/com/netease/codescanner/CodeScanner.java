// Stand-in for the camera scanner library (com.netease.codescanner): the camera is the device's
// android.hardware.Camera preview, and decoding is handed to com.google.zxing:core.
// resume opens the camera and takes its preview frames; each frame is decoded by zxing until a
// code is found, then decoding waits for resumeDecode. A camera that cannot be opened (no camera,
// no CAMERA permission) ends in onFatalError.
package com.netease.codescanner;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.netease.codescanner.camera.CameraConfigurationManager;
import com.netease.codescanner.common.Logging;
import com.netease.codescanner.widget.ViewfinderView;

public abstract class CodeScanner {
    public static class DecodeResult {
        /** The decoded code, or null for a frame without one. */
        public final Result rawResult;

        public DecodeResult(Result rawResult) {
            this.rawResult = rawResult;
        }
    }

    private final Activity activity;
    private final SurfaceView preview;
    private final CodeScanConfig config;
    private final MultiFormatReader reader = new MultiFormatReader();
    private CameraConfigurationManager.CalculatePreviewSizeCallback previewSizeCallback;
    private Camera camera;
    private boolean decoding = false;
    private final int[] mask = new int[4];

    public CodeScanner(Activity activity, SurfaceView preview, ViewfinderView viewfinder, CodeScanConfig config) {
        this.activity = activity;
        this.preview = preview;
        this.config = config;
    }

    protected abstract void handleDecodeError(DecodeResult rawResults);

    public abstract void handleDecodeSuccess(DecodeResult rawResults);

    public abstract void onFatalError();

    protected abstract void onInitialized();

    public void setFindPreviewSizeCallback(CameraConfigurationManager.CalculatePreviewSizeCallback callback) {
        previewSizeCallback = callback;
    }

    /** Margins of the frame on the preview; the stand-in decodes the whole frame. */
    public void setPreviewMask(int left, int top, int right, int bottom) {
        mask[0] = left;
        mask[1] = top;
        mask[2] = right;
        mask[3] = bottom;
    }

    public int[] getPreviewMask() {
        return mask.clone();
    }

    public void resume() {
        if (camera != null) {
            return;
        }
        try {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("no CAMERA permission");
            }
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            if (previewSizeCallback != null && parameters.getSupportedPreviewSizes() != null) {
                Point screen = new Point(preview.getWidth(), preview.getHeight());
                Point size = previewSizeCallback.calculatePreviewSize(parameters.getSupportedPreviewSizes(), screen);
                if (size != null) {
                    parameters.setPreviewSize(size.x, size.y);
                    camera.setParameters(parameters);
                }
            }
            camera.setPreviewDisplay(preview.getHolder());
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    decode(data, cam);
                }
            });
            camera.startPreview();
        } catch (Exception e) {
            Logging.logStackTrace(e);
            release();
            onFatalError();
            return;
        }
        decoding = true;
        onInitialized();
    }

    public void pause() {
        decoding = false;
        release();
    }

    private void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void resumeDecode() {
        decoding = camera != null;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private void decode(byte[] data, Camera cam) {
        if (!decoding || data == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            result = null;
        } finally {
            reader.reset();
        }
        if (result != null) {
            decoding = false;
            handleDecodeSuccess(new DecodeResult(result));
        } else if (config.decode_generateErrorPreview) {
            handleDecodeError(new DecodeResult(null));
        }
    }
}
