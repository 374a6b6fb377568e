// Stand-in for the engine core's MV template manager (not rebuilt here): turns MV effects into template layers.
package com.alvaza.models.mv;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.TimelineItem;
import com.alvaza.models.BlendEffectObject;

import java.util.List;

public class MVTemplateManager {
    private static final MVTemplateManager INSTANCE = new MVTemplateManager();

    public static MVTemplateManager getInstance() { return INSTANCE; }

    /** Adds one overlay layer per effect whose file can be read, over the effect's time range (s). */
    public void applyEffects(MVTemplate mv, List<BlendEffectObject> effects) {
        if (mv == null || effects == null) {
            return;
        }
        for (BlendEffectObject effect : effects) {
            TimelineItem item = EnhanceVideoEditor.createItem(null, effect.getPath());
            if (item instanceof ImageObject) {
                ImageObject layer = (ImageObject) item;
                layer.setTimeline((int) (effect.getStartTime() * 1000), (int) (effect.getEndTime() * 1000));
                mv.addLayer(layer);
            }
        }
    }
}
