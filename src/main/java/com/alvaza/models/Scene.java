package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.internal.AEFragment;
import com.alvaza.models.internal.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

/** One step of the timeline: media played in sequence or shown together, then a transition. */
public class Scene {
    private final List<MediaObject> media = new ArrayList<>();
    private final List<AEFragment> aeFragments = new ArrayList<>();
    private PermutationMode permutationMode = PermutationMode.SEQUENCE_MODE;
    private Transition transition;
    private String title;
    private final ExtScene extScene = new ExtScene();

    /** A null media (e.g. a failed probe) is ignored. */
    public Scene addMedia(MediaObject mediaObject) {
        if (mediaObject != null) {
            media.add(mediaObject);
        }
        return this;
    }

    public List<MediaObject> getAllMedia() {
        return media;
    }

    /** Adds an AE project at a time (s) inside the scene. */
    public Scene addAEFragment(ProjectInfo info, float startTime) {
        aeFragments.add(new AEFragment(info, startTime, info.getTrimStart(), info.getTrimEnd(), false));
        return this;
    }

    public List<AEFragment> getAllAEFragmentList() {
        return aeFragments;
    }

    public PermutationMode getPermutationMode() {
        return permutationMode;
    }

    public Scene setPermutationMode(PermutationMode mode) {
        permutationMode = mode == null ? PermutationMode.SEQUENCE_MODE : mode;
        return this;
    }

    public Transition getTransition() {
        return transition;
    }

    public Scene setTransition(Transition transition) {
        this.transition = transition;
        return this;
    }

    /** Seconds: the longest media in combination mode, else the sum of the media. */
    public float getDuration() {
        float d = 0;
        for (MediaObject m : media) {
            d = permutationMode == PermutationMode.COMBINATION_MODE ? Math.max(d, m.getDuration()) : d + m.getDuration();
        }
        return d;
    }

    public void changeFilterList(List<VisualFilterConfig> filters) throws InvalidArgumentException {
        for (MediaObject m : media) {
            m.changeFilterList(filters);
        }
    }

    /** Shown as a timeline text over the scene while titling is enabled. */
    public Scene setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ExtScene getExtScene() {
        return extScene;
    }

    @Override
    public Scene clone() {
        Scene s = new Scene();
        for (MediaObject m : media) {
            s.media.add(m.clone());
        }
        s.aeFragments.addAll(aeFragments);
        s.permutationMode = permutationMode;
        s.transition = transition;
        s.title = title;
        return s;
    }

    /** The engine group the scene is shown in while previewing. */
    public static class ExtScene {
        private MGroup group;

        public MGroup getMGroup() {
            return group;
        }

        public void setMGroup(MGroup group) {
            this.group = group;
        }
    }
}
