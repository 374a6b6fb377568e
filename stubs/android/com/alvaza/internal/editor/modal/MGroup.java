// Stand-in for the video engine core (not rebuilt here): a group of layers placed together on the timeline.
package com.alvaza.internal.editor.modal;

import java.util.ArrayList;
import java.util.List;

public class MGroup extends VisualM {
    private final List<ImageObject> items = new ArrayList<>();
    private boolean active, alwaysOnTop, customDrawEnabled;
    private float aspectRatio;

    public MGroup() { super(null, 0, 0, 0); }
    public void addItem(ImageObject item) { items.add(item); }

    /** Items, timed relative to the group start. */
    public List<ImageObject> getItems() { return items; }

    public void recycle() {
        for (ImageObject item : items) {
            item.release();
        }
        items.clear();
        release();
    }

    public void setActive(boolean active) { this.active = active; }
    public void setAlwaysOnTop(boolean onTop) { alwaysOnTop = onTop; }
    public void setCustomDrawEnabled(boolean enabled) { customDrawEnabled = enabled; }
    public void setAspectRatio(float ratio) { aspectRatio = ratio; }
    public float getAspectRatio() { return aspectRatio; }
}
