package com.alvaza.models;

/** An AE (layered template) fragment placed on the timeline; times in seconds. */
public abstract class AEFragmentInfo {
    private float trimStart;
    private float trimEnd;
    private boolean useAllScene;

    public float getTrimStart() {
        return trimStart;
    }

    public void setTrimStart(float trimStart) {
        this.trimStart = trimStart;
    }

    /** 0 means up to the end of the fragment. */
    public float getTrimEnd() {
        return trimEnd;
    }

    public void setTrimEnd(float trimEnd) {
        this.trimEnd = trimEnd;
    }

    /** A fragment that uses all scenes replaces the scenes' own pictures. */
    public boolean isUseAllScene() {
        return useAllScene;
    }

    public void setUseAllScene(boolean useAllScene) {
        this.useAllScene = useAllScene;
    }
}
