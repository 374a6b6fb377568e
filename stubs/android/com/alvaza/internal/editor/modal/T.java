// Stand-in for the video engine core (not rebuilt here): a text item on the timeline.
package com.alvaza.internal.editor.modal;

public class T extends M {
    private final String text;

    public T(String text) {
        super(null, 0);
        this.text = text;
    }

    public String getText() { return text; }
}
