/*
 * Runs a tap-to-focus cycle on an android.hardware.Camera. A touch point in view coordinates is
 * scaled to preview coordinates, then turned into focus and metering rectangles in the camera's
 * -1000..1000 area space. These are applied with a temporarily forced focus mode; the original
 * mode is recorded first and restored in the autofocus callback after the result is reported. Any
 * exception is printed and dropped.
 */
package com.alvaza.recorder.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.alvaza.recorder.api.AutoFocusCallback;

import java.util.ArrayList;
import java.util.List;

public class CameraFocus {

    public static void setFocus(Camera camera, float x, float y, int width, int height, int previewWidth, int previewHeight, final AutoFocusCallback focusCallback) {
        try {
            // Cancelling first stops any autofocus still running, so the new areas and mode apply
            // to the next cycle.
            camera.cancelAutoFocus();
            Camera.Parameters params = camera.getParameters();
            params.setFocusAreas(null);
            if (params.getMaxNumFocusAreas() > 0) {
                // Example: x=540 in a 1080-wide view with a 1920-wide preview gives fx=960, the
                // middle of the preview.
                float fx = x / width * previewWidth;
                float fy = y / height * previewHeight;
                Rect focusRect = calculateFocusRect(fx, fy, previewWidth, previewHeight, 1f);
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                // 800 is the area weight. The metering rectangle below uses multiplier 1.5, making
                // it 300 units wide against 200 for focus.
                focusAreas.add(new Camera.Area(focusRect, 800));
                params.setFocusAreas(focusAreas);
            }
            params.setMeteringAreas(null);
            if (params.getMaxNumMeteringAreas() > 0) {
                float fx = x / width * previewWidth;
                float fy = y / height * previewHeight;
                Rect meteringRect = calculateFocusRect(fx, fy, previewWidth, previewHeight, 1.5f);
                List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                meteringAreas.add(new Camera.Area(new Rect(meteringRect), 800));
                params.setMeteringAreas(meteringAreas);
            }

            // Captured before the mode is forced so the callback can put it back.
            final String focusMode = params.getFocusMode();
            List<String> supportedFocusModes = params.getSupportedFocusModes();

            // The preference order is auto, then fixed, then macro; if none of these is supported
            // the current mode stays.
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }

            camera.setParameters(params);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera focusedCamera) {
                    if (focusCallback != null)
                        focusCallback.onAutoFocus(success);
                    Camera.Parameters restoredParams = focusedCamera.getParameters();
                    restoredParams.setFocusMode(focusMode);
                    focusedCamera.setParameters(restoredParams);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static Rect calculateFocusRect(float x, float y, int width, int height, float areaMultiple) {
        int buffer = (int) (200 * areaMultiple);
        // Example: fx=960 out of 1920 maps to centerX=0, giving left=-100 and right=100.
        int centerX = (int) (x / width * 2000 - 1000);
        int centerY = (int) (y / height * 2000 - 1000);
        // Clamping comes after the offset, so near an edge the square shrinks instead of shifting:
        // centerX=950 gives left=850 and right=1000.
        int left = clamp(centerX - buffer / 2);
        int right = clamp(left + buffer);
        int top = clamp(centerY - buffer / 2);
        int bottom = clamp(top + buffer);
        // x and y axes are swapped to match the camera sensor orientation
        RectF rectF = new RectF(top, left, bottom, right);
        Matrix matrix = new Matrix();
        // The y flip with mapRect swaps extents: centerX=500, centerY=0 gives
        // RectF(-100,400,100,600), mapped to left=-100, top=-600, right=100, bottom=-400.
        matrix.setScale(1, -1);
        matrix.mapRect(rectF);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }


    private static int clamp(int x) {
        if (x > 1000) {
            return 1000;
        }
        if (x < -1000) {
            return -1000;
        }
        return x;
    }
}
