/*
 * Exercises recorder and camera helpers under Robolectric's shadow camera and display: a recorder
 * config's audio slots and copying, tap-to-focus area mapping with focus-mode restore, display
 * orientation for back and front cameras, preview size choice, and a per-device compatibility
 * profile. Each test builds its own camera or config. The last test changes the static SDK level
 * and restores it in a finally block, so later tests see the real value.
 */
package com.alvaza.recorder.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.recorder.CameraSizes;
import com.alvaza.recorder.camera.CameraFocus;
import com.alvaza.recorder.camera.CameraUtils;
import com.alvaza.utils.media.DeviceCompatibility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecorderCameraTest {
    @Test
    public void recorderConfigKeepsAudioParametersInTheirPlaces() {
        // The setter takes bit rate, sample rate and channel count in that order. getParameters
        // reports sample rate first and 16 bits per sample second, so a swap of any two slots
        // fails this check.
        RecorderConfig config = new RecorderConfig(true).setAudioEncodingParameters(128000, 48000, 2);
        // {sampleRate, bitsPerSample, bitRate, channelCount}
        assertArrayEquals(new int[]{48000, 16, 128000, 2}, config.getAudioConfig().getParameters());
        assertEquals(1280, config.getVideoWidth());

        RecorderConfig copy = new RecorderConfig(false);
        // The copy starts from the other constructor flag. After applyChange its audio slots must
        // equal the source's, and its height is expected to be 720, next to the source's width of
        // 1280.
        copy.applyChange(config);
        assertArrayEquals(config.getAudioConfig().getParameters(), copy.getAudioConfig().getParameters());
        assertEquals(720, copy.getVideoHeight());
    }

    @Test
    public void tapToFocusMeteresAroundTheTouchAndRestoresTheFocusMode() {
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        // Only one focus area and one metering area are allowed, so the helper is expected to set
        // exactly one of each, which get(0) reads.
        shadowOf(params).setMaxNumFocusAreas(1);
        shadowOf(params).setMaxNumMeteringAreas(1);
        // Continuous picture is the mode in force before the tap. The test later checks that it
        // comes back once the autofocus callback fires.
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        camera.setParameters(params);
        final List<Boolean> focused = new ArrayList<>();

        // The top-left corner of a 720x1280 view over a 1280x720 preview.
        CameraFocus.setFocus(camera, 0, 0, 720, 1280, 1280, 720, new AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success) {
                focused.add(success);
            }
        });

        // While autofocus runs, the mode is switched to auto. Camera areas use the -1000..1000
        // grid. A tap at the view's top-left lands in a 200-wide focus square touching the -1000
        // and 1000 edges with weight 800, and in a wider 300-wide square for metering.
        Camera.Parameters applied = camera.getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, applied.getFocusMode());
        assertEquals(new Rect(-1000, 800, -800, 1000), applied.getFocusAreas().get(0).rect);
        assertEquals(800, applied.getFocusAreas().get(0).weight);
        assertEquals(new Rect(-1000, 700, -700, 1000), applied.getMeteringAreas().get(0).rect);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        // Firing the shadow's pending callback must reach the caller's callback exactly once, with
        // true, and must put continuous picture back.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(Arrays.asList(true), focused);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
    }

    @Test
    public void displayOrientationFollowsScreenRotationAndMirrorsTheFrontCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService("window");
        // With the screen at ROTATION_90 the screen degrees are 90. The back sensor at 90 gives 90
        // - 90 = 0, and the front sensor at 270 gives (270 + 90) mod 360 = 0, so both orientations
        // are expected to be 0.
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);

        assertEquals(90, CameraUtils.getScreenRotationDegrees(RuntimeEnvironment.getApplication()));
        assertEquals(0, CameraUtils.getDisplayOrientation(RuntimeEnvironment.getApplication(), 0));
        assertEquals(0, CameraUtils.getDisplayOrientation(RuntimeEnvironment.getApplication(), 1));
    }

    @Test
    public void previewSizeChoiceAndResolution() {
        Camera camera = Camera.open();
        List<Camera.Size> sizes = Arrays.asList(camera.new Size(1920, 1080), camera.new Size(1280, 720),
                camera.new Size(960, 540), camera.new Size(640, 360), camera.new Size(640, 480));
        Camera.Size screen = camera.new Size(960, 540);
        // chooseDefaultPreviewSize writes its pick into the Size it is passed, so the screen
        // object itself is checked afterwards.
        CameraUtils.chooseDefaultPreviewSize(screen, sizes);
        // Same ratio, long side from the screen's up to 1280; the exact match wins.
        assertEquals(960, screen.width);
        assertEquals(540, screen.height);

        Camera.Size square = camera.new Size(1000, 1000);
        // No listed size is square. The expected pick is 640x480, the only 4:3 entry, whose ratio
        // of 1.33 is the closest to 1.
        CameraUtils.chooseDefaultPreviewSize(square, sizes);
        assertEquals(640, square.width);
        assertEquals(480, square.height);

        // For the same list, getResolution is expected to give 640x360, the smallest 16:9 entry.
        CameraSizes.Resolution resolution = CameraUtils.getResolution(camera, sizes);
        assertEquals(640, resolution.width);
        assertEquals(360, resolution.height);
        // A null list of supported values counts as unsupported.
        assertFalse(CameraUtils.isSupported("torch", null));
    }

    @Test
    public void deviceProfileAppliesOnlyToTheListedDevice() {
        VideoConfiguration config = new VideoConfiguration();
        int sdk = Build.VERSION.SDK_INT;
        // Manufacturer, model and product stay set for the rest of the test. Only the SDK level
        // changes between the two applyProfiles calls.
        ShadowBuild.setManufacturer("XIAOMI");
        ShadowBuild.setModel("MI 9");
        ShadowBuild.setProduct("cepheus");
        try {
            // SDK_INT is a static final field, so it is set by reflection. At level 28 the profile
            // is expected to set compat mode 1 with limit 512.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
            DeviceCompatibility.applyProfiles(config);
            assertEquals(1, config.getCompatMode());
            assertEquals(512, config.getCompatLimit());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // At the restored SDK level the same device is not expected to match. The earlier 1 and
        // 512 on the reused config must drop back to 0, so a non-match resets the values rather
        // than keeping them.
        DeviceCompatibility.applyProfiles(config);
        assertEquals(0, config.getCompatMode());
        assertEquals(0, config.getCompatLimit());
    }
}
