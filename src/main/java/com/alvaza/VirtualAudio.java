/*
 * Turns Music settings into engine audio tracks and scans WAV files for beats. addMusicTo probes
 * the file length and clamps the source range to it. It then appends one AudioObject per timeline
 * pass to the caller's tracks list, records the first one on the Music, and adds the Music to
 * musics. queryCadenceTime copies the music list and works on a pool thread: findBeats parses RIFF
 * chunks into 20 ms loudness windows, pickBeats turns local peaks into timeline seconds, and the
 * callback receives the beats.
 */
package com.alvaza;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioConfiguration;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.utils.MiscUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Turns {@link Music} into engine audio tracks, and finds the beats of music. */
public final class VirtualAudio {
    /** Beat times (s, on the timeline) of the music; empty when none could be read. */
    public interface CadenceTimeCallback {
        /**
         * Called on the pool thread that ran the scan, not on the caller's thread.
         */
        void onCadenceTime(List<Float> beats);
    }

    /**
     * Probes the music file and adds one audio track for its source range at its timeline range;
     * with loop, further passes fill the timeline range (the last one may be shorter).
     */
    public static void addMusicTo(Music music, boolean loop, List<AudioObject> originals, List<AudioObject> tracks,
                                  List<Music> musics, String tag) throws InvalidArgumentException {
        // A null music is treated like a missing path, so it also ends in the not-found exception.
        String path = music == null ? null : music.getPath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            throw new InvalidArgumentException(tag + ": music not found: " + path);
        }
        // The media length in milliseconds; it caps the trim end, and a value of zero or less is
        // rejected below.
        int fileMs = EnhanceVideoEditor.getMediaInfo(path, null, new AudioConfiguration(), new String[1], true);
        int trimStart = MiscUtils.s2ms(music.getTrimStart());
        // A trim end of 0 means the whole file, and a later end is cut to the file length; for
        // example, an 8000 ms file with a trim end of 10 s gives 8000.
        int trimEnd = music.getTrimEnd() > 0 ? Math.min(fileMs, MiscUtils.s2ms(music.getTrimEnd())) : fileMs;
        if (fileMs <= 0 || trimEnd <= trimStart) {
            throw new InvalidArgumentException(tag + ": no audio to play in " + path);
        }
        float speed = music.getSpeed();
        // One pass is the timeline length of the source range at this speed; for example, 10000 ms
        // at speed 2 gives 5000. The floor of 1 keeps the loop below advancing.
        int pass = Math.max(1, (int) ((trimEnd - trimStart) / speed));
        int start = MiscUtils.s2ms(music.getTimelineStart());
        // Without a timeline end after the start, the music takes exactly one pass.
        int end = music.getTimelineEnd() > music.getTimelineStart() ? MiscUtils.s2ms(music.getTimelineEnd()) : start + pass;
        // Cleared so that the first track made below becomes the music's audio object rather than
        // one from an earlier call.
        music.setAudioObject(null);
        // With a timeline of 0..12000, a pass of 5000 and loop set, this makes tracks 0-5000,
        // 5000-10000 and 10000-12000.
        for (int s = start; s < end; s += pass) {
            int e = Math.min(end, s + pass);
            AudioObject ao = new AudioObject(path, fileMs);
            // Every pass restarts at trimStart, and the source length is scaled back by speed; the
            // short last pass of 2000 ms at speed 2 plays 4000 ms of source.
            ao.setTrim(trimStart, trimStart + Math.round((e - s) * speed));
            ao.setTimeline(s, e);
            ao.setSpeed(speed);
            ao.setMixFactor(music.getMixFactor());
            music.applyFilterTo(ao);
            tracks.add(ao);
            if (music.getAudioObject() == null) {
                music.setAudioObject(ao);
            }
            if (!loop) {
                break;
            }
        }
        // The music is added once, however many passes were made.
        musics.add(music);
    }

    /**
     * Finds beats of 16-bit PCM WAV music on a background thread: 20 ms windows whose loudness
     * peaks above mean + minSaliency * (max - mean), at least 200 ms apart.
     */
    public static void queryCadenceTime(final List<Music> musics, final float minSaliency, final CadenceTimeCallback callback) {
        // Copied so that changes to the caller's list after this call do not reach the background
        // scan.
        final List<Music> list = new ArrayList<>(musics);
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                List<Float> beats = new ArrayList<>();
                for (Music m : list) {
                    try {
                        // Saliency is clamped to 0..1, and a file that fails to read is skipped
                        // while the others still contribute.
                        beats.addAll(findBeats(m, Math.max(0, Math.min(1, minSaliency))));
                    } catch (IOException ignored) {
                    }
                }
                // Beats of all musics arrive concatenated in list order, not sorted across musics.
                callback.onCadenceTime(beats);
            }
        });
    }

    /**
     * Returns an empty or partial list rather than failing on non-RIFF files, formats other than
     * 16-bit PCM, or data that comes before fmt. A file cut short returns whatever was found up to
     * that point.
     */
    private static List<Float> findBeats(Music m, float saliency) throws IOException {
        List<Float> beats = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(m.getPath()))) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id))) {
                return beats;
            }
            // Skips the 4-byte RIFF size and the 4-byte form type, which is not checked.
            skip(in, 8);
            int channels = 0, rate = 0, bits = 0;
            while (true) {
                in.readFully(id);
                // WAV fields are little-endian while DataInputStream reads big-endian, hence the
                // byte reversal here and below.
                int size = Integer.reverseBytes(in.readInt());
                if ("fmt ".equals(new String(id))) {
                    int format = Short.reverseBytes(in.readShort());
                    channels = Short.reverseBytes(in.readShort());
                    rate = Integer.reverseBytes(in.readInt());
                    // Skips the byte rate (4 bytes) and block align (2 bytes) to reach bits per
                    // sample.
                    skip(in, 6);
                    bits = Short.reverseBytes(in.readShort());
                    // Skips any fmt bytes beyond the 16 standard ones.
                    skip(in, size - 16);
                    if (format != 1 || bits != 16 || channels < 1) {
                        return beats;
                    }
                } else if ("data".equals(new String(id))) {
                    // rate is still 0 when data comes before fmt, so such files yield no beats.
                    if (rate <= 0) {
                        return beats;
                    }
                    // Samples per channel in 20 ms, for example 882 at 44100 Hz; a window collects
                    // window * channels interleaved samples.
                    int window = rate / 50;
                    List<Float> energy = new ArrayList<>();
                    long sum = 0;
                    int n = 0;
                    try {
                        // The chunk holds size / 2 samples. A truncated chunk stops at end of file
                        // and keeps the windows completed so far, and a final partial window is
                        // dropped.
                        for (int i = 0; i < size / 2; i++) {
                            sum += Math.abs(Short.reverseBytes(in.readShort()));
                            if (++n == window * channels) {
                                // The mean absolute amplitude of the window is its loudness.
                                energy.add(sum / (float) n);
                                sum = 0;
                                n = 0;
                            }
                        }
                    } catch (EOFException ignored) {
                    }
                    pickBeats(energy, saliency, m, beats);
                    return beats;
                } else {
                    skip(in, size);
                }
            }
        } catch (EOFException e) {
            return beats;
        }
    }

    /**
     * Beats are appended to the given list in time order within this one music.
     */
    private static void pickBeats(List<Float> energy, float saliency, Music m, List<Float> beats) {
        float mean = 0, max = 0;
        for (float e : energy) {
            mean += e / energy.size();
            max = Math.max(max, e);
        }
        // With a mean of 100, a max of 500 and saliency 0.5, the threshold is 300; saliency 0
        // accepts any window at or above the mean.
        float threshold = mean + saliency * (max - mean);
        float from = m.getTrimStart(), to = m.getTrimEnd() > 0 ? m.getTrimEnd() : Float.MAX_VALUE;
        float last = -1;
        for (int i = 0; i < energy.size(); i++) {
            // Window i starts i * 20 ms into the source file.
            float e = energy.get(i), t = i * 0.02f;
            // A peak is non-silent, reaches the threshold, is not below the previous window and is
            // strictly above the next, so a flat top counts only at its last window.
            boolean peak = e > 0 && e >= threshold && (i == 0 || e >= energy.get(i - 1))
                    && (i + 1 == energy.size() || e > energy.get(i + 1));
            // Only peaks inside the trimmed source range count, spaced at least 200 ms from the
            // last accepted beat.
            if (peak && t >= from && t < to && (last < 0 || t - last >= 0.2f)) {
                // Maps source time to timeline time; for example, t 3.0 with trimStart 1.0, speed
                // 2 and timeline start 4.0 gives 5.0. Looped passes are not repeated.
                beats.add(m.getTimelineStart() + (t - from) / m.getSpeed());
                last = t;
            }
        }
    }

    /**
     * InputStream.skip may skip fewer bytes than asked, so it loops; no progress is treated as end
     * of file.
     */
    private static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long k = in.skip(n);
            if (k <= 0) {
                throw new EOFException();
            }
            n -= k;
        }
    }
}
