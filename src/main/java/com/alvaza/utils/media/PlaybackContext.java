/*
 * Holds the playback state shared with MediaGroupBinder: an internal model, the video objects that
 * carry mixed audio, the scenes, and references to the attached views and a custom drawer. Volume
 * setters walk the video-object list, filter changes walk the scenes, and addGroup and removeGroup
 * forward groups to the enhanced playback view. Its monitor guards attach and getView, and reset
 * recycles and empties the shared lists.
 */
package com.alvaza.utils.media;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

public class PlaybackContext {
    private final com.alvaza.models.internal.InternalModel model;
    private final List<VideoObject> videoObjects;
    private final List<Scene> scenes;
    private VirtualVideoView view;
    private CustomDrawM drawer;
    private EnhancePlaybackView playbackView;
    private VirtualVideo virtualVideo;

    public PlaybackContext(VirtualVideo virtualVideo) {
        this.virtualVideo = virtualVideo;
        model = new com.alvaza.models.internal.InternalModel();
        videoObjects = new ArrayList<>();
        scenes = new ArrayList<>();
    }

    /**
     * Both views are replaced together under this object's lock. Passing nulls detaches them,
     * after which addGroup and removeGroup do nothing.
     */
    public synchronized void attach(VirtualVideoView videoView, EnhancePlaybackView view) {
        this.view = videoView;
        this.playbackView = view;
    }

    public synchronized VirtualVideoView getView() {
        return view;
    }

    public void setCustomDraw(CustomDrawM drawer) {
        this.drawer = drawer;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public synchronized void addScene(Scene scene) {
        scenes.add(scene);
    }

    /**
     * Applies the same list to each scene in order. If one scene throws, earlier scenes keep the
     * new filters and later ones keep the old.
     */
    public void setFilters(List<VisualFilterConfig> visualFilters) throws InvalidArgumentException {
        int size = scenes.size();
        for (int i = 0; i < size; i++) {
            scenes.get(i).changeFilterList(visualFilters);
        }
    }

    public void addGroup(MGroup groupM) {
        // A group is added only when a playback view and a drawer are both set; otherwise the call
        // is dropped without notice.
        if (playbackView != null && drawer != null && groupM != null) {
            groupM.setCustomDrawEnabled(true);
            groupM.setAlwaysOnTop(true);
            playbackView.addGroup(groupM, drawer, false, true);
        }
    }

    public void removeGroup(MGroup groupM) {
        // Reading the field once means the null check and the call use the same view, even if
        // attach runs in between.
        EnhancePlaybackView playbackView = this.playbackView;
        if (playbackView != null && groupM != null) {
            playbackView.removeGroup(groupM, true);
        }
    }

    public com.alvaza.models.internal.InternalModel getInternalModel() {
        return model;
    }

    public com.alvaza.models.internal.FilterConfig getMusicFilterConfig() {
        return model.getMusicFilterConfig();
    }

    public List<VideoObject> getVideoObjects() {
        return videoObjects;
    }

    /**
     * 设置指定音频id对应媒体的音量
     *
     * @param audioId 音频id
     * @param volume  音量
     * @see VideoObject
     */
    public void setOriginalMixFactorForPath(String audioId, int volume) {
        for (int i = 0; i < videoObjects.size(); i++) {
            VideoObject videoObject = videoObjects.get(i);
            // Calls equals on audioId, so audioId must not be null; objects whose own id is null
            // are skipped.
            if (audioId.equals(videoObject.getAudioId())) {
                videoObject.setMixFactor(volume);
            }
        }
    }

    public void setOriginalMixFactor(int volume) {
        for (int i = 0; i < videoObjects.size(); i++) {
            VideoObject videoObject = videoObjects.get(i);
            videoObject.setMixFactor(volume);
        }
    }

    /**
     * Recycles each video object before clearing the list, then resets the model and drops the
     * scenes; the views and drawer stay attached.
     */
    public void reset() {
        for (VideoObject object : videoObjects) {
            object.recycle();
        }
        videoObjects.clear();
        model.reset();
        scenes.clear();
    }
}
