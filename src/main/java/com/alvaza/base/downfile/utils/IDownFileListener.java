package com.alvaza.base.downfile.utils;

/** Download events, delivered on the main thread. */
public interface IDownFileListener {
    void onProgress(long id, int progress);

    void Finished(long id, String filePath);

    /** The download was cancelled or failed; no file is left at the target path. */
    void Canceled(long id);
}
