/*
 * File helpers: an existence check, creation of a file or directory together with its parents, and
 * a byte copy that runs either on the calling thread or on the shared pool. The copy reports byte
 * progress to an IExport2 listener, which can stop it.
 */
package com.alvaza.base.lib.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    /** Copy progress. */
    public interface IExport2 {
        /** @return true to stop the copy */
        boolean onProgress(int progress, int max);

        void onError();
    }

    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Creates the directory, or the file with its parent directories, and returns it. */
    public static File buildFile(File file, boolean isDir) throws IOException {
        if (isDir) {
            file.mkdirs();
        } else if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            file.createNewFile();
        }
        return file;
    }

    /** Copies on a background thread; progress is in bytes and ends with (length, length). */
    public static void AsyncCopyFile(final File src, final File dst, final IExport2 listener) {
        // Runs on the shared cached pool, so listener callbacks arrive on that pool thread.
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                syncCopyFile(src, dst, listener);
            }
        });
    }

    /** @return true when the whole file was copied */
    public static boolean syncCopyFile(File src, File dst, IExport2 listener) {
        int total = (int) src.length();
        try (InputStream in = new FileInputStream(src)) {
            buildFile(dst, false);
            try (OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[8192];
                int n, done = 0;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    // Intermediate reports stop short of the total. A listener returning true ends
                    // the copy with false, leaves a partial destination and skips onError.
                    if (done < total && listener != null && listener.onProgress(done, total)) {
                        return false;
                    }
                }
            }
        } catch (IOException e) {
            // Any IO error, including a missing source, reports onError and returns false.
            if (listener != null) {
                listener.onError();
            }
            return false;
        }
        if (listener != null) {
            // The final report comes after both streams are closed, and its return value is
            // ignored.
            listener.onProgress(total, total);
        }
        return true;
    }
}
