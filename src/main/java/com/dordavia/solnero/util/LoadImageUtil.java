/*
 * Image loading through Glide, plus a file-extension test that tells video paths apart.
 */
package com.dordavia.solnero.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.Locale;

public class LoadImageUtil {
    private static final String[] VIDEO_EXT = {".mp4", ".3gp", ".mov", ".mkv", ".avi", ".webm", ".m4v"};

    /** Loads url (or a local path, video frames included) with a placeholder, rounded when round. */
    public static void loadImage(ImageView view, String url, int placeholderRes, boolean round) {
        RequestOptions options = new RequestOptions().placeholder(placeholderRes).error(placeholderRes);
        if (round) {
            // A 9 dp corner radius converted to pixels and kept at least 1, so density 3 gives 27
            // px. CenterCrop runs first, so the corners are rounded on the cropped image.
            int radius = (int) (9 * view.getResources().getDisplayMetrics().density);
            options = options.transforms(new CenterCrop(), new RoundedCorners(Math.max(1, radius)));
        }
        Glide.with(view.getContext()).load(url).apply(options).into(view);
    }

    public static boolean isVideo(String path) {
        if (path == null) return false;
        // Lower-cased with a fixed locale, so "CLIP.MP4" matches. Only the ending is checked, not
        // the file content.
        String p = path.toLowerCase(Locale.ROOT);
        for (String ext : VIDEO_EXT) {
            if (p.endsWith(ext)) return true;
        }
        return false;
    }
}
