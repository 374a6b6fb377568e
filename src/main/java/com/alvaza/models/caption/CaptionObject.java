/*
 * Groups the image parts of a caption, derives the caption's time span from them, and tracks an
 * editing flag and a bound engine object. The span is recomputed from the current parts on each
 * call, so parts added through getList count at once.
 */
package com.alvaza.models.caption;

import java.util.ArrayList;
import java.util.List;

/** A styled caption rendered as a list of image captions; may be edited on the preview. */
public class CaptionObject {
    private final List<CaptionLiteObject> list = new ArrayList<>();
    private boolean editing;
    private transient Object bindInternalObject;

    public CaptionObject(List<CaptionLiteObject> parts) {
        if (parts != null) {
            // The parts are copied into this object's own list; a null list gives an empty
            // caption.
            list.addAll(parts);
        }
    }

    /** The same entry and exit animation for every part. */
    public CaptionObject setAnimation(CaptionAnimation animation) {
        // Only parts already in the list get the animation. Parts added later through getList keep
        // their own.
        for (CaptionLiteObject c : list) {
            c.setCaptionAnimation(animation);
        }
        return this;
    }

    public List<CaptionLiteObject> getList() {
        return list;
    }

    public float getTimelineStart() {
        // Takes the earliest part start. With parts at 2–5 s and 4–9 s, the start is 2 and
        // getTimelineEnd gives 9.
        float s = Float.MAX_VALUE;
        for (CaptionLiteObject c : list) {
            s = Math.min(s, c.getTimelineStart());
        }
        // An empty caption reports 0 instead of the Float.MAX_VALUE seed.
        return list.isEmpty() ? 0 : s;
    }

    public float getTimelineEnd() {
        // Starting from 0 makes an empty caption end at 0 as well.
        float e = 0;
        for (CaptionLiteObject c : list) {
            e = Math.max(e, c.getTimelineEnd());
        }
        return e;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }

    /** Leaves the on-preview edit mode; the caption keeps its parts. */
    public void quitEditCaptionMode(boolean save) {
        editing = false;
    }

    public void bindInternalObject(Object obj) {
        bindInternalObject = obj;
    }

    public Object getBindInternalObject() {
        return bindInternalObject;
    }

    @Override
    public CaptionObject clone() {
        List<CaptionLiteObject> parts = new ArrayList<>();
        for (CaptionLiteObject c : list) {
            parts.add(c.clone());
        }
        // Parts are cloned one by one. The editing flag and the bound engine object are not
        // carried over to the copy.
        return new CaptionObject(parts);
    }
}
