// Stand-in for the video engine core (not rebuilt here): the preview player. It renders nothing; a clock on
// the main looper runs over the added models (duration = their last timeline end) and reports to listeners.
package com.alvaza.internal.editor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Simulates playback with a clock instead of decoding. start, seekTo and the auto-repeat path call
 * restartClock, and while playing the position is the start position plus the uptime elapsed since
 * then, capped at the editor's duration: a start at 2000 ms read 1500 ms later gives 3500 ms. The
 * tick reposts itself every 1000 / frameRate ms (33 at the default 30) until the duration is
 * reached, then either restarts at 0 with an info callback or stops and reports completion. Model
 * changes go to the shared editor, and refresh reposts a single prepare task that reports
 * onPrepared or ERROR_NO_MEDIA. The fit mode, down-by-ratio, audio focus and decoder size settings
 * are stored but never read here.
 */
public class EnhancePlaybackView extends SurfaceView {
    public interface PlaybackListener {
        void onPrepared(EnhancePlaybackView view);

        boolean onError(EnhancePlaybackView view, int what, int extra);

        void onCompletion(EnhancePlaybackView view);

        void onCurrentPosition(EnhancePlaybackView view, int ms);
    }

    /** Info code sent when auto-repeat restarts playback (VirtualVideo.INFO_WHAT_RESTART_WHILE_AUTO_REPEAT). */
    public static final int INFO_RESTART_WHILE_AUTO_REPEAT = 202;
    /** Ids handed out by registerCustomFilter start here. */
    public static final int FIRST_CUSTOM_FILTER_ID = 0x20000;

    private final EnhanceVideoEditor editor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> customFilters = new ArrayList<>();
    private PlaybackListener playbackListener;
    private EnhanceVideoEditor.InfoListener infoListener;
    private EnhanceVideoEditor.SeekCompleteListener seekListener;
    private boolean playing, autoRepeat, releaseOnPause, requestAudioFocus, downByAspectRatio;
    private int positionMs, startPositionMs, frameRate = 30, fitMode = 1, previewMaxWH, swDecoderSize, audioNsLevel;
    private long startUptime;
    private float previewAspectRatio;

    private final Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            positionMs = Math.min(positionMs, getDuration());
            if (playbackListener == null) {
                return;
            }
            if (getDuration() > 0) {
                playbackListener.onPrepared(EnhancePlaybackView.this);
            } else {
                playbackListener.onError(EnhancePlaybackView.this, EnhanceVideoEditor.ERROR_NO_MEDIA, 0);
            }
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            int duration = getDuration();
            int position = getCurrentPosition();
            if (position < duration) {
                positionMs = position;
                notifyPosition(position);
                handler.postDelayed(this, 1000 / (frameRate > 0 ? frameRate : 30));
            } else if (autoRepeat && duration > 0) {
                restartClock(0);
                if (infoListener != null) {
                    infoListener.onInfo(editor, INFO_RESTART_WHILE_AUTO_REPEAT, 0, null);
                }
                notifyPosition(0);
                handler.post(this);
            } else {
                playing = false;
                positionMs = duration;
                notifyPosition(duration);
                if (playbackListener != null) {
                    playbackListener.onCompletion(EnhancePlaybackView.this);
                }
            }
        }
    };

    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editor = new EnhanceVideoEditor(context);
    }

    /** The editor holding the preview's models. */
    public EnhanceVideoEditor getEditor() { return editor; }

    /** Adds a model on top; the player prepares again (onPrepared follows on the main looper). */
    public void addDataSource(M model) {
        editor.addModel(model);
        refresh();
    }

    public boolean insertDataSource(M model, M after, boolean update) {
        editor.insertModel(model, after);
        if (update) {
            refresh();
        }
        return model != null;
    }

    public boolean removeDataSource(M model, boolean update) {
        boolean removed = editor.removeModel(model);
        if (update) {
            refresh();
        }
        return removed;
    }

    /** A group drawn by drawer, kept above the other layers. */
    public void addGroup(MGroup group, CustomDrawM drawer, boolean positionChanged, boolean update) {
        editor.addModel(group);
        if (update) {
            refresh();
        }
    }

    public void removeGroup(MGroup group, boolean update) { removeDataSource(group, update); }

    /** Adds an audio track; null removes every audio track. */
    public void applyAudioObject(AudioObject audio, boolean update) {
        if (audio != null) {
            editor.addModel(audio);
        } else {
            for (M m : editor.getModels()) {
                if (m instanceof AudioObject) {
                    editor.removeModel(m);
                }
            }
        }
        if (update) {
            refresh();
        }
    }

    public void cleanUp() {
        reset();
        customFilters.clear();
    }

    /** Stops and drops every model; listeners and settings stay. */
    public void reset() {
        stop();
        handler.removeCallbacks(prepareTask);
        editor.clearModels();
    }

    /** Prepares again with the current models. */
    public void refresh() {
        handler.removeCallbacks(prepareTask);
        handler.post(prepareTask);
    }

    public void start() {
        if (playing || getDuration() <= 0) {
            return;
        }
        restartClock(positionMs >= getDuration() ? 0 : positionMs);
        playing = true;
        handler.post(tick);
    }

    public void pause() {
        if (playing) {
            positionMs = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(tick);
        }
    }

    public void stop() {
        playing = false;
        handler.removeCallbacks(tick);
        positionMs = 0;
    }

    /** Moves the clock to ms (clamped to the timeline) and reports it to the seek listener. */
    public void seekTo(int ms, int option) {
        int duration = getDuration();
        restartClock(Math.max(0, duration > 0 ? Math.min(ms, duration) : ms));
        if (seekListener != null) {
            seekListener.onSeekComplete(editor, positionMs);
        }
    }

    private void restartClock(int ms) {
        positionMs = ms;
        startPositionMs = ms;
        startUptime = SystemClock.uptimeMillis();
    }

    private void notifyPosition(int ms) {
        if (playbackListener != null) {
            playbackListener.onCurrentPosition(this, ms);
        }
    }

    public boolean isPlaying() { return playing; }
    public int getDuration() { return editor.getDuration(); }

    public int getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        return (int) Math.min(getDuration(), startPositionMs + SystemClock.uptimeMillis() - startUptime);
    }

    public int getFrameRate() { return frameRate; }

    public int getVideoWidth() {
        float ratio = videoRatio();
        return ratio >= 1 ? maxSide() : Math.round(maxSide() * ratio);
    }

    public int getVideoHeight() {
        float ratio = videoRatio();
        return ratio >= 1 ? Math.round(maxSide() / ratio) : maxSide();
    }

    private int maxSide() { return previewMaxWH > 0 ? previewMaxWH : 640; }

    /** The preview ratio, else that of the first picture layer (turned by its rotation), else 1. */
    private float videoRatio() {
        if (previewAspectRatio > 0) {
            return previewAspectRatio;
        }
        for (M m : editor.getModels()) {
            ImageObject image = m instanceof MGroup && !((MGroup) m).getItems().isEmpty()
                    ? ((MGroup) m).getItems().get(0) : m instanceof ImageObject ? (ImageObject) m : null;
            if (image != null && image.getWidth() > 0 && image.getHeight() > 0) {
                boolean turned = image.getOriginalAngle() % 180 != 0;
                return turned ? image.getHeight() / (float) image.getWidth() : image.getWidth() / (float) image.getHeight();
            }
        }
        return 1f;
    }

    public void setPreviewAspectRatio(float ratio) { previewAspectRatio = ratio; }
    public void setPreviewMaxWH(int max) { previewMaxWH = max; }
    public void setDownByAspectRatio(boolean down) { downByAspectRatio = down; }

    /** 0 stretch, 1 fit, 2 fill. */
    public void setFitMode(int mode) { fitMode = mode; }
    public void setPreviewFrameRate(int fps) { frameRate = fps; }
    public void setAutoRepeat(boolean repeat) { autoRepeat = repeat; }
    public void setReleaseOnPause(boolean release) { releaseOnPause = release; }
    public boolean isReleaseOnPause() { return releaseOnPause; }
    public void setRequestAudioFocus(boolean request) { requestAudioFocus = request; }
    public void setSWDecoderSize(int size) { swDecoderSize = size; }

    /** Noise suppression 0..3; false (and unchanged) outside that range. */
    public boolean setAudioNsLevel(int level) {
        if (level < 0 || level > 3) {
            return false;
        }
        audioNsLevel = level;
        editor.setAudioNsLevel(level);
        return true;
    }

    public int getAudioNsLevel() { return audioNsLevel; }

    /** Registers a custom filter and returns its id (FIRST_CUSTOM_FILTER_ID upwards); -1 for null. */
    public int registerCustomFilter(Object filter) {
        if (filter == null) {
            return -1;
        }
        customFilters.add(filter);
        return FIRST_CUSTOM_FILTER_ID + customFilters.size() - 1;
    }

    public void setPlaybackListener(PlaybackListener listener) { playbackListener = listener; }
    public void setInfoListener(EnhanceVideoEditor.InfoListener listener) { infoListener = listener; }
    public void setSeekCompleteListener(EnhanceVideoEditor.SeekCompleteListener listener) { seekListener = listener; }
}
