// Stand-in for the video engine core (not rebuilt here): the preview player, a clock over the added models.
package com.alvaza.internal.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;

public class EnhancePlaybackView extends SurfaceView {
    public interface PlaybackListener {
        void onPrepared(EnhancePlaybackView view);

        boolean onError(EnhancePlaybackView view, int what, int extra);

        void onCompletion(EnhancePlaybackView view);

        void onCurrentPosition(EnhancePlaybackView view, int ms);
    }

    private final EnhanceVideoEditor editor;

    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editor = new EnhanceVideoEditor(context);
    }

    public EnhanceVideoEditor getEditor() {
        return editor;
    }

    public void addDataSource(M model) {
        editor.addModel(model);
    }

    public boolean insertDataSource(M model, M after, boolean update) {
        editor.insertModel(model, after);
        return true;
    }

    public boolean removeDataSource(M model, boolean update) {
        return editor.removeModel(model);
    }

    public void addGroup(MGroup group, CustomDrawM drawer, boolean a, boolean update) {
        editor.addModel(group);
    }

    public void removeGroup(MGroup group, boolean update) {
        editor.removeModel(group);
    }

    public void applyAudioObject(AudioObject audio, boolean update) {
    }

    public void cleanUp() {
    }

    public void reset() {
    }

    public void refresh() {
    }

    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void seekTo(int ms, int option) {
    }

    public boolean isPlaying() {
        return false;
    }

    public int getDuration() {
        return editor.getDuration();
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getFrameRate() {
        return 30;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void setPreviewAspectRatio(float ratio) {
    }

    public void setPreviewMaxWH(int max) {
    }

    public void setDownByAspectRatio(boolean down) {
    }

    public void setFitMode(int mode) {
    }

    public void setPreviewFrameRate(int fps) {
    }

    public void setAutoRepeat(boolean repeat) {
    }

    public void setReleaseOnPause(boolean release) {
    }

    public boolean isReleaseOnPause() {
        return false;
    }

    public void setRequestAudioFocus(boolean request) {
    }

    public void setSWDecoderSize(int size) {
    }

    public boolean setAudioNsLevel(int level) {
        return false;
    }

    public int getAudioNsLevel() {
        return 0;
    }

    public int registerCustomFilter(Object filter) {
        return 0;
    }

    public void setPlaybackListener(PlaybackListener listener) {
    }

    public void setInfoListener(EnhanceVideoEditor.InfoListener listener) {
    }

    public void setSeekCompleteListener(EnhanceVideoEditor.SeekCompleteListener listener) {
    }
}
