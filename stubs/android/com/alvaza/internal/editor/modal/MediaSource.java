// Stand-in for the video engine core (not rebuilt here): a media the engine can ask for its display ratio.
package com.alvaza.internal.editor.modal;

public interface MediaSource {
    /** The media's display aspect ratio, or desRatio when it has none. */
    float getDisAspectRatio(float desRatio);
}
