package com.alvaza.utils.media;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;

/** Live edits of a playing preview: layers and scene groups in and out of the playback view. */
public class ExtVirtualVideoView {
    private final EnhancePlaybackView playbackView;
    private VirtualVideo virtualVideo;

    public ExtVirtualVideoView(VirtualVideoView view, EnhancePlaybackView playbackView) {
        this.playbackView = playbackView;
    }

    public void setVirtualVideo(VirtualVideo virtualVideo) {
        this.virtualVideo = virtualVideo;
    }

    /** A group for a new scene, laid out like the built ones; null until a VirtualVideo is built here. */
    public MGroup addScene(Scene scene, int index) {
        if (scene == null || virtualVideo == null || virtualVideo.helper == null) {
            return null;
        }
        return virtualVideo.helper.buildScene(scene, 0, false);
    }

    /** Lays the scene's media out again inside its group, keeping the group's place. */
    public void updateScene(Scene scene) {
        MGroup group = scene == null ? null : scene.getExtScene().getMGroup();
        if (group == null || virtualVideo == null || virtualVideo.helper == null) {
            return;
        }
        int start = group.getTimelineStart(), end = group.getTimelineEnd();
        MGroup fresh = virtualVideo.helper.buildScene(scene, start, false);
        for (ImageObject item : group.getItems()) {
            item.release();
        }
        group.getItems().clear();
        group.getItems().addAll(fresh.getItems());
        group.setTimeline(start, end);
        group.setNeedsUpdate(true);
        scene.getExtScene().setMGroup(group);
        playbackView.refresh();
    }

    /** Puts a layer above after (at the bottom for null); refreshes when the timeline changed. */
    public boolean attachVisual(VisualM visual, VisualM after, boolean positionChanged, boolean update) {
        boolean done = playbackView.insertDataSource(visual, after, update);
        if (positionChanged) {
            playbackView.refresh();
        }
        return done;
    }

    public boolean detachVisual(VisualM visual, boolean update) {
        return playbackView.removeDataSource(visual, update);
    }

    public void addGroup(MGroup group, VisualM after, boolean positionChanged, boolean update) {
        attachVisual(group, after, positionChanged, update);
    }

    public void removeGroup(MGroup group, boolean update) {
        playbackView.removeGroup(group, update);
    }
}
