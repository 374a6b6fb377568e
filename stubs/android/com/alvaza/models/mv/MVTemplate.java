// Stand-in for the engine core's MV template renderer (not rebuilt here): a set of overlay layers and music.
package com.alvaza.models.mv;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;

import java.util.ArrayList;
import java.util.List;

public class MVTemplate {
    private final List<M> layers = new ArrayList<>();

    public void addLayer(M layer) {
        if (layer != null) {
            layers.add(layer);
        }
    }

    /** The template's models: overlays (blended when blend is set) and, unless removeMusic, its music. */
    public List<M> createModels(boolean blend, boolean removeMusic) {
        List<M> out = new ArrayList<>();
        for (M m : layers) {
            if (m instanceof AudioObject && removeMusic) {
                continue;
            }
            if (blend && m instanceof ImageObject) {
                ((ImageObject) m).setBlendEnabled(true);
            }
            out.add(m);
        }
        return out;
    }
}
