// Stand-in for the video engine core (not rebuilt here): a visual model with its filter chain.
package com.alvaza.internal.editor.modal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VisualM extends M {
    public enum AnimationType {STATIC, MOVE}

    /** Named filter values, optionally limited to a timeline window [start, end) in ms (-1: whole item). */
    public static class FilterParams {
        private final Map<String, Float> params = new LinkedHashMap<>();
        private int startMs = -1, endMs = -1;

        public FilterParams setParam(String name, float value) {
            params.put(name, value);
            return this;
        }

        public FilterParams setTimeRange(int start, int end) {
            startMs = start;
            endMs = end;
            return this;
        }

        /** The value set under name, or NaN. */
        public float getParam(String name) {
            Float v = params.get(name);
            return v == null ? Float.NaN : v;
        }

        public int getStartTime() { return startMs; }
        public int getEndTime() { return endMs; }
    }

    public static final class Filter {
        public final int id;
        public final FilterParams params;

        Filter(int id, FilterParams params) {
            this.id = id;
            this.params = params;
        }
    }

    protected int mediaWidth, mediaHeight;
    private final List<Filter> pending = new ArrayList<>();
    private final List<Filter> filters = new ArrayList<>();
    private boolean needsUpdate;

    public VisualM(String path, int durationMs, int width, int height) {
        super(path, durationMs);
        mediaWidth = width;
        mediaHeight = height;
    }

    /** Queues a filter; first starts a new chain. Takes effect on applyFilter. */
    public void setFilter(int id, FilterParams params, boolean first) {
        if (first) {
            pending.clear();
        }
        pending.add(new Filter(id, params != null ? params : new FilterParams()));
    }

    public void applyFilter() {
        filters.clear();
        filters.addAll(pending);
        needsUpdate = true;
    }

    /** The applied filter chain. */
    public List<Filter> getFilters() { return Collections.unmodifiableList(filters); }
    public int getMediaWidth() { return mediaWidth; }
    public int getMediaHeight() { return mediaHeight; }
    public void setNeedsUpdate(boolean needsUpdate) { this.needsUpdate = needsUpdate; }
    public boolean isNeedsUpdate() { return needsUpdate; }
}
