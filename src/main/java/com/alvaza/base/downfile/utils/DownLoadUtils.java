/*
 * Downloads one URL into "<path>.part" on its own thread and then replaces the target file with
 * it. Progress and the final result are posted to the main thread. setConfig must come before
 * DownFile for a resume offset or report throttling to apply. Each running instance sits in a
 * shared set so forceCancelAll can flag it, and a flagged download stops at its next read and ends
 * in Canceled.
 */
package com.alvaza.base.downfile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Downloads one URL to a file on a background thread (HTTP GET, followed redirects). */
public class DownLoadUtils {
    /**
     * Holds instances from DownFile until their thread ends; copy-on-write lets forceCancelAll
     * iterate while threads remove themselves.
     */
    private static final Set<DownLoadUtils> RUNNING = new CopyOnWriteArraySet<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final long id;
    private final String url;
    private final String filePath;
    private long startOffset;
    private int intervalMs;
    private int maxProgress = 100;
    /**
     * Volatile because it is set from the cancelling thread and read on the download thread.
     */
    private volatile boolean cancelled;

    public DownLoadUtils(Context context, long id, String url, String filePath) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
    }

    /**
     * @param startOffset byte position to resume from (0 for a fresh download)
     * @param intervalMs  least time between two progress reports
     * @param maxProgress value reported when the file is complete
     */
    public void setConfig(long startOffset, int intervalMs, int maxProgress) {
        this.startOffset = Math.max(0, startOffset);
        this.intervalMs = Math.max(0, intervalMs);
        this.maxProgress = maxProgress > 0 ? maxProgress : 100;
    }

    public static void forceCancelAll() {
        for (DownLoadUtils d : RUNNING) {
            d.cancelled = true;
        }
    }

    public void DownFile(final IDownFileListener listener) {
        RUNNING.add(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(filePath);
                File part = new File(filePath + ".part");
                boolean ok = false;
                try {
                    // Success needs the download to complete, any old target to be deleted and the
                    // rename to work; failure at any step leaves ok false.
                    ok = download(part, listener) && (!target.exists() || target.delete()) && part.renameTo(target);
                } catch (IOException e) {
                    ok = false;
                } finally {
                    RUNNING.remove(DownLoadUtils.this);
                }
                if (!ok) {
                    // A failed or cancelled part file is removed, so nothing partial stays at
                    // either path.
                    part.delete();
                }
                final boolean done = ok;
                // The result is posted only after removal from RUNNING, so a later forceCancelAll
                // no longer reaches this instance.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            listener.Finished(id, filePath);
                        } else {
                            listener.Canceled(id);
                        }
                    }
                });
            }
        }, "DownLoadUtils-" + id).start();
    }

    private boolean download(File part, final IDownFileListener listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        // Resumes only when the part on disk is exactly startOffset bytes long; otherwise the
        // download starts over.
        boolean resume = startOffset > 0 && part.length() == startOffset;
        if (resume) {
            conn.setRequestProperty("Range", "bytes=" + startOffset + "-");
        }
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return false;
            }
            // A server that ignores Range answers 200 with the whole file, so the part is then
            // rewritten from byte 0.
            resume = resume && code == HttpURLConnection.HTTP_PARTIAL;
            long done = resume ? startOffset : 0;
            long length = conn.getContentLength();
            // Without a content length the total is unknown (-1); otherwise it is the resumed
            // bytes plus the rest, so 4000 resumed plus 6000 sent gives 10000.
            long total = length < 0 ? -1 : length + done;
            File parent = part.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long lastReport = 0;
            int lastProgress = -1;
            // Appends to the part file only when the server confirmed the resume.
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(part, resume)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    // Checked after each read and before writing; a cancelled download returns
                    // false and the part file is deleted by the caller.
                    if (cancelled) {
                        return false;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    long now = SystemClock.uptimeMillis();
                    // Long arithmetic; 2500 of 10000 bytes with maxProgress 100 gives 25, and an
                    // unknown total keeps progress at 0.
                    final int progress = total > 0 ? (int) (done * maxProgress / total) : 0;
                    // Reports only when the value changed and at least intervalMs has passed since
                    // the last report.
                    if (progress != lastProgress && now - lastReport >= intervalMs) {
                        lastReport = now;
                        lastProgress = progress;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(id, progress);
                            }
                        });
                    }
                }
            }
            // With a known length the byte count must match exactly; with an unknown length,
            // reaching end of stream counts as complete.
            return !cancelled && (total < 0 || done == total);
        } finally {
            conn.disconnect();
        }
    }
}
