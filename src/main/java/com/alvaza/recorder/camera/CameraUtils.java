/*
 * Static helpers for the android.hardware.Camera API. They turn screen rotation and camera facing
 * into a display orientation, choose a preview FPS range, pick a preview size from the supported
 * list, apply exposure compensation within the camera's limits, and choose a fixed recording
 * resolution. Both size choosers use the passed Camera.Size as input and output: its width and
 * height are the target and are overwritten in place with the chosen size, falling back to
 * 640x480.
 */
package com.alvaza.recorder.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.alvaza.recorder.CameraSizes;

import java.util.ArrayList;
import java.util.List;

public class CameraUtils {

    public static boolean isSupported(String value, List<String> list) {
        // A null list counts as unsupported rather than throwing.
        return list != null && list.indexOf(value) >= 0;

    }


    public static int getDisplayOrientation(Context activity, int cameraId) {
        // See android.hardware.Camera.setDisplayOrientation for
        // documentation.
        int degrees = getScreenRotationDegrees(activity);
        return computeDisplayOrientation(degrees, cameraId);
    }

    /**
     * The screen rotation relative to camera sensor.
     */
    private static int computeDisplayOrientation(int screenOrientationDegrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: sensor orientation 270 and screen 0 give 270, then 360-270 = 90. Back
            // example: orientation 90 and screen 90 give (90-90+360)%360 = 0, where the +360 keeps
            // the result non-negative.
            result = (info.orientation + screenOrientationDegrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - screenOrientationDegrees + 360) % 360;
        }
        return result;
    }

    public static int getScreenRotationDegrees(Context activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // A rotation value outside the four constants leaves degrees at 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    public static int setPreviewFps(Camera.Parameters parameters, int fps) {
        final List<int[]> supportedFps = parameters.getSupportedPreviewFpsRange();
        // lower starts as the first range's minimum and then follows the minimum of each applied
        // range. A range is applied when its maximum equals fps and its minimum is not above
        // lower, and the last one applied wins. Example for fps 30 with [15,30], [7,30], [30,30]:
        // [15,30] and then [7,30] are set, [30,30] is skipped, and 7..30 remains.
        int lower = -1;
        for (int[] range : supportedFps) {
            if (lower == -1) {
                lower = range[0];
            }
            if (range[0] <= lower && range[1] == fps) {
                lower = range[0];
                parameters.setPreviewFpsRange(range[0], range[1]);
            }
        }
        // fps is returned unchanged even when no range matched and nothing was set.
        return fps;
    }

    public static void chooseDefaultPreviewSize(Camera.Size sizePreview, List<Camera.Size> supportedPreviewSizes) {
        float screenRatio = (float) sizePreview.width / sizePreview.height;
        final int screenWidth = sizePreview.width;
        final int screenHeight = sizePreview.height;
        int more = Math.max(screenWidth, screenHeight);
        int size = supportedPreviewSizes.size();
        List<Camera.Size> ss = new ArrayList<Camera.Size>();
        boolean checked = false;
        for (int i = 0; i < size; i++) {
            Camera.Size tmp = supportedPreviewSizes.get(i);
            float cameraRatio = (float) tmp.width / tmp.height;
            int max = Math.max(tmp.width, tmp.height);
            // Float ratios must match exactly, and the long side must lie between the target's
            // long side and 1280; the last match is written. Example: target 1280x720 with
            // 1920x1080, 1280x720 and 960x540 keeps only 1280x720.
            if (cameraRatio == screenRatio && more <= max && max <= 1280) {
                sizePreview.width = tmp.width;
                sizePreview.height = tmp.height;
                ss.add(tmp);
                checked = true;
            }
        }
        if (checked) {
            int szze = ss.size();
            for (int i = 0; i < szze; i++) {
                Camera.Size tmp = ss.get(i);
                // A candidate whose size matches the target exactly overrides the last-match
                // result.
                if (tmp.width == screenWidth && screenHeight == tmp.height) {
                    sizePreview.width = tmp.width;
                    sizePreview.height = tmp.height;
                }
            }
        }
        if (!checked) {
            for (int i = 0; i < size; i++) {
                Camera.Size tmp = supportedPreviewSizes.get(i);
                float cameraRatio = (float) tmp.width / tmp.height;
                if (tmp.width <= screenWidth && cameraRatio == screenRatio) {
                    // sizePreview still holds the target here, so this fallback only runs when the
                    // target width is 640; it takes the first same-ratio size no wider than the
                    // target.
                    if (sizePreview.width == 640) {
                        sizePreview.width = tmp.width;
                        sizePreview.height = tmp.height;
                        checked = true;
                        break;
                    }
                }
            }
        }
        if (!checked) {//未找到合适尺寸，使用640*480
            sizePreview.width = 640;
            sizePreview.height = 480;
        }
    }

    public static void chooseSizeForOrientation(float videoRatio, int cameraOrientation, Camera.Size sizePreview, List<Camera.Size> supportedPreviewSizes) {
        final int screenWidth = Math.min(sizePreview.width, sizePreview.height);
        final int screenHeight = Math.max(sizePreview.width, sizePreview.height);
        int size = supportedPreviewSizes.size();
        List<Camera.Size> ss = new ArrayList<Camera.Size>();
        boolean checked = false;
        float screenRatio = 16f / 9;
        // When the camera orientation is 90 or 270 and videoRatio is at least 1, videoRatio
        // becomes the screen ratio and 4:3 becomes the preferred video ratio.
        boolean isPortrait = (cameraOrientation % 180) == 0;
        if (!isPortrait && videoRatio >= 1) {
            screenRatio = videoRatio;
            videoRatio = 4f / 3;
        }
        for (int i = 0; i < size; i++) {
            Camera.Size tmp = supportedPreviewSizes.get(i);
            float cameraRatio = (float) tmp.width / tmp.height;
            int max = Math.max(tmp.width, tmp.height);
            // A candidate matches either ratio and needs a long side at least as large as the
            // target's short side.
            if ((cameraRatio == screenRatio || cameraRatio == videoRatio) && screenWidth <= max) {
                sizePreview.width = tmp.width;
                sizePreview.height = tmp.height;
                ss.add(tmp);
                checked = true;
            }
        }
        if (checked) {
            int z = 0;
            for (; z < ss.size(); z++) {
                Camera.Size tmp = ss.get(z);
                float cameraRatio = (float) tmp.width / tmp.height;
                int max = Math.max(tmp.width, tmp.height);
                // The first preference is the first candidate with videoRatio whose long side fits
                // within the target's long side. Example: orientation 90, videoRatio 16/9, target
                // 720x1280, sizes 1280x720, 640x480, 960x720. 640x480 fails the first filter, and
                // 960x720 is returned.
                if (cameraRatio == videoRatio && max <= screenHeight) {
                    sizePreview.width = tmp.width;
                    sizePreview.height = tmp.height;
                    return;
                }
            }
            for (z = 0; z < ss.size(); z++) {
                Camera.Size tmp = ss.get(z);
                float cameraRatio = (float) tmp.width / tmp.height;
                int max = Math.max(tmp.width, tmp.height);
                // The second preference is a screenRatio candidate whose long side equals the
                // target's long side; otherwise the last candidate from the first pass stays.
                if (cameraRatio == screenRatio && max == screenHeight) {
                    sizePreview.width = tmp.width;
                    sizePreview.height = tmp.height;
                    break;
                }
            }
        }
        if (!checked) {
            for (int i = 0; i < size; i++) {
                Camera.Size tmp = supportedPreviewSizes.get(i);
                float cameraRatio = (float) tmp.width / tmp.height;
                if (tmp.width <= screenHeight && cameraRatio == screenRatio) {
                    if (sizePreview.width == 640) {
                        sizePreview.width = tmp.width;
                        sizePreview.height = tmp.height;
                        checked = true;
                        break;
                    }
                }
            }
        }
        if (!checked) {//未找到合适尺寸，使用640*480
            sizePreview.width = 640;
            sizePreview.height = 480;
        }
    }

    /**
     * Parameters are written only when value is within the camera's min..max range. A null camera,
     * null parameters or an out-of-range value return false with nothing changed.
     */
    public static boolean setExposureCompensation(Camera camera, int value) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (params != null) {
                int min = params.getMinExposureCompensation();
                int max = params.getMaxExposureCompensation();
                if (min <= value && value <= max) {
                    params.setExposureCompensation(value);
                    camera.setParameters(params);
                    return true;
                }
            }
        }
        return false;
    }


    public static CameraSizes.Resolution getResolution(Camera camera, List<Camera.Size> list) {
        int size = list.size();
        // The result starts at 640x480; if the list contains 640x360, only the height changes,
        // giving 640x360.
        CameraSizes.Resolution resolution = new CameraSizes.Resolution(640, 480);
        for (int i = 0; i < size; i++) {
            Camera.Size candidate = list.get(i);
            if (candidate.width == 640 && candidate.height == 360) {
                resolution.height = candidate.height;
                break;
            }
        }
        return resolution;
    }
}
