package com.alvaza.utils.media;

import android.content.Context;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.TimelineItem;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AEFragment;
import com.alvaza.models.internal.ProjectInfo;
import com.alvaza.utils.MiscUtils;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** Loads MV and AE projects and makes the layers of AE fragments. */
public class MediaLoader {
    public interface LoadCallback {
        /** The MV's AE project, or null when it has none. */
        void onLoaded(ProjectInfo projectInfo);
    }

    private boolean zishuo;
    private final List<AEFragment> attached = new ArrayList<>();

    /**
     * MV templates are registered ready-made with AlvaZa and drawn as overlays when rendering,
     * so there is nothing to load here: always ready now.
     */
    public boolean load(Context context, int mvId, List<Scene> scenes, LoadCallback callback) {
        return true;
    }

    public int getFrameRate() {
        return 30;
    }

    /** In this mode a fragment covers its whole project length whatever its trim. */
    public boolean isZishuo() {
        return zishuo;
    }

    public void setZishuo(boolean zishuo) {
        this.zishuo = zishuo;
    }

    /** Fragments in play; their layers are redrawn after a seek or completion. */
    public void attachFragments(List<AEFragment> fragments) {
        attached.clear();
        attached.addAll(fragments);
        for (AEFragment fragment : attached) {
            for (VisualM m : fragment.getVisualModels()) {
                m.setNeedsUpdate(true);
            }
        }
    }

    /** Each fragment's project media over the whole frame at its timeline range, with its audio. */
    public void prepareFragments(Context context, List<AEFragment> fragments, int maxSize, boolean export) {
        releaseFragments(fragments);
        for (AEFragment fragment : fragments) {
            TimelineItem item = EnhanceVideoEditor.createItem(context, fragment.getProjectInfo().getPath());
            if (!(item instanceof ImageObject)) {
                continue;
            }
            ImageObject image = (ImageObject) item;
            int start = MiscUtils.s2ms(fragment.getStartTime());
            int end = MiscUtils.s2ms(isZishuo() ? fragment.getTotalEndTime() : fragment.getEndTime());
            int trim = MiscUtils.s2ms(fragment.getTrimStart());
            image.setTimeline(start, end);
            image.setTrim(trim, trim + end - start);
            image.setShowRect(new RectF(0, 0, 1, 1));
            fragment.getVisualModels().add(image);
            if (image instanceof VideoObject && ((VideoObject) image).hasAudioTrack()) {
                ((VideoObject) image).setAudioMute(true);
                AudioObject audio = new AudioObject(image.getPath(), image.getDurationMs());
                audio.setTrim(trim, trim + end - start);
                audio.setTimeline(start, end);
                fragment.getAudioObjects().add(audio);
            }
        }
    }

    public void releaseFragments(List<AEFragment> fragments) {
        for (AEFragment fragment : fragments) {
            for (M m : fragment.getVisualModels()) {
                m.release();
            }
            for (M m : fragment.getAudioObjects()) {
                m.release();
            }
            fragment.getVisualModels().clear();
            fragment.getAudioObjects().clear();
        }
        attached.removeAll(fragments);
    }
}
