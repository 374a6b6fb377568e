package com.alvaza.models;

/** A colour filter written by the app as a GLSL fragment shader body, registered with the preview. */
public class VisualCustomFilter {
    private final String fragmentShader;

    public VisualCustomFilter(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    /** What the engine registers: the shader source. */
    public Object getFilterInternal() {
        return fragmentShader;
    }
}
