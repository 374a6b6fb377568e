package com.alvaza.base.lib.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {
    /** Writes the bitmap as PNG when the path ends in ".png", else as JPEG at the given quality. */
    public static void saveBitmapToFile(Bitmap bitmap, int quality, String path) throws IOException {
        FileUtils.buildFile(new java.io.File(path), false);
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("compress failed: " + path);
            }
        }
    }
}
