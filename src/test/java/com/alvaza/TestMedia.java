/*
 * Writes small media files into a given folder and returns their absolute paths for the tests. For
 * videos and WAV music it also registers metadata with Robolectric's ShadowMediaMetadataRetriever
 * under that same path, so retriever lookups for the path return the registered values. The caller
 * owns the folder, usually a TemporaryFolder, and each file name should be unique within it.
 */
package com.alvaza;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Real media files for the tests: PNG images, "videos" the retriever knows, PCM WAV music. */
public final class TestMedia {
    /**
     * Fills a bitmap with one colour and saves it as a PNG, so decoded pixels and sizes are exact.
     */
    public static String png(File dir, String name, int width, int height, int color) throws IOException {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** A file registered with the retriever as a video with audio; every frame is one colour. */
    public static String video(File dir, String name, int durationMs, int width, int height, int color)
            throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the file's existence matters here; its metadata and frames come from the
            // registrations below.
            out.write(new byte[1024]);
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        // Metadata values are registered as strings, as the retriever returns them.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        // Frames are a tenth of the video size to keep memory low; every frame is the same bitmap.
        Bitmap frame = Bitmap.createBitmap(width / 10, height / 10, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        // Times are in microseconds, every 100 ms, including the end. A 2000 ms clip gets 21
        // frames. The long multiply keeps long durations from overflowing int.
        for (long us = 0; us <= durationMs * 1000L; us += 100_000) {
            ShadowMediaMetadataRetriever.addFrame(path, us, frame);
        }
        return path;
    }

    /** 16-bit mono PCM at 8 kHz: silence with a 20 ms click every beatMs; registered as audio. */
    public static String wav(File dir, String name, int durationMs, int beatMs) throws IOException {
        File file = new File(dir, name);
        // 8000 samples per second: a 3000 ms file has 24000 samples, which is 48000 data bytes.
        int rate = 8000, samples = rate * durationMs / 1000;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // DataOutputStream writes big-endian, but WAV headers and samples are little-endian,
            // hence each reverseBytes. The RIFF size is the 36 header bytes after it plus the
            // data.
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            // fmt chunk: size 16, format 1 (PCM), 1 channel, then the sample rate, the byte rate
            // (rate × 2), block align 2 and 16 bits.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                // Each sample's millisecond decides whether it is in a click. With beatMs 500,
                // clicks cover 0–19 ms, 500–519 ms and so on, and the alternating ±20000 values
                // give a loud square wave at half the sample rate.
                int ms = i * 1000 / rate;
                boolean click = ms % beatMs < 20;
                out.writeShort(Short.reverseBytes((short) (click ? (i % 2 == 0 ? 20000 : -20000) : 0)));
            }
        }
        String path = file.getAbsolutePath();
        // Only audio keys are registered, so the retriever reports this file as audio with no
        // video.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        return path;
    }
}
