// Stand-in for the video engine core (not rebuilt here): probing, snapshots, output sizing and export.
package com.alvaza.internal.editor;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvaza.internal.editor.modal.AudioConfiguration;
import com.alvaza.internal.editor.modal.TimelineItem;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.models.Scene;

import java.util.List;

public class EnhanceVideoEditor extends VideoEditor {
    public static class FrameSize {
        public int width, height;
    }

    public static class SizeInfo extends FrameSize {
        public SizeInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface SaveListener {
        void onStart(EnhanceVideoEditor editor);

        void onProgress(EnhanceVideoEditor editor, int current, int total);

        void onEnd(EnhanceVideoEditor editor, int result);
    }

    public interface SeekCompleteListener {
        void onSeekComplete(EnhanceVideoEditor editor, int ms);
    }

    public interface InfoListener {
        boolean onInfo(EnhanceVideoEditor editor, int what, int extra, Object more);
    }

    private final Context context;

    public EnhanceVideoEditor(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void reset() {
    }

    public void release() {
    }

    public void cancel() {
    }

    public void setAudioNsLevel(int level) {
    }

    public void setCombinationMode(boolean combination) {
    }

    public void setMaxSize(int maxSize) {
    }

    public void setupSnapshot(boolean enable, float aspectRatio, boolean a, boolean b, boolean c, int maskColor) {
    }

    public boolean getSnapshot(int ms, Bitmap dest, boolean async) {
        return false;
    }

    public int export(String out, String videoDescription, VideoConfiguration video, AudioConfiguration audio,
                      boolean flag, SaveListener listener) {
        return -1;
    }

    public static boolean getVideoSnapshot(String path, Bitmap dest, int ms, boolean async) {
        return false;
    }

    public static boolean isAllKeyFrame(String path) {
        return false;
    }

    public static float calculateOutSize(List<Scene> scenes, SizeInfo inOut, float aspectRatio, int maxSize,
                                         boolean evenAligned, boolean hwEncoder) {
        return 0;
    }

    public static TimelineItem createItem(Context context, String path) {
        return null;
    }

    public static TimelineItem createTimelineItem(Context context, String path) {
        return createItem(context, path);
    }

    public static int getMediaInfo(String path, VideoConfiguration video, AudioConfiguration audio, String[] desc,
                                   boolean withAudio) {
        return -1;
    }
}
