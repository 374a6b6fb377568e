// Stand-in for the video engine core (not rebuilt here): a layer whose filters apply inside a mask layer's area.
package com.alvaza.internal.editor.modal;

public class BlendVisualM extends VisualM {
    private final VisualM mask;

    public BlendVisualM(VisualM mask) {
        super(null, mask != null ? mask.getDurationMs() : 0, 0, 0);
        this.mask = mask;
        if (mask != null) {
            setTimeline(mask.getTimelineStart(), mask.getTimelineEnd());
        }
    }
}
