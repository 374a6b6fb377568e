/*
 * Describes how a template is exported: save path, frame rate, bit rate, duration cap, watermark
 * image and placement, and trailer. Values are set through the nested Builder, which writes
 * straight into one instance and returns that instance from get. Only the bit rate can be changed
 * on the built object.
 */
package com.dordavia.manager;

import android.graphics.RectF;
import android.view.Gravity;

/** How a local template export is written: where, frame rate, bit rate, watermark and trailer. */
public class ExportConfiguration {
    /** The host shows its own export progress instead of the editor's. */
    public boolean useCustomExportGuide;
    private String savePath, trailerPath, watermarkPath;
    /**
     * Defaults are 30 frames per second and a watermark anchored bottom-right, with xAdj and yAdj
     * starting at 0.
     */
    private int frameRate = 30, watermarkGravity = Gravity.RIGHT | Gravity.BOTTOM, xAdj, yAdj;
    private float videoDuration;
    private RectF watermarkPosition;
    /**
     * Defaults to 4; setExportVideoBitRate stores any value as given, with no range check.
     */
    private int bitRateMbps = 4;

    public void setExportVideoBitRate(int mbps) {
        bitRateMbps = mbps;
    }

    public int getExportVideoBitRate() { return bitRateMbps; }
    public String getSavePath() { return savePath; }
    public String getTrailerPath() { return trailerPath; }
    public String getWatermarkPath() { return watermarkPath; }
    public RectF getWatermarkPosition() { return watermarkPosition; }
    public int getWatermarkGravity() { return watermarkGravity; }
    public int getXAdj() { return xAdj; }
    public int getYAdj() { return yAdj; }
    public int getVideoFrameRate() { return frameRate; }
    /** Longest export in seconds; 0 means the whole timeline. */
    public float getVideoDuration() { return videoDuration; }

    public static class Builder {
        /**
         * get returns this same instance, so a setter called after get also changes the
         * configuration already handed out.
         */
        private final ExportConfiguration c = new ExportConfiguration();

        public Builder setSavePath(String path) { c.savePath = path; return this; }
        public Builder setVideoFrameRate(int fps) { c.frameRate = fps; return this; }
        public Builder setTrailerPath(String path) { c.trailerPath = path; return this; }
        public Builder setVideoDuration(float seconds) { c.videoDuration = seconds; return this; }
        public Builder setWatermarkPath(String path) { c.watermarkPath = path; return this; }
        public Builder setWatermarkPosition(RectF rect) { c.watermarkPosition = rect; return this; }
        public Builder useCustomExportGuide(boolean custom) { c.useCustomExportGuide = custom; return this; }
        public Builder setWatermarkGravity(int gravity) { c.watermarkGravity = gravity; return this; }
        public Builder setAdj(int x, int y) { c.xAdj = x; c.yAdj = y; return this; }

        public ExportConfiguration get() {
            return c;
        }
    }
}
