/*
 * Forces device-specific compatibility settings onto a VideoConfiguration from a static table of
 * device profiles. applyProfiles resets the configuration, then checks every profile. A profile
 * applies only when the SDK level is equal and the manufacturer, model and product match the
 * running device, ignoring case. Each match overwrites the one before, so the last matching
 * profile in the table wins.
 */
package com.alvaza.utils.media;

import android.os.Build;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.VideoConfiguration;

import java.util.ArrayList;

public class DeviceCompatibility {
    private static class DeviceProfile {
        public final int mode;
        public final int limit;
        public final String model;
        public final String manufacturer;
        public final String product;
        public final int sdkVersion;

        public DeviceProfile(int mode, int limit, String manufacturer, String model, String product, int sdkVersion) {
            this.mode = mode;
            this.limit = limit;
            this.model = model;
            this.manufacturer = manufacturer;
            this.product = product;
            this.sdkVersion = sdkVersion;
        }
    }

    private static ArrayList<DeviceProfile> profiles = new ArrayList<>();

    static {
        profiles.add(new DeviceProfile(1, 512, "Xiaomi", "MI 9", "cepheus", 28));
    }

    public static void applyProfiles(VideoConfiguration config) {
        // Without this reset, a device that matches no profile would keep whatever mode and limit
        // an earlier caller set.
        config.setCompatMode(0, 0);
        for (DeviceProfile profile : profiles) {
            if (Build.VERSION.SDK_INT == profile.sdkVersion
                    && TextUtils.equals(profile.manufacturer.toLowerCase(), Build.MANUFACTURER.toLowerCase())
                    && TextUtils.equals(profile.model.toLowerCase(), Build.MODEL.toLowerCase())
                    && TextUtils.equals(profile.product.toLowerCase(), Build.PRODUCT.toLowerCase())
            ) {
                config.setCompatMode(profile.mode, profile.limit);
            }
        }
    }
}
