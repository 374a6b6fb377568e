package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/** An AE project placed on the timeline at a start time, trimmed; times in seconds. */
public class AEFragment extends DrawItem {
    public final ProjectInfo projectInfo;
    private final float startTime;
    private final float trimStart;
    private final float trimEnd;
    private final boolean fromMvLoader;
    private final List<VisualM> visualModels = new ArrayList<>();
    private final List<AudioObject> audioObjects = new ArrayList<>();

    public AEFragment(ProjectInfo projectInfo, float startTime, float trimStart, float trimEnd, boolean fromMvLoader) {
        this.projectInfo = projectInfo;
        this.startTime = startTime;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        this.fromMvLoader = fromMvLoader;
    }

    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }

    /** True for a fragment the MV loader supplied. */
    public boolean isFromMvLoader() {
        return fromMvLoader;
    }

    @Override
    public float getStartTime() {
        return startTime;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    /** Start plus the trimmed length; a trim end of 0 runs to the project's end. */
    @Override
    public float getEndTime() {
        float end = trimEnd > trimStart ? trimEnd : projectInfo.getDuration();
        return startTime + Math.max(0, end - trimStart);
    }

    /** Start plus the whole project length, whatever the trim. */
    public float getTotalEndTime() {
        return startTime + projectInfo.getDuration();
    }

    /** Filled by MediaLoader.prepareFragments. */
    public List<VisualM> getVisualModels() {
        return visualModels;
    }

    public List<AudioObject> getAudioObjects() {
        return audioObjects;
    }
}
