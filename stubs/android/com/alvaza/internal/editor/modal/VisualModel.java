// Stand-in for the video engine core (not rebuilt here): holder of the filter time range type.
package com.alvaza.internal.editor.modal;

public class VisualModel {
    /** Filter parameters that only carry a time range. */
    public static class TimeRange extends VisualM.FilterParams {
        public TimeRange setRange(int start, int end) {
            setTimeRange(start, end);
            return this;
        }
    }
}
