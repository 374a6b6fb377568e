package com.alvaza.models.internal;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.media.MediaHelper;

import java.util.ArrayList;
import java.util.List;

/** Engine-side state of a {@link MediaObject}: its effects, group and the rect it is shown in. */
public class MediaInternal {
    private final MediaObject media;
    private List<AnimationEffects> animationEffects;
    private final List<EffectEntry> effectEntries = new ArrayList<>();
    private final RectF coreRect = new RectF(0, 0, 1, 1);
    private final Rect frame = new Rect(0, 0, 1, 1);
    private MGroup group;
    private int timelineOffset;

    public MediaInternal(MediaObject media) {
        this.media = media;
    }

    public List<AnimationEffects> getAnimationEffects() {
        return animationEffects;
    }

    public void setAnimationEffects(List<AnimationEffects> effects) {
        animationEffects = effects;
    }

    /** Entries for the media's effects that have an {@link com.alvaza.models.EffectType}. */
    public List<EffectEntry> getEffectEntries() {
        return effectEntries;
    }

    public MGroup getGroup() {
        return group;
    }

    public void setGroup(MGroup group) {
        this.group = group;
    }

    /** Where the media starts on the output timeline (ms), set when it is laid out. */
    public int getTimelineOffset() {
        return timelineOffset;
    }

    public void setTimelineOffset(int ms) {
        timelineOffset = ms;
    }

    /** Copies in to out, rebuilds the entries and re-applies filters to a bound object. */
    public void updateEffects(ArrayList<EffectInfo> in, ArrayList<EffectInfo> out, ImageObject bound) {
        out.addAll(in);
        effectEntries.clear();
        for (EffectInfo info : out) {
            if (info.getEffectType() != null) {
                effectEntries.add(new EffectEntry(media, 0, info.getEffectType(), info.getStartTime(), info.getEndTime()));
            }
        }
        if (bound != null) {
            MediaHelper.applyBinding(bound, media, media.getOutputAspectRatio());
        }
    }

    /** The rect (fractions of the frame) the media is shown in, as placed by the last layout. */
    public RectF getCoreRect() {
        return new RectF(coreRect);
    }

    /** The frame (pixels) of the last layout. */
    public Rect getFrame() {
        return new Rect(frame);
    }

    /**
     * Places the media in a frame: its own show rect when set, else centred at its display
     * ratio for KEEP_ASPECTRATIO, else the whole frame (EXPANDING crops the source instead).
     */
    public void updateRect(Rect frame) {
        this.frame.set(frame);
        RectF show = media.getShowRectF();
        if (!show.isEmpty() && media.isShowByRectF()) {
            coreRect.set(show);
            return;
        }
        coreRect.set(0, 0, 1, 1);
        float frameRatio = frame.width() / (float) Math.max(1, frame.height());
        float ratio = media.getDisAspectRatio(frameRatio);
        if (media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO && ratio > 0 && frameRatio > 0) {
            if (ratio > frameRatio) {
                float h = frameRatio / ratio;
                coreRect.set(0, (1 - h) / 2, 1, (1 + h) / 2);
            } else {
                float w = ratio / frameRatio;
                coreRect.set((1 - w) / 2, 0, (1 + w) / 2, 1);
            }
        }
    }
}
