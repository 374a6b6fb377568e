package com.alvaza.models.internal;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;

/** One added effect: global (media null, index -1) or bound to a media; times in seconds. */
public class EffectEntry {
    public final MediaObject media;
    public final int index;
    public final EffectType type;
    public final int filterId;
    public final float start;
    public final float end;
    public final Object[] args;
    /** Kept across rebuilds so random effects repeat themselves. */
    public final EffectResourceStore store;

    public EffectEntry(MediaObject media, int index, EffectType type, float start, float end, Object... args) {
        this(media, index, type, -1, start, end, args, new EffectResourceStore());
    }

    public EffectEntry(EffectInfo info) {
        this(null, -1, info.getEffectType(), info.getFilterId(), info.getStartTime(), info.getEndTime(),
                new Object[0], new EffectResourceStore());
    }

    private EffectEntry(MediaObject media, int index, EffectType type, int filterId, float start, float end,
                        Object[] args, EffectResourceStore store) {
        this.media = media;
        this.index = index;
        this.type = type;
        this.filterId = filterId;
        this.start = start;
        this.end = end;
        this.args = args == null ? new Object[0] : args;
        this.store = store;
    }

    /** Same effect with a store of its own holding the same data. */
    public EffectEntry copy() {
        EffectResourceStore s = new EffectResourceStore();
        s.setData(store.getData());
        return new EffectEntry(media, index, type, filterId, start, end, args, s);
    }
}
