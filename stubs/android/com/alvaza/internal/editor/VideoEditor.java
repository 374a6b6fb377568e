// Stand-in for the video engine core (not rebuilt here): the list of models a render works from.
package com.alvaza.internal.editor;

import com.alvaza.internal.editor.modal.M;

import java.util.ArrayList;
import java.util.List;

public class VideoEditor {
    protected final List<M> models = new ArrayList<>();

    public synchronized void addModel(M model) {
        if (model != null && !models.contains(model)) {
            models.add(model);
        }
    }

    /** Inserts model just above after (at the bottom for a null or unknown after). */
    public synchronized void insertModel(M model, M after) {
        if (model == null) {
            return;
        }
        models.remove(model);
        models.add(models.indexOf(after) + 1, model);
    }

    public synchronized boolean removeModel(M model) { return models.remove(model); }

    /** A copy of the models, bottom layer first. */
    public synchronized List<M> getModels() { return new ArrayList<>(models); }

    /** The end of the last model on the timeline, in ms. */
    public synchronized int getDuration() {
        int end = 0;
        for (M m : models) {
            end = Math.max(end, m.getTimelineEnd());
        }
        return end;
    }

    public synchronized void clearModels() { models.clear(); }
}
