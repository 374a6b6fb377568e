package com.alvaza.listener;

/** Progress of {@link com.alvaza.VirtualVideo#export}. */
public interface ExportListener {
    void onExportStart();

    /** @return false to cancel the export */
    boolean onExporting(int progress, int max);

    void onExportEnd(int result, int extra, String info);
}
