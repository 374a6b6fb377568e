// Stand-in for the video engine core (not rebuilt here): a model placed on the output timeline (ms).
package com.alvaza.internal.editor.modal;

public class M extends TimelineItem {
    private int timelineStart, timelineEnd;

    public M(String path, int durationMs) { super(path, durationMs); }
    public int getTimelineStart() { return timelineStart; }
    public int getTimelineEnd() { return timelineEnd; }

    public void setTimeline(int start, int end) {
        timelineStart = start;
        timelineEnd = end;
    }
}
